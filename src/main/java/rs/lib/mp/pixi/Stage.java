/*
 * Roots a display tree and acts as its own stage, holding the surface size, the clear colour, the
 * display controller and the signals the tree's controls listen to. setSize keeps the stage size
 * in step with the container's width, height and bounds, marks the children dirty, then dispatches
 * the resize signal. Many getters are aliases over the same few fields: the key signal, the
 * controller and the size. The render and refresh signals come from the renderer when there is
 * one; otherwise they are private signals that nothing here dispatches.
 */
package rs.lib.mp.pixi;

import app.render.gl.SceneRenderer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.stage.base.StageComponent;
import rs.lib.mp.stage.controller.DisplayController;
import rs.lib.gl.view.UiManager;
import rs.lib.mp.display.font.FontHost;
import app.render.gl.Engine;
import engine.core.Config;

/**
 * The root of a display tree: its own stage, sized to the surface it is drawn on.
 */
public class Stage extends DisplayObjectContainer {
	private final Signal<Event> resizeSignal = new Signal<>();
	private final float[] backgroundColor = new float[] {0, 0, 0};
	private int backgroundColorInt;
	/**
	 * Kept apart from the inherited width and height, which this class's getWidth and getHeight do
	 * not report.
	 */
	private float stageWidth;
	private float stageHeight;
	private final SceneRenderer renderer;
	private DisplayController controller;
	private StageComponent layoutBoxManager;
	/** Key events for the controls on this stage. */
	public final Signal<Event> keySignal = new Signal<>();

	public Stage() {
		this(null);
	}

	/**
	 * The renderer that draws this stage, null for a stage that is not drawn.
	 */
	public Stage(SceneRenderer renderer) {
		this.renderer = renderer;
		this.name = "stage";
		setTouchChildren(true);
		// setStage(this) makes the root report itself as its own stage.
		setStage(this);
	}

	/**
	 * The stage's bounds become 0,0,width,height, its children's bounds are marked dirty and
	 * resizeSignal is dispatched; the same size does nothing.
	 */
	public void setSize(float width, float height) {
		// Exact float comparison: an unchanged size neither invalidates the children nor fires the
		// signal.
		if (this.stageWidth == width && this.stageHeight == height) return;
		this.stageWidth = width;
		this.stageHeight = height;
		this.width = width;
		this.height = height;
		Rectangle bounds = getBounds();
		bounds.setX(0);
		bounds.setY(0);
		bounds.setWidth(width);
		bounds.setHeight(height);
		// Children are marked dirty before the dispatch, so resize listeners work on a tree
		// already flagged for new bounds.
		for (DisplayObject child : getChildren()) {
			child.invalidateBounds();
		}
		// Listeners receive null rather than an Event and read the new size from the stage.
		this.resizeSignal.dispatch(null);
	}

	/**
	 * The controller of the stage's controls (focus, validation, style properties).
	 */
	public Signal<Event> getKeySignal() {
		// Returns keySignal itself; getOnKeyEvent returns the same object.
		return keySignal;
	}

	/** The display controller, which holds the scale and the style values. */
	public DisplayController getScaleHelper() {
		// getScaleHelper, getModel, getController and getStyle all return this one controller,
		// which is null until setDisplayController is called.
		return getDisplayController();
	}

	public DisplayController getDisplayController() {
		return this.controller;
	}

	/** The display controller: the scale and style properties the controls read. */
	public DisplayController getModel() {
		return this.controller;
	}

	public Signal<Event> getOnKeyEvent() {
		return this.keySignal;
	}

	/** The font host text fields on this stage draw with. */
	public FontHost getTheme() {
		// A root stage has its own (the app's and the wallpaper's renderers each have one).
		return (this instanceof Engine ? (Engine) this : Engine.instance).getAssets().getFontHost();
	}

	/** Compact screens space their controls tighter. */
	public boolean isCompact() {
		return Config.compactMode;
	}

	public UiManager getUiManager() {
		// A controller that is not a UiManager throws ClassCastException here; a null controller
		// comes back as null.
		return (UiManager) this.controller;
	}

	public DisplayController getController() {
		return this.controller;
	}

	public void setDisplayController(DisplayController controller) {
		this.controller = controller;
	}

	/**
	 * The component that validates the stage's layout boxes.
	 */
	public StageComponent getLayoutBoxManager() {
		return this.layoutBoxManager;
	}

	public void setLayoutBoxManager(StageComponent manager) {
		this.layoutBoxManager = manager;
	}

	public SceneRenderer getRenderer() {
		return this.renderer;
	}

	public float getWidth() {
		return this.stageWidth;
	}

	public float getHeight() {
		return this.stageHeight;
	}

	public boolean isPortrait() {
		// A square stage counts as landscape, because height must be strictly greater than width.
		return this.stageHeight > this.stageWidth;
	}

	public Signal<Event> getResizeSignal() {
		return this.resizeSignal;
	}

	/**
	 * RGB from 0 to 1, the colour the surface is cleared with before the tree is drawn.
	 */
	public float[] getBackgroundColor() {
		// The array itself is returned, so writing into it changes the clear colour without
		// updating backgroundColorInt.
		return this.backgroundColor;
	}

	public int getBackgroundColorInt() {
		return this.backgroundColorInt;
	}

	public void setBackgroundColor(int color) {
		this.backgroundColorInt = color;
		// Alpha bits are ignored; 0x336699 gives 0.2, 0.4 and 0.6.
		this.backgroundColor[0] = ((color >> 16) & 0xff) / 255.0F;
		this.backgroundColor[1] = ((color >> 8) & 0xff) / 255.0F;
		this.backgroundColor[2] = (color & 0xff) / 255.0F;
	}

	private final float[] defaultMatrix = rs.lib.mp.color.VectorUtils.create();
	private final float[] lightMatrix = rs.lib.mp.color.VectorUtils.create();
	private final float[] lightOffsetMatrix = rs.lib.mp.color.VectorUtils.create();

	/** Scratch colour transforms the stage's parts fill and apply at once (one thread draws the stage). */
	public float[] getDefaultMatrix() {
		// Each of the three arrays is created once and handed out as the same array every time, so
		// one user's values are overwritten by the next user.
		return defaultMatrix;
	}

	public float[] getLightMatrix() {
		return lightMatrix;
	}

	public float[] getLightOffsetMatrix() {
		return lightOffsetMatrix;
	}

	private final Signal refreshSignal = new Signal<>();

	/**
	 * Fires when the renderer's surface is created again (its textures are reloaded); a stage that
	 * is not drawn has a signal that never fires.
	 */
	public Signal getRefreshSignal() {
		return this.renderer != null ? this.renderer.createdSignal : this.refreshSignal;
	}

	public float getViewportWidth() {
		// The viewport is the whole stage size; nothing here offsets or crops it.
		return getWidth();
	}

	public float getViewportHeight() {
		return getHeight();
	}

	/** The compact (small screen) layout of the app's controls. */
	public AnimationSettings getAnimationSettings() {
		return AnimationSettings.INSTANCE;
	}

	private final Signal<Event> renderSignal = new Signal<>();
	/** Fires on every frame the renderer draws; a stage that is not drawn has one that never fires. */
	public Signal getRenderSignal() {
		return this.renderer != null ? this.renderer.frameSignal : this.renderSignal;
	}

	private StageHolder touchHolder;

	/** What reports every touch on the stage (the engine's touch dispatcher): a guide hides on a touch elsewhere. */
	public StageHolder getTouchSource() {
		// An Engine hands out its touch dispatcher; any other stage builds one StageHolder on the
		// first call and reuses it after that.
		if (this instanceof app.render.gl.Engine) {
			return ((app.render.gl.Engine) this).getTouchDispatcher();
		}
		if (this.touchHolder == null) {
			this.touchHolder = new StageHolder(this);
		}
		return this.touchHolder;
	}

	/** True when animations are reduced: guides and hints show at once instead of fading. */
	public boolean isFastMode() {
		// Asks the device setting on every call, so it follows changes without a restart.
		return getAnimationSettings().isReduced();
	}

	/** The display controller, which holds the pixel scale the controls are sized by. */
	public DisplayController getStyle() {
		return this.controller;
	}

	/** Dispatched when the stage is resized (the resize signal). */
	public Signal<Event> getOnResize() {
		return this.resizeSignal;
	}

	/** The stage's size in whole pixels, as the wallpaper's views lay out with it. */
	public int getStageWidth() {
		// The cast truncates toward zero: a width of 799.6 gives 799.
		return (int) this.stageWidth;
	}

	public int getStageHeight() {
		return (int) this.stageHeight;
	}

	/** The display modes: the stage is taller than wide, or not. */
	public static final int DISPLAY_PORTRAIT = 1;
	public static final int DISPLAY_LANDSCAPE = 2;

	public int getDisplayMode() {
		// Square stages report DISPLAY_LANDSCAPE, following isPortrait.
		return isPortrait() ? DISPLAY_PORTRAIT : DISPLAY_LANDSCAPE;
	}
}
