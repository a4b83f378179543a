package yo.host.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashSet;

import base.core.RetryTask;
import engine.core.App;
import lib.core.json.JsonHelper;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import yo.host.Host;
import yo.lib.model.landscape.LandscapeRepository;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationInfoDownloadTask;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.LocationUtil;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.repository.Options;
import yo.lib.model.repository.YoRepository;
import yo.widget.WidgetController;

/**
 * The Host's model: the licence, the location manager and the selected location (home at the
 * start) with its moment model, and the options sync. The build's licence mode and store flags
 * are static.
 */
public class HostModel {
	public enum LicenseMode {
		STORE,
		UNLIMITED
	}

	public enum Manufacturer {
		PLAY_STORE,
		BETA,
		HUAWEI
	}

	public static LicenseMode licenseMode = LicenseMode.STORE;

	/** The fixed default home (Oxford), as OptionsSync assigns it when no home is known. */
	public static final String DEFAULT_HOME_ID = "2640729";

	private final LicenseManager licenseManager = new LicenseManager();
	private final LocationManager locationManager = new LocationManager();
	private final Location location = new Location(locationManager, "host");
	private final MomentModel momentModel = new MomentModel(location, "hostModel");
	private final OptionsSync optionsSync = new OptionsSync(this);

	public static boolean isPurchaseEnabled() {
		return true;
	}

	public static String getAppUrl() {
		return "https://play.google.com/store/apps/details?id=yo.app";
	}

	public static boolean isAlternateBuild() {
		return false;
	}

	public static boolean isCompactMode() {
		return false;
	}

	/** The build carries the event box; its items show on their own dates. */
	public static boolean isEventBoxEnabled() {
		return true;
	}

	public static boolean isSocialLinkDisabled() {
		return false;
	}

	public static boolean isMenuHintEnabled() {
		return true;
	}

	public static boolean isMenuHintPending() {
		return JsonHelper.getBoolean(JsonHelper.getJsonObject(Options.getRead().getJson(), "hints"), "menu", true);
	}

	/**
	 * Call once at the Host's start: reads the options, takes home (the default home while no
	 * other is known), selects it and tracks the sun live; once home's info is known, syncs the
	 * options and loads the weather.
	 */
	public void start() {
		Options.geti().load();
		if (locationManager.resolveHomeId() == null) {
			locationManager.setFixedHomeId(DEFAULT_HOME_ID);
		}
		licenseManager.getTrialStatus().start();
		locationManager.selectLocation(LocationManager.HOME);
		locationManager.apply();
		location.select(locationManager.getSelectedId(), null);
		momentModel.astro.setLiveTracking(true);
		loadHomeInfo();
	}

	/**
	 * OptionsSync and the weather monitor need home's info: it is read from the location database,
	 * else downloaded for home first. Home's weather loads after it.
	 */
	private void loadHomeInfo() {
		Host.geti().getContentModel().load();
		String homeId = locationManager.resolveHomeId();
		if (LocationInfoCollection.geti().get(homeId) != null) {
			syncOptions();
			location.weather.loadWeather(false);
			return;
		}
		downloadHomeInfo();
	}

	/** A failed download of home's info is retried on RetryTask's growing delay, or at once when a network connects (as LandscapePanel reloads). */
	private final RetryTask homeInfoRetry = new RetryTask(this::downloadHomeInfo);
	private boolean receiverRegistered;
	private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The last connectivity broadcast is sticky and comes at once on registering: only a later change counts.
			if (isInitialStickyBroadcast()) return;
			NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (network == null || !network.isConnected()) return;
			homeInfoRetry.reset();
			downloadHomeInfo();
		}
	};

	private void downloadHomeInfo() {
		if (receiverRegistered) App.getInstance().getAndroidContext().unregisterReceiver(connectivityReceiver);
		receiverRegistered = false;
		ServerLocationInfoRequest request = new ServerLocationInfoRequest(locationManager.resolveHomeId());
		request.clientItem = "home";
		LocationInfoDownloadTask task = new LocationInfoDownloadTask(request, locationManager);
		task.onFinishSignal.add(e -> {
			if (!task.isSuccess()) {
				homeInfoRetry.start();
				receiverRegistered = true;
				App.getInstance().getAndroidContext().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				return;
			}
			syncOptions();
			location.weather.loadWeather(false);
		});
		task.start();
	}

	/** The landscapes are read first, the options are loaded before they are followed. */
	private void syncOptions() {
		LandscapeRepository landscapes = YoRepository.geti().getLandscapeRepository();
		landscapes.readFromDatabase();
		landscapes.observeInfoCollection();
		optionsSync.load();
		optionsSync.subscribe();
		Host.geti().getLandscapePurger().onPurgeTime();
		homeInfoReady = true;
		onHomeInfoReady.dispatch(null);
	}

	/** Dispatched on the main thread once home's info is there and the options follow it: the main screen (HostController reads home's info) waits for it. */
	public final Signal<Event> onHomeInfoReady = new Signal<>();
	private boolean homeInfoReady;

	public boolean isHomeInfoReady() {
		return homeInfoReady;
	}

	public OptionsSync getOptionsSync() {
		return optionsSync;
	}

	public LicenseManager getLicenseManager() {
		return licenseManager;
	}

	public TrialStatus getTrialStatus() {
		return licenseManager.getTrialStatus();
	}

	public License getLicense() {
		return licenseManager.getLicense();
	}

	public LocationManager getLocationManager() {
		return locationManager;
	}

	/** The selected location, home at the start. */
	public Location getLocation() {
		return location;
	}

	public MomentModel getMomentModel() {
		return momentModel;
	}

	private final WidgetController widgetController = new WidgetController();

	public WidgetController getWidgetController() {
		return widgetController;
	}

	private final yo.host.ui.landscape.LandscapeFolder landscapeFolder = new yo.host.ui.landscape.LandscapeFolder();

	public yo.host.ui.landscape.LandscapeFolder getLandscapeFolder() {
		return landscapeFolder;
	}

	/**
	 * The normalized ids of the locations the app refers to: the homes, the selected one, the
	 * recent and favorite ones, and the city of each district among them.
	 */
	public HashSet<String> getUsedLocationIds() {
		LocationManager m = locationManager;
		HashSet<String> ids = new HashSet<>();
		addLocationId(ids, m.getFixedHomeId());
		addLocationId(ids, m.getGeoLocationInfo().getLocationId());
		addLocationId(ids, m.resolveId(m.getSelectedId()));
		for (String id : m.getRecentLocationIds()) addLocationId(ids, id);
		for (String id : m.getFavoriteLocationIds()) addLocationId(ids, id);
		for (WidgetController.WidgetInfo widget : widgetController.getWidgets()) addLocationId(ids, m.resolveId(widget.locationId));
		for (String id : new ArrayList<>(ids)) addLocationId(ids, m.resolveCityId(id));
		return ids;
	}

	private static void addLocationId(HashSet<String> ids, String id) {
		id = LocationUtil.normalizeId(id);
		if (id != null) ids.add(id);
	}

	private final HintSettings settings = new HintSettings();

	/** The hints' settings. */
	public HintSettings getSettings() {
		return settings;
	}
}
