/*
 * Builds the main screen's app around a fragment: the constructor makes the model, surface, view
 * and view controller, then waits for the surface's first creation. That creation runs
 * loadUiResources on the thread that reports it, and this thread is bound to the session. The UI
 * atlas loads and the fonts are set; once the Host model has home's info, the screen starts on the
 * renderer's thread. Every landscape load goes through selectLandscape, which keeps one task
 * current and registers each with the load controller. The initializer blocks subscribe to the
 * options and the location manager at construction, and dispose() unsubscribes them.
 */
package app.main;

import android.content.Context;

import androidx.fragment.app.Fragment;

import android.app.Activity;

import app.controller.AppViewController;
import app.host.GameSurfaceView;
import app.host.HostController;
import app.main.view.AppView;
import app.model.AppModel;
import app.phone.screen.AppPhoneScreen;
import app.render.gl.Engine;
import app.render.gl.SceneRenderer;
import app.render.sound.EffectSource;
import app.session.ThreadSession;
import app.stage.LandscapeSelectTask;
import app.stage.LandscapeStage;
import kit.core.gl.LoadController;
import kit.core.gl.SceneRendererHolder;
import n.a.text.glyph.FontManager;
import rs.lib.mp.ErrorReporter;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.thread.ThreadController;
import yo.host.Host;
import yo.host.UiResourceTask;
import yo.host.control.WaitScreenController;
import yo.host.control.YoStageController;
import yo.host.settings.HostModel;

/**
 * The main screen's app: the GL surface, the view over its stage, and the fragment that shows them.
 * Once the surface exists, the render thread gets its session, and the UI atlas is loaded into it;
 * the atlas's glyph area becomes the stage's fonts. Then the screen is built over the landscape
 * stage, and the selected location's landscape loads on it.
 */
public class MainApp implements SceneRendererHolder {
	/**
	 * Source of the activity and the context; getContext() requires the fragment to be attached.
	 */
	private final Fragment fragment;
	private final GameSurfaceView surfaceView;
	private final AppView view;
	private UiResourceTask uiResourceTask;
	/**
	 * Set by loadUiResources, so it is null until the surface is first created; dispose releases
	 * it only when set.
	 */
	private ThreadSession session;
	private final AppModel model;
	private final EffectSource stageInfo = new EffectSource();
	/**
	 * Null until startScreen runs; getTimer, getSoundManager and followLocationLandscape test for
	 * that.
	 */
	private HostController stageController;
	private ThreadController threadController;
	/**
	 * The select task now running; its finish listener clears this only if no newer select has
	 * replaced it.
	 */
	private LandscapeSelectTask landscapeSelectTask;
	private final AppViewController viewController;
	private final LoadController loadController = new LoadController();
	/**
	 * Made by waitForHomeInfo when home's info is late, otherwise by startScreen.
	 */
	private WaitScreenController waitScreen;
	/**
	 * Set only after a successful select, so null means no landscape has been shown yet;
	 * selectLandscape and followLocationLandscape both test that.
	 */
	private String landscapeId;
	/**
	 * Never assigned anywhere else in this class, so it stays 0.
	 */
	private int mode = 0;
	/**
	 * Set first in dispose; the options and location listeners test it and remove themselves.
	 */
	private boolean disposing;

	public MainApp(Fragment fragment) {
		this.fragment = fragment;
		model = new AppModel(Host.getInstance().getModel());
		surfaceView = new GameSurfaceView(this);
		view = new AppView(surfaceView);
		viewController = new AppViewController(this);
		// addOnce makes only the first surface creation load the atlas; a later recreation does
		// not start it again.
		surfaceView.surfaceCreatedSignal.addOnce(e -> loadUiResources());
	}

	private void loadUiResources() {
		SceneRenderer renderer = surfaceView.renderer;
		// The session belongs to the thread dispatching surfaceCreatedSignal, which is the thread
		// this runs on.
		session = ThreadSession.forThread(Thread.currentThread());
		threadController = renderer.getRenderTarget();
		uiResourceTask = new UiResourceTask(renderer);
		uiResourceTask.onFinishSignal.addOnce(e -> {
			// On failure the error is reported and nothing further runs: no fonts, no wait screen,
			// no screen.
			if (!uiResourceTask.isSuccess()) {
				ErrorReporter.report(uiResourceTask.getError());
				return;
			}
			// The atlas goes onto the session first; setting the font host then makes the
			// renderer's root Engine the one text fields use (Engine.Assets.setFontHost).
			session.stage = uiResourceTask.getTexture();
			FontManager fonts = new FontManager(renderer);
			fonts.init(uiResourceTask.getTexture());
			((Engine) renderer.rootStage).getAssets().setFontHost(fonts);
			waitForHomeInfo();
		});
		uiResourceTask.start();
	}

	/** HostController reads home's info: until the Host's model has it (its download retries), the wait screen shows alone. */
	private void waitForHomeInfo() {
		HostModel host = Host.getInstance().getModel();
		// With home's info already present, the screen starts at once on this thread and no wait
		// screen is made.
		if (host.isHomeInfoReady()) {
			startScreen();
			return;
		}
		waitScreen = new WaitScreenController(this);
		view.getStage().addChild(waitScreen.getStage());
		waitScreen.start();
		// This task stays unfinished in the load controller until the screen has started, so the
		// load counts as busy meanwhile.
		AsyncTask wait = new AsyncTask();
		loadController.startTask(wait);
		// Posting to the renderer's thread keeps startScreen there, whatever thread fires
		// onHomeInfoReady; the wait ends only after startScreen returns.
		Runnable ready = () -> threadController.post(() -> {
			startScreen();
			wait.done();
		});
		// The main queue checks again, because the info may have arrived since the first check;
		// only otherwise does it wait for the signal.
		dispatcher.post(() -> {
			if (host.isHomeInfoReady()) ready.run();
			else host.onHomeInfoReady.addOnce(e -> ready.run());
		});
	}

	/** The landscape stage under the phone screen (a tablet's or TV's under the tablet screen), the wait screen over them; home's landscape loads on it. */
	private void startScreen() {
		// From here on the stage exists, so getTimer and getSoundManager stop returning null.
		stageController = new HostController(this);
		LandscapeStage stage = stageController.obtainStage();
		Stage root = view.getStage();
		// The stage is added before the screen and the wait screen, so those two are added after
		// it.
		root.addChild(stage);
		// A tablet or TV configuration gets the tablet screen controller; everything else gets the
		// phone screen.
		yo.app.ui.controller.AppScreen screen = engine.core.Config.tablet || engine.core.Config.isTvMode ? new app.ui.tablet.AppTabletScreenController((App) this) : new AppPhoneScreen((App) this);
		screen.yostage = stage;
		view.setScreen(screen);
		// Reuses the wait screen that waitForHomeInfo made, if there is one.
		if (waitScreen == null) waitScreen = new WaitScreenController(this);
		view.layoutBox = waitScreen.getStage();
		viewController.setHost(waitScreen);
		// The controller is initialized before it is attached.
		stageController.init();
		stageController.attach();
		root.addChild(screen);
		screen.start();
		// The screen's start loads the textures (its preloader), at once when their bitmaps are decoded there.
		CompositeTask textures = stage.getTextures().getRoot();
		EventListener<Event> onTextures = e -> {
			if (!textures.isSuccess()) {
				ErrorReporter.report(textures.getError());
				return;
			}
			// The view controller gets a null landscape before the first select.
			viewController.attachLandscape(null);
			String locationId = model.getLocation().getId();
			// The landscape comes from the random landscape controller for the selected location;
			// a fixed default id is used when it returns null.
			String id = Host.getInstance().getRandomLandscapeController().resolveLocationLandscapeId(locationId);
			selectLandscape(id != null ? id : "com.yowindow.village");
		};
		// Runs the listener at once when the textures have already finished, otherwise on their
		// finish signal.
		if (textures.isFinished()) onTextures.onEvent(null);
		else textures.onFinishSignal.addOnce(onTextures);
		// The wait screen is added after the screen and then started.
		root.addChild(waitScreen.getStage());
		waitScreen.start();
	}

	/** Loads the landscape on the stage while the wait screen shows; the old one is disposed. */
	public LandscapeSelectTask selectLandscape(String landscapeId) {
		// Cancels an earlier select, so only one landscape loads at a time; the older task's
		// listener then leaves the field alone.
		if (landscapeSelectTask != null) {
			landscapeSelectTask.cancel();
		}
		LandscapeSelectTask task = new LandscapeSelectTask(stageController.getStage(), landscapeId);
		task.apply = true;
		landscapeSelectTask = task;
		task.onFinishSignal.addOnce(e -> {
			// A later select may already have replaced this task, so the field is cleared only if
			// it still holds it.
			if (landscapeSelectTask == task) {
				landscapeSelectTask = null;
			}
			if (task.isSuccess()) {
				// The first landscape shown completes the screen: the view controller's onComplete runs once.
				if (this.landscapeId == null) viewController.onComplete.run();
				this.landscapeId = landscapeId;
			} else if (task.getError() != null) {
				ErrorReporter.report(task.getError());
			}
		});
		// The task is registered with the load controller before it starts.
		loadController.startTask(task);
		task.start();
		return task;
	}

	public AppModel getModel() {
		return model;
	}

	/** The stage's sounds. */
	public EffectSource getStageInfo() {
		return stageInfo;
	}

	/** 0 for the app's own screen; the stage controllers test 2 and 3 for other hosts. */
	public int getMode() {
		return mode;
	}

	/** The id of the landscape loaded on the stage, null before the first load. */
	public String getLandscapeId() {
		return landscapeId;
	}

	/** The thread the stage and its screen run on: the renderer's. */
	public ThreadController getThreadController() {
		return threadController;
	}

	public AppViewController getViewController() {
		return viewController;
	}

	@Override
	public SceneRenderer getRenderer() {
		return surfaceView.renderer;
	}

	@Override
	public LoadController getLoadController() {
		return loadController;
	}

	/** The wait screen fades in and out over the app's screen. */
	@Override
	public boolean isImmediate() {
		return false;
	}

	public YoStageController getStageController() {
		return stageController;
	}

	public Activity getActivity() {
		return fragment.getActivity();
	}

	public boolean isDisposing() {
		return disposing;
	}

	public Context getContext() {
		return fragment.requireContext();
	}

	public Fragment getFragment() {
		return fragment;
	}

	public AppView getView() {
		return view;
	}

	public GameSurfaceView getSurfaceView() {
		return surfaceView;
	}

	public void dispose() {
		// Set before anything is released, so a listener that fires during dispose already sees
		// it.
		disposing = true;
		yo.lib.model.repository.Options.getRead().onChange.remove(panelOptionsListener);
		Host.getInstance().getModel().getLocationManager().onChange.remove(locationLandscapeListener);
		viewController.dispose();
		// Null if the screen never started.
		if (stageController != null) {
			stageController.detach();
		}
		// Null if the surface was never created.
		if (session != null) {
			session.release();
		}
		surfaceView.release();
	}

	/** The device's orientation, as Android's configuration gives it (1 portrait, 2 landscape). */
	public int getOrientation() {
		return getContext().getResources().getConfiguration().orientation;
	}

	/** The GL thread: the renderer's, which the stage and its screen run on (getThreadController). */
	public ThreadController getGlThread() {
		return threadController;
	}

	/** The view holder: the stage, the screen over it and the surface's resources. */
	public AppView getHost() {
		return view;
	}

	/** The stage's frame clock (its model's ticker); null before the stage exists. */
	public rs.lib.time.Ticker getTimer() {
		return stageController == null ? null : stageController.getStage().getModelRoot().ticker;
	}

	/** Loads the selected location's weather again, past the local cache, as a manual request does. */
	public void refreshWeather() {
		model.getLocation().weather.loadWeather(true);
	}

	/** The app's view (its stage and screen), under the name the football game uses. */
	public AppView getMainView() {
		return view;
	}

	/** True once the app is going away: disposed, or its activity finishing or gone. */
	public boolean isFinishing() {
		Activity activity = fragment.getActivity();
		// An activity that is missing counts as finishing.
		return disposing || activity == null || activity.isFinishing();
	}

	/** The landscape stage's sound group; null before the stage exists. */
	public app.render.sound.SnortEffect getSoundManager() {
		return stageController == null ? null : stageController.getStage().getSnortEffect();
	}

	private static MainApp instance;

	{
		// Instance initializers run at every construction before the constructor body, so the app
		// made last wins; dispose does not clear it.
		instance = this;
	}

	/** The screen's app made last. */
	public static MainApp getInstance() {
		return instance;
	}

	/** The main thread, where Android work (starting activities) is posted. */
	public final rs.lib.mp.thread.TaskQueue dispatcher = rs.lib.mp.Threads.getManager().getMainQueue();

	/** The time format of the device (24-hour or 12-hour style). */
	public rs.lib.mp.time.TimeFormat getFormatter() {
		return engine.core.App.getInstance().getTimeFormat();
	}

	/** The time format of the device, as getFormatter. */
	public rs.lib.mp.time.TimeFormat getTimeFormatter() {
		return getFormatter();
	}

	/** The host type of the app's own screen (a wallpaper or widget host has another). */
	public static final int HOST_APP = 0;

	/** The kind of host this screen runs in: always {@link #HOST_APP} for the fragment's app. */
	public int getHostType() {
		return HOST_APP;
	}

	/** True once dispose() has run. */
	public boolean isDisposed() {
		// Reads the same flag as isDisposing, which is true from the first line of dispose() on,
		// so also while dispose runs.
		return disposing;
	}

	/** The GL (renderer) thread the stage and its screen run on, as getThreadController. */
	public ThreadController getGlThreadController() {
		return threadController;
	}

	/** The moment model (the Host's) through which the screen's controls set the app's moment. */
	public yo.lib.model.location.moment.MomentModel getMomentController() {
		return model.getMomentModel();
	}

	/** The host the screen shows in, as getMode: 0 the app's own, 2 and 3 other hosts. */
	public int getDisplayMode() {
		return mode;
	}

	/** Dispatched on the main thread when the time bar panel is switched on in the options. */
	public final rs.lib.mp.event.Signal<rs.lib.mp.event.Event> onPanelEnabled = new rs.lib.mp.event.Signal<>();

	/** Dispatched on the main thread when the time bar panel is switched off in the options. */
	public final rs.lib.mp.event.Signal<rs.lib.mp.event.Event> onPanelDisabled = new rs.lib.mp.event.Signal<>();

	/** The time bar panel's switch in the options (UiOptions "timeBar"), followed on each options change. */
	private boolean panelEnabled = yo.host.settings.options.UiOptions.isVisible("timeBar");

	/** Follows the options until the app is disposed. */
	private final rs.lib.mp.event.EventListener<rs.lib.mp.event.Event> panelOptionsListener = e -> updatePanelEnabled();

	{
		yo.lib.model.repository.Options.getRead().onChange.add(panelOptionsListener);
	}

	/** Whether the time bar panel is switched on in the options. */
	public boolean isPanelEnabled() {
		return panelEnabled;
	}

	/** Reads the panel's switch again and tells the listeners of a change. */
	private void updatePanelEnabled() {
		// After dispose, the next options change unsubscribes this listener instead of reading
		// anything.
		if (disposing) {
			yo.lib.model.repository.Options.getRead().onChange.remove(panelOptionsListener);
			return;
		}
		boolean value = yo.host.settings.options.UiOptions.isVisible("timeBar");
		// Only a change is dispatched: false to true fires onPanelEnabled once, and a second
		// reading of true fires nothing.
		if (panelEnabled == value) return;
		panelEnabled = value;
		(value ? onPanelEnabled : onPanelDisabled).dispatch(new rs.lib.mp.event.Event("change"));
	}

	/** The screen's time-lapse playback. */
	public yo.app.ui.controller.TimeLapseController getPlayback() {
		// Reads view.screen, which stays null until startScreen sets it.
		return ((yo.app.ui.controller.AppScreen) view.screen).getTimeLapseController();
	}
	/** The UI's shared GL resources (the UI atlas makes its sprites); used on the GL thread. */
	public final yo.lib.gl.GlResources textureManager = yo.lib.gl.GlResources.getInstance();

	/** The screen's parts as the overlays reach them: the app's screen and the root stage. */
	public Ui getUi() {
		// A new Ui is made on each call, capturing the screen as it is at that moment.
		return new Ui(view);
	}

	/** The app's screen (its view's, StageScreen), as {@link #getUi()} and the detail rows reach it. */
	public app.forecast.ui.StageScreen getScreen() {
		return view.screen;
	}

	/** The app's screen and the root stage it is drawn on, read from the app's view. */
	public static class Ui {
		public final app.forecast.ui.StageScreen stageScreen;
		private final AppView view;

		Ui(AppView view) {
			this.view = view;
			// The screen is captured once here, while getStage reads the view anew on each call.
			stageScreen = view.screen;
		}

		/** The root stage. */
		public Stage getStage() {
			return view.getStage();
		}
	}

	/** The ads' consent, as the landscape organizer asks it. */
	public yo.host.ads.AdsConsent getAdsConsent() {
		return adsConsent;
	}

	private final yo.host.ads.AdsConsent adsConsent = new yo.host.ads.AdsConsent();

	/** A landscape chosen for the location (the organizer's result) loads on the stage. */
	private final rs.lib.mp.event.EventListener<rs.lib.mp.event.Event> locationLandscapeListener = e -> followLocationLandscape();

	{
		// Like the options listener, it subscribes at construction; the listener field is declared
		// first so that it is not null here.
		Host.getInstance().getModel().getLocationManager().onChange.add(locationLandscapeListener);
	}

	private void followLocationLandscape() {
		if (disposing) {
			Host.getInstance().getModel().getLocationManager().onChange.remove(locationLandscapeListener);
			return;
		}
		// Does nothing until the first landscape has been shown, since startScreen makes that
		// first choice.
		if (stageController == null || landscapeId == null) return;
		String id = Host.getInstance().getRandomLandscapeController().resolveLocationLandscapeId(model.getLocation().getId());
		// A null id, or the id already loaded, means no reload.
		if (id == null || id.equals(landscapeId)) return;
		// The select runs on the renderer's thread; disposing is checked again there because
		// dispose may have run in between.
		threadController.post(() -> {
			if (!disposing) selectLandscape(id);
		});
	}
}
