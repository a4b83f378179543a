/*
 * Reacts to each finished weather load. Successful current-weather downloads update the clock
 * correction against the server time, check location digests and may set the first-home provider,
 * while forecast downloads may set the forecast provider. The listener runs only after subscribe
 * has registered it with the WeatherManager. Results with an error, a cancellation or no download
 * task are ignored.
 */
package yo.host;

import android.content.pm.PackageManager;

import engine.core.App;
import engine.core.Log2;
import lib.core.json.JsonHelper;
import rs.lib.mp.Debug;

import org.json.JSONObject;

import rs.lib.mp.ErrorReporter;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.TaskEvent;
import rs.lib.mp.time.TimeUtil;
import rs.lib.util.ObjectUtil;

import yo.host.settings.options.LandscapeOptions;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationInfoDownloadTask;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfo;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.repository.Options;
import yo.lib.model.weather.FirstHomeWeatherProviders;
import yo.lib.model.weather.WeatherDownloadTask;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;

/**
 * Processes weather updates, GMT correction etc
 */
public class WeatherResponseMonitor {

	private EventListener<Event> weatherLoadListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			WeatherLoadTask task = (WeatherLoadTask) ((TaskEvent) e).getTask();
			WeatherRequest r = task.getRequest();
			if (task.getError() != null || task.isCancelled()) return;
			WeatherDownloadTask downloadTask = task.getDownloadTask();
			if (downloadTask == null) return;
			// Request ids other than current and forecast reach only checkHomeLocation.
			if ("current".equals(r.getRequestId())) {
				handleCurrentWeather(downloadTask);
			}
			if ("forecast".equals(r.getRequestId())) {
				handleForecastWeather(downloadTask);
			}
			checkHomeLocation(downloadTask);
		}
	};

	/**
	 * The GMT correction runs before the digest checks and the provider selection.
	 */
	private void handleCurrentWeather(WeatherDownloadTask downloadTask) {
		updateGmtCorrection(downloadTask);
		handleCurrentWeatherLoaded(downloadTask);
		selectGlobalProvider("current", downloadTask);
	}

	private void handleForecastWeather(WeatherDownloadTask downloadTask) {
		selectGlobalProvider("forecast", downloadTask);
	}

	private void checkHomeLocation(WeatherDownloadTask downloadTask) {
		String homeId = Host.geti().getModel().getLocationManager()
				.resolveHomeId();
		if (!ObjectUtil.equals(homeId, downloadTask.getRequest().getLocationId())) return;
	}

	private void updateGmtCorrection(WeatherDownloadTask downloadTask) {
		JSONObject json = downloadTask.getJsonObject();
		long serverGmt = 0;
		long localGmt = 0;
		App app = App.geti();
		// The thread check comes before the null return, so it applies to every call.
		app.thread.checkThread();
		if (json == null) return;
		localGmt = System.currentTimeMillis();
		String time = JsonHelper.getString(json, "serverTime");
		serverGmt = TimeUtil.parse(time);
		if (TimeUtil.isNaN(serverGmt) ) {
			ErrorReporter.setValue("json", JsonHelper.formatJson(json));
			ErrorReporter.report(new IllegalStateException("serverTime is NaN"));
			return;
		}

		Log2.log("Host, updateLocalGmtCorrection(), serverGmt=" + TimeUtil.format(serverGmt) + ", localGmt=" + TimeUtil.format(localGmt));

		// Both times are floored to whole minutes before subtracting, so the value is in minutes,
		// matching the warning text, and is then rounded to a multiple of 30. A server 20 minutes
		// ahead gives round(20/30)=1, so 30; a 7 minute drift gives 0.
		int deltaMs = (int)((long)Math.floor(serverGmt/60000f)  - (long)Math.floor(localGmt/60000f));
		deltaMs = Math.round(deltaMs/30f)*30;
		// An unchanged correction skips the warning and the writes.
		if (TimeUtil.getGmtCorrection() == deltaMs){
			//no changes, do nothing
			return;
		}

		String errorMessage =
						"Significant GMT difference between this computer and YoWindow server.\ndelta: "
						+ deltaMs + " min, gmt correction: "
						+ deltaMs + " min";
		errorMessage += "\nserverGmt=" + serverGmt;
		errorMessage += "\nlocalGmt=" + localGmt;
		Log2.warn(errorMessage);

		// The correction is set on TimeUtil and in the landscape options, and apply writes the
		// options.
		TimeUtil.setGmtCorrection(deltaMs);
		LandscapeOptions.setGmtCorrection(deltaMs);
		Options.getWrite().apply();
	}

	public void subscribe() {
		WeatherManager.geti().onWeatherTaskFinish.add(weatherLoadListener);
	}

	private void selectGlobalProvider(String requestId, WeatherDownloadTask downloadTask) {
		Log2.log("WeatherResponseMonitor.selectGlobalProviderFromFirstHomeLocation(), requestId=" + requestId);
		LocationManager manager = Host.geti().getModel().getLocationManager();
		// No provider is chosen until a fixed home id exists.
		boolean homeDefined = manager.getFixedHomeId() != null;
		Log2.log("homeDefined=" + homeDefined);
		if (!homeDefined) {
			Log2.log("Skipped because home is not defined yet");
			return;
		}
		String homeId = manager.resolveHomeId();
		// This one home id is reported as unexpected and left without a provider choice.
		if ("2640729".equals(homeId)) {
			ErrorReporter.report(new IllegalStateException("Oxford unexpected"));
			return;
		}
		String requestLocationId = downloadTask.getRequest().getLocationId();
		Log2.log("homeId=" + homeId + ", requestLocationId=" + requestLocationId);
		// Only responses for the current home location can set the global provider.
		if (!ObjectUtil.equals(requestLocationId, homeId)) return;



		FirstHomeWeatherProviders firstHomeWeatherProviders = WeatherManager.geti().getFirstHomeWeatherProviders();
		// Missing first-home providers are created for the current home; if creation also gives
		// null, nothing is set.
		if (firstHomeWeatherProviders == null) {
			firstHomeWeatherProviders = WeatherManager.geti().createFirstHomeWeatherProviders(homeId);
		}
		if (firstHomeWeatherProviders == null) return;

		String firstHomeId = firstHomeWeatherProviders.getFirstHomeId();
		// Providers stay bound to the first home, so responses for a later, different home no
		// longer change them.
		if (!ObjectUtil.equals(homeId, firstHomeId)) {
			Log2.log("firstHomeId mismatch, skipped, homeId=" + homeId + ", firstHomeId=" + firstHomeId);
			return;
		}

		LocationInfo homeInfo = LocationInfoCollection.geti().get(homeId);
		if (homeInfo == null) return;
		String serverProviderId = homeInfo.getServerInfo().getProviderId(requestId);
		String defaultProviderId = WeatherManager.geti().getDefaultProviderId(requestId);
		Log2.log("defaultProviderId=" + defaultProviderId);
		// A server provider equal to the default is stored as null rather than as the default id.
		if (ObjectUtil.equals(defaultProviderId, serverProviderId)) {
			Log2.log("serverProviderId is the default one, serverProviderId reset to null");
			serverProviderId = null;
		}
		Log2.log("firstHomeProvider of request=" + requestId + " set to " + serverProviderId);
		firstHomeWeatherProviders.setProvider(requestId, serverProviderId);
		WeatherManager.geti().apply();
	}

	private void handleCurrentWeatherLoaded(WeatherDownloadTask downloadTask) {
		JSONObject json = downloadTask.getJsonObject();
		WeatherRequest r = downloadTask.getRequest();
		String resolvedId = r.getLocationId();
		LocationInfo city = LocationInfoCollection.geti().get(resolvedId);
		// A location missing from the collection is reported and its info downloaded; the digest
		// checks wait for a later response.
		if (city == null) {
			ErrorReporter.setValue("id", r.getLocationId());
			ErrorReporter.setValue("resolvedId", resolvedId);
			ErrorReporter.report(new IllegalStateException("Host.handleCurrentWeatherLoaded() city digest missing, downloading city info"));
			Host.geti().downloadLocationInfo(resolvedId, "checkDigestChange");
			return;
		}
		ServerLocationInfo info = city.getServerInfo();
		if (info == null) throw new IllegalStateException("serverInfo is null");
		// The response carries the location digest under location/digest; it is compared with the
		// stored one, and a mismatch forces a refresh.
		JSONObject location = JsonHelper.getJson(json, "location/digest");
		checkLocationDigest(resolvedId, JsonHelper.getString(location, "value"));

		// Districts also carry their parent city's digest, which is checked against the city id.
		if (info.isDistrict()) {
			String cityId = info.getCityId();
			if (cityId == null) throw new IllegalStateException("cityId missing");
			location = JsonHelper.getJson(json, "location/cityDigest");
			String cityDigest = JsonHelper.getString(location, "value");
			if (cityDigest != null) {
				checkLocationDigest(cityId, cityDigest);
			}
			else {
				// The app version is attached to the report; it stays ? if the package lookup
				// fails.
				String version = "?";
				try {
					version = Host.geti().getContext().getPackageManager().getPackageInfo(Host.geti().getContext().getPackageName(), 0).versionName;
				}
				catch (PackageManager.NameNotFoundException e) {
					Log2.error(e);
					//just continue
				}
				ErrorReporter.setValue("cityId", cityId);
				ErrorReporter.setValue("resolvedId", resolvedId);
				ErrorReporter.setValue("version", version);
				ErrorReporter.report(new IllegalStateException("Host.handleCurrentWeatherLoaded() city digest missing, downloading city info"));
				Host.geti().downloadLocationInfo(cityId, "checkDigestChange");
			}
		}
	}

	private void checkLocationDigest(String locationId, String digest){
		// Null or empty digests are ignored, since there is nothing to compare.
		if (digest == null || "".equals(digest)) {
			return;
		}

		// If the location is not in the collection yet, its info is downloaded instead.
		LocationInfo locationInfo = LocationInfoCollection.geti().get(locationId);
		if (locationInfo == null) {
			Host.geti().downloadLocationInfo(locationId, "checkDigestChange");
			return;
		}
		ServerLocationInfo info = locationInfo.getServerInfo();
		// Matching digests mean the stored info is current.
		if (ObjectUtil.equals(info.getDigest(), digest)) return;
		Log2.log("Location digest mismatch digest=" + digest + ", serverInfo.digest=" + info.getDigest());
		if (Debug.isDebug) {
			Host.geti().getLocationTrace().log(locationId ,"newDigestReceivedWithWeather");
		}

		// A mismatch starts a location info download with force update set, tagged
		// newDigestReceivedWithWeather as its client item.
		ServerLocationInfoRequest r = new ServerLocationInfoRequest(locationId);
		r.setForceUpdate(true);
		r.clientItem = "newDigestReceivedWithWeather";
		LocationInfoDownloadTask task = new LocationInfoDownloadTask(r, Host.geti().getModel().getLocationManager());
		task.setName("Host.handleCurrentWeatherLoaded()");
		task.start();
	}
}
