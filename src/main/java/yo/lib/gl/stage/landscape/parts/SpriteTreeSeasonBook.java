/*
 * Loads one sprite tree per season, from app assets or from a downloaded landscape folder, and
 * shows its root as the part's content, swapping trees when the season changes. A load is started
 * by the preload task, by the renderer's created signal, by startLoad, or by ensureSeasonLoad when
 * SeasonBookBase reports a day change. The finish callback disposes the old tree, stores the new
 * one and reattaches it if the part is attached. Until the first tree arrives, an
 * OvercastTintController stub covers the land area. When the season attaches, it fades in and the
 * stub is removed. seasonLoadTask and loadingSeasonId are set and cleared together and describe
 * the load in flight.
 */
package yo.lib.gl.stage.landscape.parts;

import android.content.Context;

import java.io.File;

import app.stage.LandscapeStage;

import engine.core.App;
import engine.core.Log2;
import platform.core.android.file.StorageUtil;
import app.render.gl.SceneRenderer;
import app.core.task.TimeoutTask;

import rs.lib.gl.sprite.SpriteTree;
import rs.lib.gl.sprite.SpriteTreeDownloadTask;
import rs.lib.gl.sprite.SpriteTreeFileLoadTask;
import rs.lib.gl.sprite.SpriteTreeLoadTask;
import rs.lib.mp.Debug;
import rs.lib.mp.ErrorReporter;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.SignalHolder;
import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.task.TaskEvent;
import rs.lib.mp.time.Timer;
import rs.lib.util.ObjectUtil;

import yo.lib.gl.stage.landscape.LandLayer;
import yo.lib.gl.stage.landscape.LandscapeBase;
import yo.lib.gl.stage.landscape.OvercastTintController;
import yo.lib.model.appdata.AppdataRepository;
import yo.lib.model.location.climate.SeasonMap;
import yo.lib.model.repository.YoRepository;
import yo.lib.model.server.AppdataServer;
import yo.lib.model.server.YoServer;

public class SpriteTreeSeasonBook extends SeasonBookBase {
	private SpriteTreeLoadTask seasonLoadTask;
	protected SpriteTree spriteTree;
	/**
	 * True between attachSeason and detachSeason.
	 */
	protected boolean seasonAttached;
	private OvercastTintController landscapeStub;
	private Timer fadeTimer;

	private float fadeAlpha;

	/**
	 * Recreating the renderer reloads the season: at once if the part is attached, otherwise
	 * deferred through pendingStart to the next doAttach.
	 */
	private EventListener rendererCreatedListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			if (attached) {
				startSeasonLoad();
			} else {
				pendingStart = true;
			}
		}
	};

	private EventListener loadStartListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			// The flag is set even after disposal, so onFinish can check that the start was seen.
			loadStarted = true;
			if (isDisposed) {
				Log2.info("SpriteTreeSeasonBook LoadTask.onStartSignal(), but part disposed");
				return;
			}

			getLandscape().beginSeasonLoad();
		}
	};

	private boolean loadStarted = false;

	private AsyncTask.FinishCallback loadFinishListener = new AsyncTask.FinishCallback() {
		// The fields for the load in flight are cleared before any early return. A failed load
		// therefore leaves no load pending, and the current tree and seasonId stay as they were.
		private void finishSeasonLoad() {
			if (seasonLoadTask.isRunning()) throw new IllegalStateException("mySeasonLoadTask is running");
			if (!seasonLoadTask.isStarted()) throw new IllegalStateException("mySeasonLoadTask was not started");
			if (loadingSeasonId == null) throw new IllegalStateException("SeasonBook, myLoadingSeasonId is null, skipped, this=" + this);

			SpriteTreeLoadTask task = seasonLoadTask;
			String loadedSeasonId = loadingSeasonId;
			seasonLoadTask.onStartSignal.remove(loadStartListener);
			seasonLoadTask.onFinishCallback = null;
			seasonLoadTask = null;
			loadingSeasonId = null;
			if (!task.isSuccess()) return;
			// After disposal no one owns the new tree, so it is freed here.
			if (isDisposed) {
				task.getSpriteTree().dispose();
				return;
			}

			// The old root is detached before its tree is disposed, and only then is the new root
			// attached.
			seasonId = loadedSeasonId;
			if (attached) {
				detachSeason();
			}
			if (spriteTree != null) {
				spriteTree.dispose();
			}
			spriteTree = task.getSpriteTree();
			if (spriteTree == null) {
				throw new IllegalStateException("spriteTree is null, loadedSeasonId=" + seasonId + ", landscape=" + getLandscape().landscapeInfo.getLandscapeId() + ", task.error=" + task.getError());
			}
			if (attached) {
				attachSeason();
			}
		}

		@Override
		public void onFinish(TaskEvent e) {
			SpriteTreeLoadTask task = (SpriteTreeLoadTask) e.getTask();

			if (!loadStarted) {
				Log2.warning("Season load start is not recorded, myPath=" + path);
			}
			loadStarted = false;
			// The landscape is told the load is done for failed loads as well as successful ones.
			finishSeasonLoad();
			if (getLandscape() == null) {
				String message = "myLandscape is null, isDisposed()=" + isDisposed + ", isAttached=" + attached + ", this=" + this + ", myPath=" + path + ", mySeasonLoadTask=" + seasonLoadTask;
				if (seasonLoadTask != null) {
					message += ", mySeasonLoadTask.isCancelled()=" + seasonLoadTask.isCancelled() + ", mySeasonLoadTask.getError()=" + seasonLoadTask.getError() + ", mySeasonLoadTask.isRunning()=" + seasonLoadTask.isRunning();
				}
				throw new IllegalStateException(message);
			}
			getLandscape().onSeasonLoadDone(task);
		}
	};

	/**
	 * Added to the stage ticker in doAttach, so the season file's usage is marked on every tick
	 * while attached.
	 */
	private EventListener fileUsageListener = e -> postSeasonFileUsage();

	private EventListener fadeListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			// Each 16 ms tick adds 16/600 ≈ 0.027, so alpha exceeds 1 on the 38th tick, about 608
			// ms in. It is then clamped, the timer is dropped and the stub is removed.
			fadeAlpha += fadeTimer.getDelay() / 600f;
			if (fadeAlpha > 1) {
				fadeAlpha = 1;
				fadeTimer.stop();
				fadeTimer.getOnTick().remove(this);
				fadeTimer = null;
				if (landscapeStub != null) detachLandscapeStub();
			}

			updateFade();
		}
	};



	/**
	 * 1 loads from local assets and 2 downloads. createSeasonTask throws on any other value.
	 */
	public int fileResidence = 1;
	/**
	 * Passed to SpriteTreeDownloadTask.
	 */
	public int retryCount = 0;

	/**
	 * For downloadable content used by SpriteTreeDownloadTask
	 */
	public String landscapeId = null;
	/**
	 * In the shown code it only decides whether doAttach and startSeasonLoad create the stub.
	 */
	protected boolean autoLoad = true;
	private String loadingSeasonId = null;
	/**
	 * Set when a load is asked for while detached, and consumed by doAttach.
	 */
	private boolean pendingStart = false;

	public SpriteTreeSeasonBook(String id) {
		super(id);
	}

	/**
	 * The stub spans the land layer from its top, raised by getViewScale(), down to its bottom, at
	 * the layer's x offset. Throws if a stub already exists.
	 */
	private void createLandscapeStub() {
		if (landscapeStub != null) {
			throw new RuntimeException("myLandscapeStub is not null");
		}
		landscapeStub = new OvercastTintController(getView());
		LandLayer landscape = getLandscape().getLandPart();
		int top = landscape.getTop();

		DisplayObjectContainer container = (DisplayObjectContainer) displayObject;
		container.addChild(landscapeStub);
		landscapeStub.setY(top - getViewScale() * 1.0f);
		landscapeStub.setX(landscape.getOffsetX());
		landscapeStub.setHeight(landscape.getBottom() - top);
	}

	/**
	 * The tree root becomes the content container. A fade runs only while a stub is showing;
	 * otherwise alpha is left as it is. The landscape is then validated at once.
	 */
	private void attachSeason() {
		Log2.e("SeasonBook.attachSeason(), seasonId=" + seasonId + ", path=" + this.path + ", landscape=" + getLandscape().name);
		seasonAttached = true;
		DisplayObjectContainer season = spriteTree.getRoot();

		DisplayObjectContainer container = (DisplayObjectContainer) displayObject;
		container.addChild(season);

		if (season == null) {
			throw new NullPointerException("season is null");
		}

		setContentContainer(season);

		if (landscapeStub != null) this.fadeInSeason();
		onSeasonAttached();

		getLandscape().invalidate();
		getLandscape().validateNow();
	}

	private void detachLandscapeStub() {
		DisplayObjectContainer container = (DisplayObjectContainer) displayObject;
		container.removeChild(landscapeStub);
		landscapeStub.dispose();
		landscapeStub = null;
	}

	private void detachSeason() {
		seasonAttached = false;
		onSeasonDetached();

		// The fade timer is stopped first so that its ticks no longer set alpha on content being
		// removed.
		if (fadeTimer != null) {
			fadeTimer.stop();
			fadeTimer.getOnTick().remove(fadeListener);
			fadeTimer = null;
		}

		DisplayObjectContainer stage = this.contentContainer;
		if (stage != null) {
			DisplayObjectContainer landscapeStage = (DisplayObjectContainer) displayObject;
			landscapeStage.removeChild(stage);
		}
	}

	/**
	 * The work runs on the background thread and is skipped if the part is disposed by then.
	 * markSeasonFileUsage checks that the last path segment is a season name.
	 */
	private void postSeasonFileUsage() {
		if (seasonId == null) return;
		String relativePath = AppdataServer.buildRelativePathForLandscapeResource(landscapeId + "/" + seasonId);
		App app = App.getInstance();
		app.backgroundThread.post(() -> {
			if (isDisposed) {
				return null;
			}
			markSeasonFileUsage(relativePath);
			return null;
		});
	}

	private void updateFade() {
		contentContainer.setAlpha(fadeAlpha);
	}

	/**
	 * Reloads unconditionally: the shown content is detached, any load in flight is cancelled, and
	 * the current season is loaded.
	 */
	private void startSeasonLoad() {
		SceneRenderer context = getYostage().getContext();

		if (contentContainer != null) {
			detachSeason();
		}
		if (landscapeStub == null && autoLoad) {
			createLandscapeStub();
		}
		if (seasonLoadTask != null) {
			seasonLoadTask.cancel();
		}
		String seasonId = getSeasonId();
		AsyncTask task = seasonLoadTask = createSeasonTask(context, seasonId);
		loadingSeasonId = seasonId;
		task.start();
	}

	/**
	 * Example: summer is shown while autumn loads, and the day switches back to summer. The autumn
	 * load is cancelled, and since summer is already shown, no new load starts.
	 */
	private void ensureSeasonLoad() {
		String seasonId = getSeasonId();
		if (this.loadingSeasonId != null) {
			if (ObjectUtil.isEqual(this.loadingSeasonId, seasonId)) {
				return;
			}
			seasonLoadTask.cancel();
			seasonLoadTask = null;
			loadingSeasonId = null;
		}

		if (ObjectUtil.isEqual(this.seasonId, seasonId)) {
			return;
		}

		SceneRenderer context = getYostage().getContext();
		if (seasonLoadTask != null) {
			throw new IllegalStateException("mySeasonLoadTask is not null, mySeasonId=" + this.seasonId);
		}
		AsyncTask task = seasonLoadTask = createSeasonTask(context, seasonId);
		loadingSeasonId = seasonId;
		task.start();
	}

	@Override
	public boolean hasContentContainer() {
		return contentContainer != null;
	}

	@Override
	protected void onRefreshSeason() {
		ensureSeasonLoad();
	}

	public void fadeInSeason() {
		// While the stage is hidden (not playing), the stub is dropped and the season is shown fully at once with no fade.
		boolean stageHidden = landscape.getContext().getModelRoot().isHidden();
		if (stageHidden) {
			if(landscapeStub != null) {
				detachLandscapeStub();
			}

			fadeAlpha = 1;
			updateFade();
			return;
		}

		// The fade starts fully transparent, and fadeListener raises alpha on each 16 ms tick.
		fadeAlpha = 0;
		updateFade();

		if (fadeTimer != null) {
			Log2.debug("mySeasonFadeInTimer != null");
		}

		fadeTimer = new Timer(16L);
		fadeTimer.getOnTick().add(fadeListener);
		fadeTimer.start();
	}

	/**
	 * Both kinds of task get the same start listener and finish callback, so the rest of the class
	 * handles them alike.
	 */
	private SpriteTreeLoadTask createSeasonTask(SignalHolder context, String seasonId) {
		SpriteTreeLoadTask task = null;
		if (fileResidence == 2) {
			task = createDownloadTask(context, seasonId);
		} else if (fileResidence == 1) {
			task = createLocalTask(context, seasonId);
		} else {
			throw new IllegalStateException("Unexpected fileResidence=" + this.fileResidence);
		}
		task.onStartSignal.add(this.loadStartListener);
		task.onFinishCallback = this.loadFinishListener;
		return task;
	}

	/**
	 * Throws if there is no slash or the last segment is not in SeasonMap.SEASONS, first recording
	 * both values on ErrorReporter. Debug mode shortens the expiration to 12 hours.
	 */
	private void markSeasonFileUsage(String relativePath) {
		int index = relativePath.lastIndexOf("/");
		if (index == -1) {
			throw new IllegalStateException("slash missing in path");
		}
		String fileName = relativePath.substring(index + 1);
		if (!SeasonMap.SEASONS.contains(fileName)) {
			ErrorReporter.setValue("season", fileName);
			ErrorReporter.setValue("filePath", relativePath);
			throw new IllegalStateException("File name is not a season");
		}
		long expirationAge = AppdataRepository.LANDSCAPE_EXPIRATION_AGE_MS;
		if (Debug.debugMode) {
			expirationAge = 12 * 60 * 60 * 1000L;
		}
		YoRepository.geti().getAppDataRepository().markFileUsage(relativePath, expirationAge);
	}

	private String buildAssetUrl(String seasonId) {
		String root = getLandscape().landscapePath;
		if (this.overrideAssetRoot != null) {
			root = this.overrideAssetRoot;
		}
		// Example: root "r" and season "winter" give "assets:r/winter". createLocalTask strips the
		// 7-character prefix and sets the assets flag.
		String url = "assets:" + root + "/" + seasonId;
		return url;
	}

	@Override
	protected void doAttach() {
		// There are three cases: a deferred load starts now; without a tree only the stub is
		// shown; otherwise the kept tree reattaches and a season change since then triggers a
		// load.
		if (pendingStart) {
			pendingStart = false;
			startSeasonLoad();
			return;
		}

		if (spriteTree == null) {
			if (autoLoad) {
				createLandscapeStub();
			}

			return;
		}

		if (spriteTree.getRoot() == null) {
			throw new RuntimeException("SeasonBook.doAttach(), spriteTree.getRoot() is null, skipped, mySeasonId=" + seasonId + ", path=" + path);
		}

		getStageModel().ticker.onTick.add(fileUsageListener);

		attachSeason();
		this.ensureSeasonLoad();
	}

	@Override
	protected AsyncTask createPreloadTask() {
		LandscapeStage landscape = this.getYostage();
		SceneRenderer renderer = landscape.getContext();
		String seasonId = getSeasonId();
		if (seasonId == null) {
			throw new RuntimeException("seasonId is null, momentModel...\n" + landscape.getModelRoot().model);
		}
		if (seasonLoadTask != null) {
			throw new IllegalStateException("mySeasonLoadTask is not null, mySeasonId=" + this.seasonId);
		}
		seasonLoadTask = createSeasonTask(renderer, seasonId);
		loadingSeasonId = seasonId;
		TimeoutTask timeoutTask = new TimeoutTask(2000, seasonLoadTask);
		timeoutTask.setName("SpriteTreeSeasonBook.doCreatePreloadTask, timeoutTask");
		return timeoutTask;
	}

	@Override
	protected void doDetach() {
		// The tree is kept, so the next doAttach can show it without loading.
		if(landscapeStub != null) {
			this.detachLandscapeStub();
		}
		this.getStageModel().ticker.onTick.remove(fileUsageListener);
		detachSeason();
	}

	@Override
	protected void doDispose() {
		SceneRenderer renderer = getYostage().getContext();
		renderer.createdSignal.remove(rendererCreatedListener);
		// A running task is cancelled. A finished one only has its listeners removed, so it can no
		// longer reach this part.
		if (this.seasonLoadTask != null) {
			Log2.e("mySeasonLoadTask.isRunning()=" + seasonLoadTask.isRunning());
			if (seasonLoadTask.isRunning()) {
				seasonLoadTask.cancel();
			} else {
				seasonLoadTask.onStartSignal.remove(loadStartListener);
				seasonLoadTask.onFinishCallback = null;
			}
			seasonLoadTask = null;
		}
		if (spriteTree != null) {
			spriteTree.dispose();
			spriteTree = null;
		}

		if (fadeTimer != null) {
			fadeTimer.stop();
			fadeTimer.getOnTick().remove(fadeListener);
			fadeTimer = null;
		}
		super.doDispose();
	}

	@Override
	protected void doInit() {
		SceneRenderer context = getYostage().getContext();
		// Removed again in doDispose.
		context.createdSignal.add(rendererCreatedListener);
	}

	protected void onSeasonDetached() {
	}

	/**
	 * The tree is downloaded into "appdata/landscape/<landscapeId>" under the app files dir, with
	 * a cache folder under the platform cache dir. Usage is marked once after the download, and
	 * the task is registered with the landscape as a content task when it starts.
	 */
	private SpriteTreeLoadTask createDownloadTask(SignalHolder context, String seasonId) {
		Context androidContext = App.getInstance().getContext();
		String baseUrl = YoServer.geti().getAppdataServerUrl() + "/landscape/" + landscapeId;
		String relativePath = AppdataServer.buildRelativePathForLandscapeResource(landscapeId + "/" + seasonId);

		String dir = "appdata" + "/landscape/" + this.landscapeId;
		File dirFile = new File(androidContext.getFilesDir(), dir);

		SpriteTreeDownloadTask task = new SpriteTreeDownloadTask(seasonId, this.retryCount, (SceneRenderer) context, dirFile, baseUrl);
		File cacheDir = new File(StorageUtil.getCacheDir(androidContext), dir);
		task.setCacheFile(cacheDir);
		task.downloadedSignal.addOnce(e -> markSeasonFileUsage(relativePath));
		task.onStartSignal.addOnce(event -> {
			getLandscape().addContentTask(task);
		});
		return task;
	}

	@Override
	public DisplayObject findDob(String name) {
		// Each call creates a new object by name from the current tree. Throws while detached or
		// when no tree is loaded.
		if (!attached) {
			throw new RuntimeException("SeasonBook is not attached");
		}

		SpriteTree tree = spriteTree;

		if (tree == null) {
			throw new RuntimeException("myCurrentSpriteTree is null, name=" + name + ", seasonBook is attached" );
		}

		return tree.createDob(name);
	}

	private SpriteTreeLoadTask createLocalTask(SignalHolder context, String seasonId) {
		String url = buildAssetUrl(seasonId);
		if (url == null) {
			throw new RuntimeException("createSeasonLoadTask(), url is null, seasonId=" + seasonId);
		}
		boolean assets = false;

		if (url != null && url.startsWith("assets:")) {
			assets = true;
			url = url.substring(7);
		}
		return new SpriteTreeFileLoadTask((SceneRenderer) context, url, assets);
	}

	public void setLandscapePath(LandscapeBase landscape, int retryCount) {
		// Switches the book to download mode, with landscapeId resolved from the landscape info.
		fileResidence = 2;
		landscapeId = AppdataServer.resolveNativeLandscapePath(landscape.landscapeInfo.getLandscapeId());
		this.retryCount = retryCount;
	}

	protected void onSeasonAttached() {
	}

	/**
	 * Starts loading the season (for a book made with autoLoad off); before attach the load waits
	 * for it.
	 */
	public void startLoad() {
		if (!attached) {
			pendingStart = true;
			return;
		}
		startSeasonLoad();
	}
}
