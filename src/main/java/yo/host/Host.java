/*
 * Holds one Host per process in a static field set by init(); geti() and getInstance() both return
 * it, and both are null before init(). init wires the lifecycle callbacks, error reporting,
 * analytics, the download gate and request log, the locale and the configuration. It then builds
 * and starts the HostModel, and only after that loads and starts the random landscape controller.
 * Most collaborators are final fields built with the Host; model, weather and
 * randomLandscapeController are set only during init().
 */
package yo.host;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import engine.core.App;
import engine.core.Config;
import org.json.JSONException;
import rs.lib.mp.Analytics;
import rs.lib.mp.ErrorReporter;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.locale.LocaleManager;
import yo.host.config.RemoteConfig;
import yo.host.settings.HostModel;
import yo.host.settings.LicenseManager;
import yo.host.settings.ReadyGate;
import yo.lib.model.location.LocationInfoDownloadTask;
import yo.lib.model.location.ServerLocationInfoRequest;

/**
 * The app's singleton, created once by the Application. Activities wait on its ready gate.
 */
public class Host {
	private static Host instance;
	private final Application application;
	private final ReadyGate readyGate = new ReadyGate();
	private final ActivityLifecycleMonitor activityLifecycleMonitor = new ActivityLifecycleMonitor();
	private final ComponentFactory componentFactory = new ComponentFactory();
	private final RemoteConfig remoteConfig = new RemoteConfig();
	private final DownloadGate downloadGate = new DownloadGate();
	private final RequestTraceLog requestTraceLog = new RequestTraceLog();
	/**
	 * Built in the constructor because it needs the application passed in there, as well as the
	 * lifecycle monitor.
	 */
	private final AppState appState;
	private HostModel model;
	public final Signal<Event> onWake = new Signal<>();
	private RandomLandscapeController randomLandscapeController;
	private final WeatherResponseMonitor weatherResponseMonitor = new WeatherResponseMonitor();
	private final LandscapePurger landscapePurger = new LandscapePurger();

	private Host(Application application) {
		this.application = application;
		appState = new AppState(application, activityLifecycleMonitor);
	}

	public static void init(Application application) {
		// Assigned first, so HostModel.start(), which calls Host.geti(), finds the instance while
		// init() is still running.
		instance = new Host(application);
		// Registered right away, so AppState.isForeground() follows every activity from the first
		// one on.
		application.registerActivityLifecycleCallbacks(instance.activityLifecycleMonitor);
		App.init(application);
		// Error reporting and analytics are connected before the model starts, so reports made
		// during its start go through them.
		ErrorReporter.logger = instance.componentFactory.createCrashlyticsLogger();
		Analytics.setTracker(instance.componentFactory.createAnalyticsTracker());
		instance.downloadGate.subscribe();
		instance.requestTraceLog.subscribe();
		LocaleManager.setAppName(String.valueOf(application.getApplicationInfo().loadLabel(application.getPackageManager())));
		// Metrics and locale are set before the model is built or started.
		instance.applyConfiguration(application.getResources().getConfiguration());
		instance.model = new HostModel();
		// Null until this line; code that reads weather before init() reaches it gets null.
		instance.weather = instance.model.getMomentModel().weather;
		instance.weatherResponseMonitor.subscribe();
		// The model starts before the random landscape controller exists, so
		// getRandomLandscapeController() returns null during the model's start.
		instance.model.start();
		instance.randomLandscapeController = new RandomLandscapeController();
		try {
			// A JSONException from the stored options aborts init() as an unchecked
			// IllegalStateException, and the controller is then never started.
			instance.randomLandscapeController.loadFromOptions();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		instance.randomLandscapeController.start();
	}

	/**
	 * False until init() has assigned the instance.
	 */
	public static boolean isCreated() {
		return instance != null;
	}

	public static Host getInstance() {
		return instance;
	}

	/**
	 * The same instance as getInstance().
	 */
	public static Host geti() {
		return instance;
	}

	public Context getContext() {
		return application;
	}

	public ActivityLifecycleMonitor getActivityLifecycleMonitor() {
		return activityLifecycleMonitor;
	}

	/** The licence, the location manager and the selected location with its moment model. */
	public HostModel getModel() {
		return model;
	}

	/** The remote configuration's flags. */
	public RemoteConfig getConfig() {
		// Returns the same object as getRemoteConfig().
		return remoteConfig;
	}

	public RemoteConfig getRemoteConfig() {
		return remoteConfig;
	}

	public AppState getAppState() {
		return appState;
	}

	public DownloadGate getDownloadGate() {
		return downloadGate;
	}

	/** The app runs no foreground service. */
	public boolean isForegroundServiceRunning() {
		return false;
	}

	public LicenseManager getLicenseManager() {
		// Goes through the model, so it throws NullPointerException when called before init() has
		// built the model.
		return model.getLicenseManager();
	}

	/** The random landscape, and the landscape of each location with "#random" and "#global" resolved. */
	public RandomLandscapeController getRandomLandscapeController() {
		return randomLandscapeController;
	}

	/** Deletes unused landscape and appdata files, at most once a day. */
	public LandscapePurger getLandscapePurger() {
		return landscapePurger;
	}

	public ReadyGate getReadyGate() {
		return readyGate;
	}

	/**
	 * Takes the device's metrics and locale from the configuration, at the start and on each change.
	 */
	public void applyConfiguration(Configuration configuration) {
		// Config.update reads the application, not the configuration passed in; only the locale
		// comes from the argument, as its first locale.
		Config.update(application);
		LocaleManager.setLocale(configuration.getLocales().get(0));
	}

	private final LocationTrace locationTrace = new LocationTrace();
	private final ContentModel contentModel = new ContentModel();

	/** Read only under Debug.isDebug. */
	public LocationTrace getLocationTrace() {
		return locationTrace;
	}

	/** The stored location infos, loaded once at the start. */
	private yo.host.config.Preferences preferences;

	/**
	 * Built on the first call and kept afterwards; that first call relies on App.getInstance()
	 * having a context.
	 */
	public yo.host.config.Preferences getPreferences() {
		if (preferences == null) {
			preferences = new yo.host.config.Preferences(App.getInstance().getContext());
		}
		return preferences;
	}

	public ContentModel getContentModel() {
		return contentModel;
	}

	/** Downloads the location's info again; [clientItem] tells the server what asked for it. */
	public void downloadLocationInfo(String id, String clientItem) {
		// The request is built on the calling thread; only creating and starting the task moves to
		// the main thread.
		ServerLocationInfoRequest r = new ServerLocationInfoRequest(id);
		r.clientItem = clientItem;
		// The task must be created on the main thread.
		App.geti().threadController.post(() -> {
			// getModel() is read when the posted code runs, not when downloadLocationInfo is
			// called.
			LocationInfoDownloadTask task = new LocationInfoDownloadTask(r, getModel().getLocationManager());
			task.setName("Host.downloadLocationInfo()");
			task.start();
		});
	}

	/** The weather of the Host's moment model (home's, as the screen shows it); set in init. */
	public yo.lib.model.weather.model.MomentWeather weather;
	/** The location the app shows (the selected one, home resolved). */
	public yo.host.location.CurrentLocation getCurrentLocation() {
		// A new wrapper on each call. It resolves the selection on every getId(), so holding it
		// keeps following later selections.
		return new yo.host.location.CurrentLocation(getModel().getLocationManager());
	}

	private final yo.host.location.MomentSource momentSource = new yo.host.location.MomentSource();

	/** The moments the screens show by location; the wallpaper follows its selections. */
	public yo.host.location.MomentSource getMomentSource() {
		return momentSource;
	}

	/** The home-screen widgets the options keep. */
	public yo.widget.WidgetController getWidgetController() {
		return model.getWidgetController();
	}

	/** The model that holds the location manager. */
	public HostModel getLocationModel() {
		// The same HostModel as getModel().
		return model;
	}

	/** The app's live wallpaper is set: the system keeps an engine of its service running. */
	public boolean hasWallpaper() {
		return yo.wallpaper.Wallpaper.hasEngine();
	}
}
