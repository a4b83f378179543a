/*
 * Coordinates a live wallpaper's landscape scene: it picks which location and landscape to show,
 * runs background tasks that load them, and ties GL render mode, sleep state and surface alpha to
 * pause, resume and settings changes. Work crosses two threads: the App main thread registers
 * listeners and reads location data, while the host task queue applies selections, owns the tasks
 * and changes render mode; most posted callbacks re-check disposed because they can run after
 * dispose. Calls must go constructor, initHelpers, attachLandscape; the scene callback then runs
 * startListening. Selections flow resolveCurrentLocation, applySelection, then
 * atomicSelectLocation or loadLandscape, with one tracked task of each kind, a newer one
 * cancelling the older.
 */
package yo.wallpaper;

import android.opengl.GLSurfaceView;

import rs.lib.mp.ErrorReporter;

import engine.core.App;
import engine.core.Log2;
import rs.lib.mp.event.DataEvent;

import engine.core.render.LandscapeRenderer;
import app.stage.LandscapeSelectTask;
import app.stage.LandscapeStage;
import app.ui.wait.WaitScreen;

import rs.lib.mp.Debug;
import rs.lib.mp.ThreadCallback;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.task.TaskEvent;
import rs.lib.mp.thread.Platform;
import rs.lib.mp.thread.TaskQueue;
import rs.lib.time.Moment;
import rs.lib.util.ObjectUtil;

import yo.host.Host;
import yo.host.MomentChangeEvent;
import yo.host.RandomLandscape;
import yo.host.RandomLandscapeController;
import yo.host.control.WaitScreenController;
import yo.host.control.YoStageController;
import yo.host.location.LandscapeSource;
import yo.host.location.MomentSource;
import yo.host.location.SelectLocationTask;
import yo.lib.gl.stage.landscape.LandscapeBase;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.repository.Options;
import yo.wallpaper.model.WallpaperModel;
import yo.wallpaper.model.settings.WallpaperSettings;
import yo.wallpaper.view.WallpaperLifecycle;
import yo.wallpaper.view.WallpaperStage;

/**
 * Manages live wallpaper life
 */
public class WallpaperController {
	/**
	 * Gates the extra info logging in the constructor, onPause, onResume and dispose.
	 */
	public static boolean debug = false;
	private LandscapeRenderer landscapeRenderer;
	private WallpaperLifecycle lifecycle;
	private LandscapeAnimator animator;

	private LocationInfo homeLocationInfo;

	/**
	 * Non-null while a landscape load runs; its finish callback clears it. While set, its
	 * landscape id counts as the current one in selectLandscape and applySelection.
	 */
	private LandscapeSelectTask landscapeLoadTask;

	/**
	 * Set on the host queue by atomicSelectLocation and cleared by LocationTaskFinishListener;
	 * while non-null, landscape-only changes are skipped.
	 */
	private SelectLocationTask selectLocationTask;

	/**
	 * Null means "#home"; momentChangeListener is the only writer.
	 */
	private String currentLocationId;

	/**
	 * Runs startListening whatever result the scene callback reports.
	 */
	private WaitScreen.ResultCallback landscapeChangeListener = result -> startListening();

	private EventListener<Event> locationManagerListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			resolveCurrentLocation(false);
		}
	};

	/**
	 * Despite the name, atomicSelectLocation moves this listener onto whichever LocationInfo it
	 * selected. The settings landscape id wins; without one the landscape chosen for "#home" is
	 * resolved. The id is read on the event thread, then applied on the host queue.
	 */
	private EventListener<Event> homeLocationListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			String landscapeId = WallpaperSettings.INSTANCE.getLandscapeId();

			final RandomLandscapeController randomLandscapeController = Host.getInstance().getRandomLandscapeController();

			final String finalLandscapeId = landscapeId != null ? randomLandscapeController.resolveLandscapeId(landscapeId)
					: randomLandscapeController.resolveLocationLandscapeId("#home");

			host.getTaskQueue().post(new ThreadCallback() {
				@Override
				public void run() {
					if (disposed) return;
					selectLandscape(finalLandscapeId);
				}
			});
		}
	};

	/**
	 * Registered on the wait screen's start signal, where it does nothing.
	 */
	private EventListener<Event> emptyListener = event -> {
	};

	/**
	 * Asks for one frame when the wait screen finishes, which matters when render mode is
	 * when-dirty.
	 */
	private EventListener<Event> refreshListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			host.requestRender();
		}
	};

	private EventListener<Event> homeDeltaListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			// Only deltas flagged as home trigger a re-resolve; disposed is checked again after
			// the hop to the main thread.
			if (disposed) return;
			LocationDelta delta = (LocationDelta)((DataEvent)event).data;
			if (delta.home) {
				App.getInstance().thread.post(
				new ThreadCallback() {
					@Override
					public void run() {
						if (disposed) return;
						resolveCurrentLocation(false);
					}
				}
				);
			}
		}
	};

	/**
	 * Called when random landscape controller resolves random landscape
	 */
	private final EventListener<Event> randomLandscapeListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			Log2.info("onRandomLandscapeChange(), currentId=" + Host.getInstance().getRandomLandscapeController().getRandomLandscape().getCurrentId());
			resolveCurrentLocation(false);
		}
	};

	/**
	 * Reapplies source config, alpha, the current selection and animation mode whenever options
	 * change; ignored after dispose.
	 */
	private EventListener<Event> optionsChangeListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			if (disposed) {
				Log2.error("WallpaperController is disposed, skipped");
				new RuntimeException("WallpaperController is disposed, skipped");
				return;
			}
			initLandscape();
		}
	};

	private EventListener<Event> momentChangeListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event e) {
			final MomentChangeEvent event = (MomentChangeEvent)e;

			// The event's moment is copied into the model and reapplied first, so the time updates
			// even when the location stays the same.
			host.getTaskQueue().invoke(() -> {
                MomentModel momentModel = host.getModel().getMomentModel();
                momentModel.moment.assign(event.moment);
                momentModel.invalidateAll();
                momentModel.apply();
                Location location = host.getModel().getLocation();
                if (ObjectUtil.equals(location.getId(), event.locationId)
                        ||  ObjectUtil.equals(location.getResolvedId(), event.locationId)) {
                    // do not apply the same location
                    return null;
                }
                // A different location replaces any running selection: the old task is cancelled,
                // the new id is remembered so later re-resolves keep it, and a selection starts
                // without reset.
                if (selectLocationTask != null) {
                    selectLocationTask.cancel();
                }
                currentLocationId = event.locationId;
                atomicSelectLocation(event.locationId, false);
                return null;
            });
		}
	};
	private boolean started = false;
	/**
	 * Set once attachLandscape has run.
	 */
	private boolean landscapeSet = false;
	private boolean disposed = false;
	/**
	 * Starts true, so the first updateAnimationMode acts only if settings disable animation; also
	 * picks the render mode in refreshRender.
	 */
	private boolean animationEnabled = true;
	private Wallpaper.WallpaperHost host;
	private LandscapeSource locationSource;

	public WallpaperController(Wallpaper.WallpaperHost host) {
		if (debug) {
			Log2.info("WallpaperController()");
		}
		this.host = host;
		// Created here so getLocationSource works before any other setup.
		locationSource = new LandscapeSource();
	}

	/**
	 * Subscribes to wait screen signals and starts its controller, then on the main thread
	 * resolves "#home" to a real id, listens to that LocationInfo, the location manager and the
	 * model location, and registers the model moment under "#home". mainPaused is read on the main
	 * thread before the hop to the host queue, where the stage sleeps if the main app was paused.
	 */
	private void startListening() {
		if (disposed) return;

		WaitScreenController waitScreenController = lifecycle.getController();

		waitScreenController.startSignal.add(emptyListener);
		waitScreenController.finishSignal.add(refreshListener);

		waitScreenController.start();
		LocationManager locationManager = Host.getInstance().getModel().getLocationManager();

		// Listener registration runs on the main app thread; started is set only there, so
		// onPause/onResume do nothing until this callback has run.
		App.getInstance().thread.invoke(() -> {
			if (disposed) return null;

			String homeId = locationManager.resolveId("#home");
			LocationInfo info = LocationInfoCollection.geti().get(homeId);
			info.onChange.add(homeLocationListener);
			homeLocationInfo = info;

			locationManager.onChange.add(locationManagerListener);

			host.getModel().getLocation().onChange.add(homeDeltaListener);

			Moment moment = host.getModel().getMomentModel().moment;
			MomentSource ms = Host.getInstance().getMomentSource();
			if (ms != null) {
				ms.registerMoment("#home", moment);
			}

			started = true;
			boolean mainPaused = host.isMainPaused();
			host.getTaskQueue().invoke(() -> {
				if (disposed) return null;
				refreshRender();
				YoStageController stageController = host.getStageController();
				if (mainPaused) {
					Log2.info("onStart(), before requestSleep() because mainPaused");
					stageController.requestSleep();
				}
				return null;
			});
			return null;
		});
	}

	private void initLandscape() {
		// The source is configured before resolving so the selection sees the new config;
		// animation mode waits for the view to validate on the host queue.
		locationSource.configure(WallpaperSettings.INSTANCE.getSourceConfig());
		updateAlpha();
		resolveCurrentLocation(false);

		host.getTaskQueue().queue(() -> {
			if (disposed) return null;

			host.getStage().view.validate();

			updateAnimationMode();
			return null;
		});
	}

	/**
	 * Example: settings say not animated while animationEnabled is true, so the flag becomes
	 * false, the stage sleeps, the animator pauses and rendering switches to when-dirty with one
	 * frame requested. An unchanged setting returns early, so repeated option events do not stack
	 * sleep requests.
	 */
	private void updateAnimationMode() {
		boolean animation = WallpaperSettings.INSTANCE.isAnimated();
		if (this.animationEnabled == animation) return;
		this.animationEnabled = animation;
		YoStageController gl = host.getStageController();
		if (animation) {
			Log2.info("updateAnimationMode() before releaseSleep()");
			gl.releaseSleep();
		}
		else {
			Log2.info("updateAnimationMode() before requestSleep()");
			gl.requestSleep();
		}

		animator.setPaused(!animation);
		refreshRender();
	}

	private void refreshRender() {
		// Throws unless called on the guarded thread; every caller here runs it from the host
		// queue.
		Platform.getInstance().getThreadGuard().check();
		host.setRenderMode(animationEnabled ? GLSurfaceView.RENDERMODE_CONTINUOUSLY : GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		host.requestRender();
	}

	/**
	 * Must run before attachLandscape, startListening and updateAnimationMode, which all use these
	 * helpers; dispose checks lifecycle to decide whether both exist.
	 */
	public void initHelpers() {
		lifecycle = new WallpaperLifecycle(this);
		animator = new LandscapeAnimator(this);
	}

	/**
	 * Deactivates the source, hides or dims the surface, puts the stage to sleep on the host queue
	 * and stops following random landscape switches; resolveCurrentLocation re-adds that listener
	 * after resume if the landscape is still "#random".
	 */
	public void onPause() {
		if (!started) {
			return;
		}
		locationSource.setActive(false);

		updateAlpha();

		host.getTaskQueue().invoke(() -> {
			refreshRender();
			YoStageController gl = host.getStageController();
			if (debug) {
				Log2.info("onPause() before requestSleep()");
			}
			gl.requestSleep();
			return null;
		});

		RandomLandscape randomLandscape = Host.getInstance().getRandomLandscapeController().getRandomLandscape();
		if (randomLandscape.onSwitched.has(randomLandscapeListener)) {
			randomLandscape.onSwitched.remove(randomLandscapeListener);
		}
	}

	public void onResume() {
		if (!started) {
			return;
		}
		// The source is active only when animation is on; re-resolving picks up changes made while
		// paused, and releaseSleep pairs with the requestSleep in onPause.
		locationSource.setActive(WallpaperSettings.INSTANCE.isAnimated());

		updateAlpha();

		resolveCurrentLocation(false);

		host.getTaskQueue().queue(() -> {
			refreshRender();
			YoStageController controller = host.getStageController();
			if (debug) {
				Log2.info("onResume() before releaseSleep()");
			}
			controller.releaseSleep();
			if (!landscapeSet) {
			}
			return null;
		});
	}

	/**
	 * Example: settings alpha 0.8 while the main app is paused gives alpha 0, hiding the surface.
	 */
	public void updateAlpha() {
		float alpha = WallpaperSettings.INSTANCE.getAlpha();
		if (host.isMainPaused()) {
			alpha = 0;
		}

		host.getSurface().setAlpha(alpha);
	}

	/**
	 * Settings landscape id wins, else the landscape stored for the location. A "#random"
	 * landscape with the main app not paused subscribes to random switches and calls seeCurrent;
	 * any other case unsubscribes. The id is resolved through resolveLandscapeId and applied on
	 * the host queue, force becoming the reset flag.
	 */
	private void resolveCurrentLocation(boolean force) {
		String locationId = currentLocationId;
		if (locationId == null) {
			locationId = "#home";
		}

		if (locationId == null) {
			Log2.warn("resolveCurrentLocationAndLandscape(), locationId is null, skipped");
			return;
		}

		RandomLandscapeController randomLandscapeController = Host.getInstance().getRandomLandscapeController();

		String landscapeId = WallpaperSettings.INSTANCE.getLandscapeId();
		if (landscapeId == null) {
			landscapeId = randomLandscapeController.findLandscapeId(locationId);
		}

		RandomLandscape randomLandscape = randomLandscapeController.getRandomLandscape();
		boolean isRandomLandscapeListening = randomLandscape.onSwitched.has(randomLandscapeListener);
		if ("#random".equals(landscapeId) && !host.isMainPaused()) {
			if (!isRandomLandscapeListening) {
				randomLandscape.onSwitched.add(randomLandscapeListener);
			}
			randomLandscape.seeCurrent();
		} else {
			if (isRandomLandscapeListening) {
				randomLandscape.onSwitched.remove(randomLandscapeListener);
			}
		}

		final String finalLandscapeId = randomLandscapeController.resolveLandscapeId(landscapeId);
		final String finalLocationId = locationId;
		host.getTaskQueue().post(new ThreadCallback() {
			@Override
			public void run() {
				if (disposed) return;
				applySelection(finalLocationId, finalLandscapeId, force);
			}
		});
	}

	public WallpaperLifecycle getLifecycle() {
		return lifecycle;
	}

	/**
	 * disposed is set first so every queued callback that checks it returns early; then tasks are
	 * cancelled and all listeners removed. host is cleared last because earlier steps still use
	 * it.
	 */
	public void dispose() {
		if (debug) {
			Log2.info("WallpaperController.dispose()");
		}
		disposed = true;
		if (landscapeRenderer != null) landscapeRenderer.dispose();

		MomentSource ms = Host.getInstance().getMomentSource();
		if (ms != null) {
			ms.onMomentChange.remove(momentChangeListener);
		}
		Options.getRead().onChange.remove(optionsChangeListener);

		// animator is disposed under the same check, because initHelpers creates both
		// helpers together.
		if (lifecycle != null) {
			lifecycle.stop();
			animator.dispose();
		}

		locationSource.setActive(false);

		if (landscapeLoadTask != null) {
			landscapeLoadTask.cancel();
			landscapeLoadTask = null;
		}

		if (selectLocationTask != null) {
			selectLocationTask.cancel();
			selectLocationTask = null;
		}

		Host.getInstance().getModel().getLocationManager().onChange.remove(locationManagerListener);

		if (homeLocationInfo != null) {
			homeLocationInfo.onChange.remove(homeLocationListener);
			homeLocationInfo = null;
		}

		WallpaperModel model = host.getModel();
		if (model != null) {
			Location location = model.getLocation();
			location.onChange.remove(homeDeltaListener);
		}

		final RandomLandscape randomLandscape = Host.getInstance().getRandomLandscapeController().getRandomLandscape();
		if (randomLandscape.onSwitched.has(randomLandscapeListener)) {
			randomLandscape.onSwitched.remove(randomLandscapeListener);
		}

		host = null;
	}

	/**
	 * Resolve resolution identifier. For example "#home" to "New York, NY".
	 * Clear previous LocationInfo.onChange listening, replace it with new locationId. 
	 */
	public void atomicSelectLocation(String locationId, boolean reset) {
		// A null id is logged and ignored. The stage is read on the calling thread; the listener
		// swap and id resolution happen on the main thread, and task creation on the host queue.
		if (locationId == null) {
			Log2.warn("atomicSelectLocation(), locationId=null, skipped");
			return;
		}

		WallpaperStage stage = host.getStage();

		App.getInstance().thread.queue(() -> {
			if (disposed) return null;

			if (homeLocationInfo != null) {
				homeLocationInfo.onChange.remove(homeLocationListener);
			}

			String resolvedId = Host.getInstance().getModel().getLocationManager().resolveId(locationId);
			LocationInfoCollection collection = LocationInfoCollection.geti();
			homeLocationInfo = collection.get(resolvedId);
			homeLocationInfo.onChange.add(homeLocationListener);

			final String finalLandscapeId;
			// Only "#home" takes the settings landscape id; other locations pass null to the task.
			if ("#home".equals(locationId)) {
				String landscapeId = WallpaperSettings.INSTANCE.getLandscapeId();
				finalLandscapeId = Host.getInstance().getRandomLandscapeController().resolveLandscapeId(landscapeId);
			}
			else {
				finalLandscapeId = null;
			}

			host.getTaskQueue().queue(() -> {
				if (disposed) return null;

				final SelectLocationTask task = new SelectLocationTask(stage.view.stageHolder, locationId);
				task.setLandscapeId(finalLandscapeId);
				lifecycle.getController().addTask(task, reset);
				// The new task is already queued on the controller before the old one is cancelled
				// and replaced.
				if (selectLocationTask != null) {
					Log2.warn("WallpaperController.atomicSelectLocation() SelectLocationTask is running, locationId=" + locationId);
					selectLocationTask.cancel();
				}
				selectLocationTask = task;
				task.onFinishCallback = new LocationTaskFinishListener();
				return null;
			});
			return null;
		});
	}

	public LandscapeSource getLocationSource() {
		return locationSource;
	}

	public Wallpaper.WallpaperHost getHost() {
		return host;
	}

	/**
	 * Must be called on the host queue thread, as the guard check enforces. Sets the landscape
	 * into the stage holder, starts its renderer and follows moment changes. The scene callback
	 * that triggers startListening is added on a later host queue turn; initLandscape and options
	 * tracking run on the main thread. Only the location's landscape id is checked for "#random",
	 * not the settings id.
	 */
	public void attachLandscape(LandscapeBase landscape) {
		landscapeSet = true;

		lifecycle.start();

		MomentSource ms = Host.getInstance().getMomentSource();
		if (ms != null) {
			ms.onMomentChange.add(momentChangeListener);
		}
		WallpaperStage stage = host.getStage();
		stage.view.stageHolder.setLandscape(landscape);
		landscapeRenderer = new LandscapeRenderer(stage.getStage().getRenderer(), stage.view.stageHolder);
		landscapeRenderer.start();

		TaskQueue taskQueue = host.getTaskQueue();
		taskQueue.getThreadGuard().check();
		taskQueue.post(() -> host.getStage().sceneModel.addCallback(landscapeChangeListener));

		String locationId = this.currentLocationId != null ? this.currentLocationId : "#home";
		String resolvedLocationId = locationId;
		App.getInstance().thread.post(
		new ThreadCallback() {
			@Override
			public void run() {
				if (disposed) {
					return;
				}
				initLandscape();
				Options.getRead().onChange.add(optionsChangeListener);

				RandomLandscapeController randomLandscapeController = Host.getInstance().getRandomLandscapeController();

				String landscapeId = randomLandscapeController.findLandscapeId(resolvedLocationId);
				RandomLandscape rand = randomLandscapeController.getRandomLandscape();
				if ("#random".equals(landscapeId) && !host.isMainPaused()) {
					rand.seeCurrent();

					boolean isRandomLandscapeListening = rand.onSwitched.has(randomLandscapeListener);
					if (!isRandomLandscapeListening) {
						rand.onSwitched.add(randomLandscapeListener);
					}
				}
			}
		}
		);
	}

	private void selectLandscape(String id) {
		LandscapeBase landscape = this.host.getStage().view.stageHolder.getLandscape();
		// Callers must pass a concrete id; one starting with "#" is recorded in ErrorReporter and
		// rejected with an exception.
		if (id.startsWith("#")) {
			ErrorReporter.setValue("landscapeId", id);
			throw new IllegalArgumentException("unexpected landscape id");
		}

		String currentLandscapeId = landscape.landscapeInfo.getId();
		// A pending load's id counts as current, so asking again for the loading landscape does
		// nothing.
		String landscapeId = landscapeLoadTask != null ? landscapeLoadTask.getLandscapeId() : currentLandscapeId;
		if (ObjectUtil.equals(landscapeId, id)) {
			return;
		}

		if (selectLocationTask != null) {
			// a location selection is in progress
			return;
		}

		loadLandscape(id, false);
	}

	/**
	 * Example: model location "#home", no task, request "#home" with landscape "b" while "a" is
	 * shown; the locations match, the normalized ids differ, so loadLandscape("b") runs. reset
	 * reaches only atomicSelectLocation; landscape loads always use false.
	 */
	private void applySelection(String locationId, String landscapeId, boolean reset) {
		String currentLocationId = host.getModel().getLocation().getId();
		String selectTaskLocationId = selectLocationTask != null ? selectLocationTask.getLocationId() : currentLocationId;
		if (!ObjectUtil.equals(selectTaskLocationId, locationId)) {
			atomicSelectLocation(locationId, reset);
			return;
		}

		LandscapeBase landscape = this.host.getStage().view.stageHolder.getLandscape();
		String currentLandscapeId = landscape.landscapeInfo.getId();
		String selectTaskLandscapeId = landscapeLoadTask != null ? landscapeLoadTask.getLandscapeId() : currentLandscapeId;

		// Both sides are normalized so differing spellings of one landscape do not reload it.
		String resolvedCurrentId = LandscapeInfo.normalizeId(selectTaskLandscapeId);
		String resolvedId = LandscapeInfo.normalizeId(landscapeId);
		boolean landscapeChanged = !ObjectUtil.equals(resolvedCurrentId, resolvedId);

		if (!landscapeChanged) return;

		if (selectLocationTask != null) {
			// a location selection is in progress
			return;
		}

		loadLandscape(landscapeId, false);
	}

	public void loadLandscape(String landscapeId, boolean reset) {
		// A new load always supersedes the previous one.
		if (landscapeLoadTask != null) {
			landscapeLoadTask.cancel();
		}

		LandscapeStage stage = host.getStage().view.stageHolder;

		landscapeLoadTask = new LandscapeSelectTask(stage, landscapeId);
		landscapeLoadTask.onFinishCallback = finished -> {
			landscapeLoadTask.dispose();
			landscapeLoadTask = null;
		};
		landscapeLoadTask.start();
		// Covers the finish callback having already cleared the field.
		if (landscapeLoadTask != null) {
			lifecycle.getController().addTask(landscapeLoadTask, reset);
		}
	}

	/**
	 * Runs when a select-location task finishes and, unless it was cancelled or failed,
	 * re-resolves on the main thread with force true so the landscape is checked against the newly
	 * applied location.
	 */
	class LocationTaskFinishListener implements AsyncTask.FinishCallback {
		@Override
		public void onFinish(TaskEvent event) {
			AsyncTask task = (SelectLocationTask) event.getTarget();
			// The field is cleared only for the current task, so an older cancelled task finishing
			// leaves a newer one tracked.
			if (task == selectLocationTask) {
				selectLocationTask = null;
			}
			if (task.isCancelled() || task.getError() != null) {
				return;
			}
			host.getTaskQueue().getThreadGuard().check();
			App.getInstance().thread.post(
			new ThreadCallback() {
				@Override
				public void run() {
					if (disposed) {
						return;
					}
					resolveCurrentLocation(true);
				}
			}
			);
		}
	}
}
