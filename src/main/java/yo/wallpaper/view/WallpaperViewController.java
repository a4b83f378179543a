/*
 * Base view for the wallpaper. It is a LayoutBox whose first child, stage10, carries the landscape
 * stage and can be offset vertically with an animation; rootControl sits above it and holds the
 * title, the landscape panel and the inspector. The constructor creates only stage10 and the
 * bottom cover. getBounds2 builds the rest of the tree, subscribes to background and stage-model
 * events and calls propagateEffectiveVisible so subclasses can create their factory. Subclasses
 * lay out in onBeforeValidate using the shared fields, and changes to the full-screen flag, the
 * pause flag or the subscribed events invalidate the view to trigger that layout.
 */
package yo.wallpaper.view;

import engine.core.App;
import core.app.android.ScreenUtil;
import app.render.gl.ColorQuad;
import core.app.display.ManColor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import rs.lib.animator.Tween;
import rs.lib.gl.control.DisplayUtil;
import rs.lib.gl.control.LayoutBox;
import rs.lib.gl.view.RsControl;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.util.MathUtil;

import app.host.FpsDebugView;
import app.forecast.ui.LandscapePanel;
import app.stage.LandscapeStage;
import app.core.time.YoStageModel;

import yo.wallpaper.Wallpaper;

public abstract class WallpaperViewController extends LayoutBox {
    /**
     * Must be set before getBounds2, onBeforeDispose or applyLightLevel, since each of them reads
     * its model root.
     */
    public LandscapeStage stageHolder;
    /**
     * Holds the top inset computed by the subclass layout.
     */
    protected int layoutFlags = 0;
    protected boolean fullScreen;
    private Tween positionAnimator;
    protected RsControl rootControl;
    protected LocationTitleView titleView;
    protected LandscapePanel backgroundView;
    protected FpsDebugView bottomLayer;
    protected ManColor manColor;
    protected ColorQuad bottomCover;
    protected ColorQuad darkGlassLayer;
    protected ColorQuad topCover;
    protected DisplayObjectContainer stage10;
    /**
     * The status bar height, read in getBounds2; the moment view starts its panels below it.
     */
    protected int topOffset;
    protected Wallpaper.WallpaperEngine wallpaper;

    /**
     * The last target y passed to setContentY. Because it starts at 0, a first request for 0 does
     * nothing.
     */
    private float contentY = 0.0F;
    private boolean paused;
    /**
     * Stage model changes re-apply the dark glass alpha, but only once the glass quad exists.
     */
    private EventListener sceneChangeListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            ColorQuad q = WallpaperViewController.this.darkGlassLayer;
            if (q != null) {
                WallpaperViewController.this.applyLightLevel(q);
            }
        }
    };

    private EventListener backgroundListener = (EventListener<Event>) event -> WallpaperViewController.this.invalidate();

    private EventListener overlayListener = (EventListener<Event>) event -> WallpaperViewController.this.invalidate();

    public WallpaperViewController(Wallpaper.WallpaperEngine wallpaper) {
        this.wallpaper = wallpaper;
        this.bottomCover = new ColorQuad();
        this.bottomCover.name = "bottom_cover";
        // Added first, so stage10 draws below rootControl and the layers added later.
        this.addChild(this.stage10 = new DisplayObjectContainer());
        ColorQuad quad = this.bottomCover;

        quad.setVertexColorArgb(0, 0);
        quad.setVertexColorArgb(1, 0);
        quad.setVertexColorArgb(2, -16777216);
        quad.setVertexColorArgb(3, -16777216);
    }

    @Override
    protected void onBeforeDispose() {
        if (this.backgroundView != null) {
            LandscapePanel o = this.backgroundView;

            // These removals mirror the registrations in getBounds2.
            o.visibilityListeners.remove(this.backgroundListener);
            o.sizeListeners.remove(this.overlayListener);
        }

        YoStageModel stageModel = stageHolder.getModelRoot();

        // Checked with has because the listener is added only in getBounds2.
        if (stageModel.changeEvents.has(this.sceneChangeListener)) {
            stageModel.changeEvents.remove(this.sceneChangeListener);
        }

        App.getInstance().thread.post(new Function0<Unit>() {
            @Override
            public Unit invoke() {

                return null;
            }
        });
    }

    protected void applyLightLevel(ColorQuad quad) {
        float sunAlpha = (float) this.stageHolder.getModelRoot().getAstro().sunMoonState.sunPosition.elevation;
        // The sun's elevation sets the quad's alpha, with the range 3 to 5 mapped onto 0 to 1.
        quad.setAlpha(MathUtil.map(sunAlpha, 3.0F, 5.0F, 0.0F, 1.0F));
    }

    public void setEffectiveVisible(boolean value) {
        // A repeated value changes nothing and does not invalidate; a change invalidates so layout
        // re-reads fullScreen.
        if (this.fullScreen == value) {
            return;
        } else {
            this.fullScreen = value;
            invalidate();
        }
    }

    public void getBounds2() {
        // Requires stageHolder to be set.
        YoStageModel stageModel = stageHolder.getModelRoot();
        bottomLayer = new FpsDebugView(stageModel);
        App.getInstance().thread.post(() -> {
            if (isDisposed()) {
            }
            return null;
        });
        topOffset = ScreenUtil.getStatusBarHeight(App.getInstance().getContext());
        this.stage10.addChild(stageHolder);
        this.addChild(this.rootControl = new RsControl());
        LocationTitleView title = this.titleView = new LocationTitleView(this);
        DisplayUtil.nestChild(this.rootControl, title, true);
        this.manColor = new ManColor();
        this.manColor.setSource(stageHolder.getLayers());
        // The cast holds because the panel was just built as a WallpaperBackground.
        WallpaperBackground bg = (WallpaperBackground) (this.backgroundView = new WallpaperBackground(stageHolder));
        this.rootControl.addChild(bg);
        // Background visibility or size changes schedule a relayout.
        this.backgroundView.visibilityListeners.add(this.backgroundListener);
        this.backgroundView.sizeListeners.add(this.overlayListener);
        stageModel.changeEvents.add(this.sceneChangeListener);

        // Runs last, so the subclass factory is created after backgroundView, titleView and
        // manColor exist; until then subclass layout is skipped.
        this.propagateEffectiveVisible();
        getThreadManager().getMainThread().checkThread();
    }

    public void setPaused(boolean paused) {
        // A repeated value does not invalidate.
        if (this.paused == paused) {
            return;
        }

        this.paused = paused;
        this.invalidate();
    }

    public Wallpaper.WallpaperEngine getWallpaper() {
        return this.wallpaper;
    }

    protected ColorQuad getDarkGlassLayer() {
        ColorQuad result = this.darkGlassLayer;
        // Created once, on first request. All four vertices get the same color, so the quad is
        // uniform.
        if (result == null) {
            result = new ColorQuad();
            this.darkGlassLayer = result;

            result.name = "darkGlass";
            result.setVertexColorArgb(0, 1610612736);
            result.setVertexColorArgb(1, 1610612736);
            result.setVertexColorArgb(2, 1610612736);
            result.setVertexColorArgb(3, 1610612736);
        }

        return result;
    }

    protected ColorQuad getTopCoverLayer() {
        ColorQuad result = this.topCover;
        // Created once, on first request. Vertices 0 and 1 share one color, and vertices 2 and 3
        // get 0.
        if (result == null) {
            result = new ColorQuad();
            this.topCover = result;

            result.name = "top_cover";
            result.setVertexColorArgb(0, -2147483648);
            result.setVertexColorArgb(1, -2147483648);
            result.setVertexColorArgb(2, 0);
            result.setVertexColorArgb(3, 0);
        }

        return result;
    }

    /**
     * Subclasses create their background factory here; it is called at the end of getBounds2.
     */
    protected abstract void propagateEffectiveVisible();

    protected void setContentY(float value) {
        // For example, with the target already at -60, another -60 is ignored.
        if (this.contentY == value) {
            return;
        }
        contentY = value;

        Tween animator = positionAnimator;
        if (animator == null) {
            // The first change jumps stage10 straight to the value, and the tween is only created,
            // not started. Later changes animate over 250 ms, cancelling a running tween first.
            animator = Tween.ofFloat(this.stage10, "y", new float[0]);
            positionAnimator = animator;

            animator.setDuration(250L);
            this.stage10.setY(value);
        } else {
            animator.setFloatValues(new float[]{value});
            if (positionAnimator.isRunning()) {
                positionAnimator.cancel();
            }
            animator = positionAnimator;
            animator.start();
        }
    }

    /** The threads of the view's tree: its main thread is the one the view keeps to. */
    protected rs.lib.mp.thread.ThreadManager getThreadManager() {
        // Returns a new manager on each call, wrapping the view's thread guard.
        return new rs.lib.mp.thread.ThreadManager(getThreadGuard());
    }
}
