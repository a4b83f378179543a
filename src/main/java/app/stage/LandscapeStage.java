/*
 * Holds one landscape at a time in a layer box, next to the stage model, the shared textures and
 * an optional sound effect built in the constructor. setLandscape swaps landscapes: it detaches
 * the old one and disposes it unless it is the reused sky landscape, then sizes and adds the new
 * one, may start an auto-pan zoom and dispatches a LandscapeChangeEvent. Each validation sizes the
 * landscape to the stage, centres it vertically, applies the scroll tilt and clips drawing to
 * where the two overlap.
 */
package app.stage;

import engine.core.Log2;
import app.render.sound.EffectSource;
import app.render.sound.SnortEffect;
import app.render.gl.SceneRenderer;
import rs.lib.mp.event.Signal;
import app.core.time.YoStageModel;

import rs.lib.gl.control.LayoutBox;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.event.Event;

import yo.lib.gl.stage.landscape.LandscapeBase;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.SkyLandscape;
import yo.lib.gl.stage.landscape.ViewTransform;
import yo.lib.model.location.moment.MomentModel;

/**
 * Stage element that holds the current landscape in its own layer
 */
public final class LandscapeStage extends LayoutBox {

    private LandscapeBase landscape;

    private YoStageModel model;
    private SceneRenderer context;
    private TextureController textures;
    private LayoutBox layers;
    private SnortEffect snortEffect;

    public boolean landscapeLoaded;

    private SkyLandscape defaultLandscape;

    public Stage overlayA;
    public Stage overlayB;

    /**
     * onLandscapeChange is the same Signal object, so listeners added through either name hear the
     * same dispatch.
     */
    public Signal<Event> landscapeChangedDispatcher = new Signal();
    public final Signal<Event> onLandscapeChange = landscapeChangedDispatcher;

    private boolean paused = false;

    /**
     * The last scroll offset, applied again on each validation and kept while no landscape can be
     * tilted.
     */
    private Point scrollPosition = new Point(0, 0);

    public int mode = 0;

    public LandscapeStage(MomentModel momentModel, SceneRenderer context, EffectSource effectSource) {
        this.model = new YoStageModel(momentModel, effectSource);
        this.context = context;
        this.textures = new TextureController(context);
        this.layers = new LayoutBox();
        this.addChild(this.layers);

        // The snort effect exists only when an effect source is given, so getSnortEffect may
        // return null.
        if (effectSource != null) {
            this.snortEffect = new SnortEffect(effectSource);
        }
    }

    /**
     * Tilts the landscape view by the stored scroll position. It does nothing when there is no
     * landscape, its width is zero, it has no view or the view is flipped.
     */
    private void applyScroll() {
        if (this.landscape == null) return;
        if (this.landscape.getWidth() == 0) return;
        LandscapeView lv = this.landscape.getLandscapeView();
        // A landscape whose load failed has no view to tilt.
        if (lv == null) return;
        if (lv.isFlipped()) {
            return;
        }
        lv.setTilt(scrollPosition.getX(), scrollPosition.getY());
    }

	//region life cycle

    @Override
    protected void onBeforeDispose() {
        // Stops the model's clock, then detaches and disposes the current landscape. The sky
        // landscape is not disposed here unless it is the current one.
        getModelRoot().ticker.setHidden(true);
        LandscapeBase thatLandscape = this.landscape;
        if (thatLandscape != null) {
            thatLandscape.detachInfo();
            this.landscape.dispose();
            this.landscape = null;
        }
        super.onBeforeDispose();
    }

    @Override
    protected void onBeforeValidate() {
        if (this.landscape == null) return;
        if (!this.isOnStage()) return;

        // When width or height is NaN, the landscape keeps its previous view size.
        if (!Float.isNaN(this.getWidth()) && !Float.isNaN(this.getHeight())) {
            this.landscape.setViewSize((int)this.getWidth(), (int)this.getHeight());
	        this.landscape.validateNow();
        }

        // A landscape shorter than the stage is centred vertically. A stage height of 800 and a
        // landscape height of 600 give y = 400 - 300 = 100. Otherwise the landscape sits at the
        // top.
        if (this.landscape.getHeight() < this.getHeight()) {
            this.landscape.setY((this.getHeight() / 2) - (this.landscape.getHeight() / 2));
        }
        else {
            this.landscape.setY(0);
        }

        applyScroll();

        // Drawing is clipped to the overlap of stage and landscape. With the numbers above and
        // equal widths, the clip is 0, 100, width, 600.
        Rectangle fullRect = new Rectangle(0, 0, this.getWidth(), this.getHeight());
        Rectangle landscapeRect = new Rectangle(landscape.getX(), landscape.getY(), this.landscape.getWidth(), this.landscape.getHeight());
        Rectangle clipRect = fullRect.intersection(landscapeRect);
        this.setClipRect(clipRect);

    }

    @Override
    public final void onDispose() {
        this.model.dispose();
        this.model = null;
        this.textures.disposeTextures();
        this.textures = null;
        this.context = null;
        if (this.snortEffect != null) {
            this.snortEffect.dispose();
            this.snortEffect = null;
        }
        super.onDispose();
    }

    @Override
    protected void onEffectiveVisibleChanged(boolean value) {
        // Hiding the stage also hides its model; the landscape follows only when one is set.
        model.setHidden(!value);
        if (landscape == null) return;
        landscape.setVisibleSelf(value);
    }

    @Override
    protected void onOnStageChanged(boolean value) {
        // Going on stage forces a layout pass, so the landscape is sized and clipped to the
        // current size.
        if (value) {
            invalidate();
        }
    }

	//endregion

	//region getters & setters

    public LandscapeBase getLandscape() {
        return landscape;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

	public DisplayObject getLayers() {
		return layers;
	}

	public YoStageModel getModel() {
		return model;
	}

    public SceneRenderer getContext() {
        return context;
    }

    public TextureController getTextures() {
        return textures;
    }

    public YoStageModel getModelRoot() {
        return model;
    }

    public SnortEffect getSnortEffect() {
        return snortEffect;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        // An unchanged value is ignored. A change invalidates the landscape so it validates again
        // under the new pause state.
        if (this.paused == paused) return;
        this.paused = paused;
        if (this.landscape != null) {
            this.landscape.invalidate();
        }
    }

    public SkyLandscape getDefaultLandscape() {
        // Built lazily on first use and then kept; setLandscape reuses it rather than disposing
        // it.
        if (defaultLandscape == null) {
            defaultLandscape = new SkyLandscape(this);
        }
        return defaultLandscape;
    }

	/**
	 * Sets the scroll position that tilts the landscape view
	 * @param x horizontal position
	 * @param y vertical position
	 */
	public void setScrollPosition(float x, float y) {
		if (scrollPosition.getX() == x && scrollPosition.getY() == y) return;
		scrollPosition.setX(x);
		scrollPosition.setY(y);
		applyScroll();
	}

	//endregion

	//region commands

    /**
     * Sets new landscape and disposes previous one unless it is the default landscape
     * If new landscape is null the sky landscape is used as default
     * @param landscape_ new landscape
     */
    public void setLandscape(LandscapeBase landscape_) {
	    // Fetching the default first also creates it, so the identity check against it below works
	    // even on the first call.
	    SkyLandscape default_ = getDefaultLandscape();
        if (landscape_ == null) {
            landscape_ = default_;
        }
        if (this.landscape == landscape_) return;
        // A missing landscapeInfo is logged, but the switch carries on.
        if (landscape_.landscapeInfo == null) {
            Log2.error("YoStage.setLandscape(), landscape.info is null", "landscape=" + landscape_);
        }

        LandscapeBase previous = this.landscape;
        if (previous != null) {
            // The sky landscape is only detached and removed, so it can be shown again. Any other
            // previous landscape is also disposed.
            if (previous == default_ ) {
	            default_.detachInfo();
                layers.removeChild(this.landscape);
            }
            else {
                previous.detachInfo();
                layers.removeChild(this.landscape);
                this.landscape.dispose();
            }
        }

        if (!Float.isNaN(this.getWidth()) && !Float.isNaN(this.getHeight())) {
            landscape_.setViewSize((int)this.getWidth(), (int)this.getHeight());
        }

	    // previous is read before this.landscape is replaced, so the event carries the old
	    // landscape, which is null on the first call.
	    LandscapeChangeEvent event = new LandscapeChangeEvent();
	    event.previous = this.landscape;
	    event.next = landscape_;

        this.landscape = landscape_;
        layers.addChild(this.landscape);
        landscape_.attachInfo(landscape_.landscapeInfo);
	    landscape_.setVisibleSelf(effectiveVisible);
        // When the stage is on stage, it validates at once so the new landscape is sized and
        // placed before the auto-pan reads its transform.
        if (this.isOnStage()) {
            invalidate();
            validateNow();
        }

	    LandscapeView lv = landscape.getLandscapeView();
	    // Outside wallpaper mode, an auto-pan view starts zoomed 5% in and animates back to its
	    // active transform: a scale of 1.0 starts at 1.05 and returns to 1.0.
	    if (!context.isWallpaperMode() && lv != null && lv.isAutoPan() && lv.defaultTransform != null) {
		    ViewTransform transformA = lv.getActiveTransform();
		    transformA = new ViewTransform(transformA);
		    ViewTransform transformB = new ViewTransform(transformA);
		    transformB.scale *= 1.05f;
		    lv.setTransform(transformB);
		    lv.animateTo(transformA, 1 / 1600f);
	    }

        // The landscape is marked ready, and the change event sent, only after it has been
        // attached, sized and shown.
        landscape_.markReady();

        landscapeChangedDispatcher.dispatch(event);
    }

    public void clearLandscape() {
        setLandscape(null);
    }

    public void requireSkyAtlas() {
        if (this.textures.sky.getTexture() == null) throw new RuntimeException("skyAtlas is null");
    }

    public void resetLandscape() {
        setLandscape(null);
    }

	//endregion


	private final rs.lib.mp.thread.ThreadController thread = rs.lib.mp.thread.ThreadController.Companion.getCurrent();
	public rs.lib.mp.display.transition.Transition primaryHandler;
	public rs.lib.mp.display.transition.Transition secondaryHandler;

	public boolean hasLandscape() {
		return landscape != null;
	}

	/** The thread the stage runs on, the renderer's. */
	public rs.lib.mp.thread.ThreadController getThread() {
		return thread;
	}

	/** Plays or pauses the stage: its clock and the landscape's animation. */
	public void setPlay(boolean play) {
		// Playing shows the model's ticker and unpauses the stage; setPaused invalidates the
		// landscape only when the value actually changes.
		model.ticker.setHidden(!play);
		setPaused(!play);
	}

	public void start() {
		setPlay(true);
	}

	/** Shows or hides the stage, as the landscape option says. */
	public void setEffectiveVisible(boolean visible) {
		setVisible3(visible);
	}

	public boolean isPanEnabled() {
		return landscape != null && parallax;
	}

	private boolean parallax = true;

	/** Whether the landscape pans with its stage controller's offset (parallax); off, it stays centred. */
	public void setParallax(boolean value) {
		if (parallax == value) return;
		parallax = value;
		// Turning parallax off also resets the scroll to 0, 0, so the view is tilted by 0, 0.
		if (!value) setScrollPosition(0, 0);
	}

	public void setPan(float x, float y) {
		setScrollPosition(x, y);
	}

	private rs.lib.mp.display.font.FontStyle textStyle;

	/** The font style of labels drawn in the landscape (titles, signs), sized by the UI's dpi scale. */
	public rs.lib.mp.display.font.FontStyle getTextStyle() {
		// Built once, on the first call, from the UI dpi scale, or from 1 when the stage or its UI
		// manager is missing. A dpi of 2 gives a size of 16 * 2 = 32. Later dpi changes do not
		// rebuild it.
		if (textStyle == null) {
			rs.lib.mp.pixi.Stage stage = getStage();
			float dpi = (stage != null && stage.getUiManager() != null) ? stage.getUiManager().getDpiScale() : 1;
			textStyle = new rs.lib.mp.display.font.FontStyle("sans-serif", 16 * dpi);
		}
		return textStyle;
	}

	/** Places the stage on the screen: the area the landscape shows in. */
	public void setViewport(float x, float y, float width, float height) {
		setX(x);
		setY(y);
		setSize(width, height);
	}

	/** The landscape on the stage is a photo (a picture landscape), not a drawn scene. */
	public boolean isPhotoLandscape() {
		// True only for PhotoLandscape2 or its subclasses, and false when no landscape is set.
		return landscape instanceof yo.lib.gl.stage.landscape.photo.PhotoLandscape2;
	}

	/** Dispatched when another landscape goes on the stage (onLandscapeChange). */
	public Signal<Event> getChangeSignal() {
		return landscapeChangedDispatcher;
	}

	/** The height the screen's controls cover over the stage: its model's top margin. */
	public void setReservedHeight(int value) {
		getModel().setTopMargin(value);
	}
}
