/*
 * Hosts one landscape on the stage. loadLandscape binds it to a LandscapeStage and an info and
 * runs the subclass load hook. attachInfo adds a StageViewGroup renderer and subscribes to
 * stage-model changes, which go to onUpdate and then to the LandscapeComponent tree; detachInfo
 * undoes this. detachInfo must come before dispose, because onDispose clears the context that
 * getStageModel reads. Content tasks that fail in the content watcher wait in pendingContent until
 * applyPendingContent retries them. Horse and cow atlases load lazily through
 * getAnimalSourceAsync, and a count of open season loads decides when loadCompleteSignal fires.
 */
package yo.lib.gl.stage.landscape;

import java.util.ArrayList;

import engine.core.Log2;
import rs.lib.mp.event.Signal;
import rs.lib.mp.event.DataEvent;

import app.horse.HorseSprite;
import app.stage.LandscapeStage;
import app.core.time.StageChanges;
import app.core.time.YoStageModel;
import app.stage.view.StageViewGroup;

import rs.lib.gl.control.LayoutBox;
import rs.lib.gl.control.MovieClipVectorSource;
import rs.lib.gl.texture.TextureAtlas;
import rs.lib.gl.texture.TextureAtlasLoadTask;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.TaskEvent;
import rs.lib.util.MathUtil;

import yo.lib.gl.stage.landscape.parts.SmokePart;

public class LandscapeBase extends LayoutBox {
	/**
	 * When set, addOffsetLayer returns without adding anything; being static, it applies to every
	 * landscape at once.
	 */
	public static boolean disableOffsetLayers;
	private StageViewGroup renderer;
	/**
	 * Index 0 holds the horse atlas task and index 1 the cow one; createAnimals makes them and
	 * onDispose cancels and releases them.
	 */
	private TextureAtlasLoadTask[] animalLoadTasks;
	/**
	 * Parallel to animalLoadTasks; an entry stays null until loadAnimalSource builds it from a
	 * finished atlas.
	 */
	private MovieClipVectorSource[] animalSources;
	public LandscapeInfo landscapeInfo;
	public String landscapePath;
	protected LandscapeStage context;
	private LandscapeView landscapeView;
	/**
	 * Copies the current view's size onto this box each time that view reports a size change, then
	 * fires sizeEvents, which getOnSizeChange exposes.
	 */
	private EventListener<Event> sizeChangeListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			LandscapeBase base = LandscapeBase.this;
			base.setSize(base.landscapeView.getWidth(), LandscapeBase.this.landscapeView.getHeight());
			LandscapeBase.this.sizeEvents.dispatch((Event) null);
		}
	};
	/**
	 * Posting through the thread guard runs the invalidate on this object's thread, whichever
	 * thread dispatched the info change. Only a holder marked ready causes a relayout.
	 */
	private EventListener infoListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			LandscapeInfoHolder holder = (LandscapeInfoHolder) ((DataEvent) event).data;
			LandscapeBase.this.getThreadGuard().post(() -> {
				if (holder.ready) {
					LandscapeBase.this.invalidate();
				}
				return null;
			});
		}
	};
	/**
	 * The subclass reacts first through onUpdate, and then the same changes go down the component
	 * tree.
	 */
	private EventListener modelChangeListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			StageChanges changes = (StageChanges) ((DataEvent) event).data;
			LandscapeBase.this.onUpdate(changes);
			LandscapeBase.this.manager.updateTree(changes);
		}
	};
	/**
	 * A failed content task is kept for a later retry by applyPendingContent, and its error event
	 * is marked consumed.
	 */
	private final EventListener contentErrorListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			TaskEvent child = (TaskEvent) event;
			LandscapeBase.this.pendingContent.add(child);
			child.consumed = true;
		}
	};
	/**
	 * fires after landscape is loaded
	 */
	public Signal<Event> loadedSignal = new Signal<Event>();
	public Signal<Event> eventSignal = new Signal<Event>();
	/**
	 * This is the same signal object as eventSignal under a second name, so listeners added to
	 * either one receive notifyEvent dispatches.
	 */
	public final Signal<Event> onHostEvent = eventSignal;
	public Signal<Event> loadCompleteSignal = new Signal<Event>();
	/**
	 * fires after LandscapeView is changed
	 */
	public Signal<Event> landscapeChangedSignal = new Signal<Event>();

	/**
	 * Set by loadLandscape and read through isInitialized.
	 */
	private boolean loaded = false;
	protected int viewWidth = -1;
	protected int viewHeight = -1;
	/**
	 * Holds the error events of failed content tasks until applyPendingContent retries them;
	 * hasPendingContent is true while this list is non-empty.
	 */
	private ArrayList<TaskEvent> pendingContent = new ArrayList<TaskEvent>();
	private String season = null;
	/**
	 * Counts season loads begun with beginSeasonLoad and not yet closed by onSeasonLoadDone; any
	 * non-zero value means a season is loading.
	 */
	private int seasonLoadRequestCounter = 0;
	protected LandscapeComponent manager;
	private CompositeTask contentWatcher;

	/**
	 * The watcher collects the tasks passed to addContentTask, and its error listener is the one
	 * onDispose removes again.
	 */
	public LandscapeBase() {
		manager = new LandscapeComponent(this);
		this.contentWatcher = new CompositeTask();
		this.contentWatcher.setName("Landscape content watcher");
		this.contentWatcher.setWatcher(true);
		this.contentWatcher.onErrorSignal.add(contentErrorListener);
	}

	public LandscapeStage getContext() {
		return this.context;
	}

	public boolean hasPendingContent() {
		return this.pendingContent.size() != 0;
	}

	public boolean isInitialized() {
		return this.loaded;
	}

	public boolean isSeasonLoading() {
		return this.seasonLoadRequestCounter != 0;
	}

	public void beginSeasonLoad() {
		this.seasonLoadRequestCounter += 1;
	}

	public void markReady() {
		this.manager.markReady();
	}

	@Override
	protected void onInit() {
		this.manager.start();
	}

	public void setSeason(String season) {
		this.season = season;
	}

	/**
	 * Returns null until getAnimalSourceAsync has built the source. Type 0 is the horse and type 1
	 * the cow, and loadLandscape must have run first.
	 */
	public MovieClipVectorSource getAnimalSource(int type) {
		return this.animalSources[type];
	}

	/**
	 * Lays out the component tree first, then matches the renderer, when one is attached, to this
	 * box's size.
	 */
	@Override
	protected void onValidate() {
		super.onValidate();
		this.manager.layout();
		if (this.renderer != null) {
			this.renderer.setSize(getWidth(), getHeight());
		}
	}

	/**
	 * Unfinished atlas loads are canceled before their atlases are released. Both arrays are then
	 * set to null, so a load that finishes later gets null from loadAnimalSource.
	 */
	@Override
	protected void onDispose() {
		this.contentWatcher.onErrorSignal.remove(contentErrorListener);
		TextureAtlasLoadTask[] tweens = this.animalLoadTasks;
		if (tweens != null) {
			TextureAtlasLoadTask horseTween = tweens[0];
			if (!horseTween.isFinished()) {
				horseTween.cancel();
			}
			TextureAtlas horseClip = horseTween.getAtlas();
			if (horseClip != null) {
				horseClip.dispose();
			}
			TextureAtlasLoadTask cowTween = this.animalLoadTasks[1];
			if (!cowTween.isFinished()) {
				cowTween.cancel();
			}
			TextureAtlas cowClip = cowTween.getAtlas();
			if (cowClip != null) {
				cowClip.dispose();
			}
			this.animalLoadTasks = null;
		}
		MovieClipVectorSource[] sources = this.animalSources;
		if (sources != null) {
			MovieClipVectorSource horseSource = sources[0];
			if (horseSource != null) {
				horseSource.dispose();
			}
			MovieClipVectorSource cowSource = this.animalSources[1];
			if (cowSource != null) {
				cowSource.dispose();
			}
			this.animalSources = null;
		}
		this.context = null;
		super.onDispose();
	}

	/**
	 * Animation plays only while the landscape is effectively visible, and the renderer's own
	 * visibility follows the same flag.
	 */
	@Override
	protected void onEffectiveVisibleChanged(boolean value) {
		this.manager.setPlay(value);
		if (this.renderer != null) this.renderer.setVisibleSelf(value);
	}

	/**
	 * Undoes attachInfo: it unsubscribes from the model and the info, disposes the renderer and
	 * the component tree, and calls the subclass hook last. attachInfo must have run, since the
	 * renderer is used without a check.
	 */
	public final void detachInfo() {
		getStageModel().changeEvents.remove(this.modelChangeListener);
		LandscapeInfo info = this.landscapeInfo;
		if (info != null) {
			info.changedSignal.remove(this.infoListener);
		}
		this.renderer.dispose();
		this.manager.dispose();
		doDetach();
	}

	public String getLandscapePath() {
		return this.landscapePath;
	}

	public String getSeason() {
		return season;
	}

	public CompositeTask getContentWatcher() {
		return this.contentWatcher;
	}

	public final LandscapeStage getLandscapeContext() {
		return this.context;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	public final LandLayer getLandPart() {
		return this.landscapeView.landPart;
	}

	public final LandscapeComponent getManager() {
		return this.manager;
	}

	public final YoStageModel getStageModel() {
		return this.context.getModelRoot();
	}

	public final LandscapeView getLandscapeView() {
		return landscapeView;
	}

	public int getViewHeight() {
		return this.viewHeight;
	}

	public int getViewWidth() {
		return this.viewWidth;
	}

	/**
	 * Only the load tasks of the animal atlases are made here; sources are filled in lazily by
	 * getAnimalSourceAsync.
	 */
	private void createAnimals(LandscapeStage context) {
		this.animalLoadTasks = new TextureAtlasLoadTask[2];
		this.animalSources = new MovieClipVectorSource[2];
		this.animalLoadTasks[0] = new TextureAtlasLoadTask(context.getContext(), "horse");
		this.animalLoadTasks[1] = new TextureAtlasLoadTask(context.getContext(), "cow");
	}

	/**
	 * Sets loaded first, then binds the stage, records the info and its path, creates the animal
	 * load tasks, runs the subclass load hook and initializes the component tree. loadedSignal
	 * fires only after all of that.
	 */
	public final void loadLandscape(LandscapeStage context, LandscapeInfo info) {
		this.loaded = true;
		this.context = context;
		setStageRef(context.getStage());

		this.landscapeInfo = info;
		this.landscapePath = info.getPath();
		createAnimals(context);
		doLandscapeLoad();
		this.manager.init();
		this.loadedSignal.dispatch((Event) null);
	}

	/**
	 * Gathers the subclass preload work and the component tree's preload task into one composite.
	 * The manager's task is added only when it exists, so the composite may end up with no
	 * children.
	 */
	public final AsyncTask createPreloadTask(LandscapeStage context) {
		CompositeTask contentTask = new CompositeTask();
		contentTask.setName("Landscape preload, landscape=" + this);

		onPreload(contentTask, context);
		AsyncTask managerTask = manager.requestCompositePreloadTask();
		if (managerTask != null) {
			contentTask.add(managerTask);
		}

		return contentTask;
	}

	/**
	 * Each call closes one beginSeasonLoad. Example: two begins followed by two dones fire
	 * loadCompleteSignal once, after the second done. A done with no matching begin drives the
	 * count to -1 and throws with the log history.
	 */
	public void onSeasonLoadDone(AsyncTask seasonLoadTask) {
		seasonLoadRequestCounter -= 1;
		if (seasonLoadRequestCounter < 0) {
			throw new RuntimeException("mySeasonLoadRequestCounter < 0, log...\n" + Log2.history);
		}

		if (seasonLoadRequestCounter == 0) {
			loadCompleteSignal.dispatch((Event) null);
		}
	}

	/**
	 * A null info keeps the landscapeInfo set by loadLandscape. The renderer gets the current
	 * visibility and size before it is added, and the model subscription comes last.
	 */
	public final void attachInfo(LandscapeInfo info) {
		this.manager.attach();
		doAttach();
		if (info != null) {
			this.landscapeInfo = info;
			info.changedSignal.add(infoListener);
		}

		this.renderer = new StageViewGroup(this.context);
		this.renderer.setVisibleSelf(effectiveVisible);
		this.renderer.setSize(getWidth(), getHeight());
		addChild(this.renderer);

		getStageModel().changeEvents.add(this.modelChangeListener);
	}

	/**
	 * A size equal to the current one is ignored, compared as floats. A zero width or height is
	 * only logged and keeps the old size. Example: from -1x-1, setViewSize(800, 0) only logs,
	 * while setViewSize(800, 600) stores the size and invalidates.
	 */
	public final void setViewSize(int w, int h) {
		if ((MathUtil.isEqual((float) viewWidth, (float) w)) && (MathUtil.isEqual((float) viewHeight, (float) h))) {
			return;
		}
		if ((w != 0) && (h != 0)) {
			viewWidth = w;
			viewHeight = h;
			invalidate();
			return;
		}
		Log2.severe("Landscape.setViewWidth(), unexpected input, viewportWidth=" + w + ", viewportHeight=" + h);
	}

	/**
	 * A fresh list is swapped in before the retries start, so events added while retrying go to
	 * the new list and not to the one being looped over.
	 */
	public void applyPendingContent(boolean synchronous, boolean linkChildContent) {
		if (pendingContent.size() == 0) {
			return;
		}
		ArrayList<TaskEvent> copy = pendingContent;
		pendingContent = new ArrayList<TaskEvent>();
		int n = copy.size();
		for (int i = 0; i < n; i++) {
			copy.get(i).getTask().retry(synchronous);
		}
	}

	/**
	 * Must be called on this object's thread, which the thread guard checks. The task joins the
	 * content watcher, whose errors land in pendingContent.
	 */
	public void addContentTask(AsyncTask task) {
		getThreadGuard().checkThread();
		this.contentWatcher.add(task);
	}

	public void notifyEvent(LandscapeEvent event) {
		this.eventSignal.dispatch(event);
	}

	/**
	 * Answers at once from a cached source. Otherwise it waits for the atlas task and starts it if
	 * it is not running. The one-shot finish listener removes itself before building the source.
	 */
	public void getAnimalSourceAsync(final int animalId, final MovieClipVectorSource.SourceListener listener) {
		if (this.animalSources[animalId] != null) {
			listener.onReady(this.animalSources[animalId]);
			return;
		}
		final TextureAtlasLoadTask tween = this.animalLoadTasks[animalId];
		if (tween.isFinished()) {
			loadAnimalSource(animalId, tween, listener);
		} else {
			tween.onFinishSignal.add(new EventListener<Event>() {
				@Override
				public void onEvent(Event event) {
					tween.onFinishSignal.remove(this);
					loadAnimalSource(animalId, tween, listener);
				}
			}
			);
			if (!tween.isRunning()) {
				tween.start();
			}
		}
	}

	/**
	 * Reports null when the atlas failed or is missing, or when the landscape was disposed in the
	 * meantime. Otherwise it builds the animations, caches them by animalId and passes them on.
	 */
	private void loadAnimalSource(int animalId, TextureAtlasLoadTask tween, final MovieClipVectorSource.SourceListener listener) {
		TextureAtlas clip = tween.getError() == null ? tween.getAtlas() : null;
		if (clip == null) {
			listener.onReady(null);
		} else if (animalSources == null) {
			Log2.warning("myHorseSources is null");
			listener.onReady(null);
		} else {
			animalSources[animalId] = HorseSprite.createAnimations(animalId, clip);
			listener.onReady(animalSources[animalId]);
		}
	}

	/**
	 * Passing the current view does nothing, and lv must not be null. The old view leaves the
	 * component tree and loses its size listener. The new view is added unless the manager is
	 * already its parent, and this box then takes its size.
	 */
	public void setLandscapeView(LandscapeView lv) {
		if (this.landscapeView == lv) {
			return;
		}
		if (this.landscapeView != null) {
			this.manager.removeChild(this.landscapeView);
			this.landscapeView.sizeChangedEvent.remove(this.sizeChangeListener);
		}
		if (this.manager != lv.parent) {
			this.manager.addChild(lv);
		}
		lv.sizeChangedEvent.add(this.sizeChangeListener);
		this.landscapeView = lv;
		setSize(lv.getWidth(), lv.getHeight());
		this.landscapeChangedSignal.dispatch((Event) null);
	}

	/**
	 * Inserts before the first visible child whose step is below step, passing over invisible
	 * children. A child's step is its height divided by the view zoom, or its width when the
	 * height is NaN. Example: with zoom 2, visible heights 40 and 10, and step 12, the steps are
	 * 20 and 5, so the child goes to position 1.
	 */
	public void insertSorted(DisplayObjectContainer parent, DisplayObject child, float step) {
		int position = 0;
		for (int i = 0; i < parent.getChildren().size(); i += 1) {
			DisplayObject anotherChild = parent.getChildAt(i);
			if (anotherChild.isVisible()) {
				float anotherStep = anotherChild.width;
				if (!Float.isNaN(anotherChild.height)) {
					anotherStep = anotherChild.height / this.landscapeView.getZoom();
				}

				if (anotherStep < step) {
					break;
				}
			}
			position += 1;
		}

		parent.addChildAt(child, position);
	}

	/**
	 * Adds a SmokePart with the given distance and offset as a child of part, unless offset layers
	 * are disabled.
	 */
	public static void addOffsetLayer(LandscapePart part, float x, float y, float distance) {
		if (disableOffsetLayers) {
			return;
		}

		SmokePart smoke = new SmokePart(distance);
		smoke.setOffset(x, y);
		part.addChild(smoke);
	}

	/**
	 * Subclasses override these empty hooks; onUpdate runs on each model change once attachInfo
	 * has subscribed.
	 */
	protected void onUpdate(StageChanges changes) {
	}

	protected void onPreload(CompositeTask contentTask, LandscapeStage context) {
	}

	public void onSeasonChangeStart(String seasonId) {
	}

	public void onSeasonChangeEnd(String seasonId) {
	}

	protected void doAttach() {
	}

	protected void doDetach() {
	}

	protected void doLandscapeLoad() {
	}

	/**
	 * The landscape plays while it is effectively visible.
	 */
	public boolean isPlaying() {
		return effectiveVisible;
	}

	public LandscapeInfo getInfo() {
		return landscapeInfo;
	}

	public LandscapeView getView() {
		return getLandscapeView();
	}

	/** Dispatched when the landscape takes its view's new size. */
	public Signal<Event> getOnSizeChange() {
		return sizeEvents;
	}

	/** Whether the landscape pans with the home screen's offset: it has a view to pan. */
	public boolean isZoomable() {
		return getLandscapeView() != null;
	}

	/** Lays the landscape out again from its info (after its horizon level or size changed). */
	public void refresh() {
		invalidate();
	}
}
