/*
 * Positions a landscape's land layer and sky inside the view and keeps them in step with a
 * pan-and-scale transform. Layout rebuilds a default transform from the view size, the land size
 * and per-orientation manifest info, or uses a custom transform that is created on first edit or
 * loaded from saved settings, then writes scale and offsets into the land layer, resizes the sky
 * and reports the content size. Pan, zoom, setTransform and animateTo all edit that same custom
 * transform, clamp it and reposition the land; a running animation is first snapped to its target.
 * After layout, and whenever tilt changes, the part tree is walked so parts relocate, and this
 * view's own relocation applies a tilt parallax offset.
 */
package yo.lib.gl.stage.landscape;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;


import app.stage.LandscapeStage;
import app.core.time.YoStageModel;
import app.sky.scene.ScenePart;
import app.sky.scene.SkyLandscape;
import app.sky.model.SkyModel;

import engine.core.Config;
import base.core.geom.Size;
import rs.lib.mp.event.Signal;

import rs.lib.mp.ErrorReporter;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.util.MathUtil;

import yo.lib.gl.stage.landscape.photo.PhotoLandscape;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FloatCompanionObject;
import kotlin.ranges.RangesKt;

public class LandscapeView extends LandscapePart {
    /**
     * Set through setLandPart; layout, panning, zooming and visibility checks all need it and
     * throw an IllegalStateException while it is null.
     */
    public LandLayer landPart;
    /**
     * Scratch point shared by computeVisibleFraction and transparencyAt; its contents are
     * overwritten on each use.
     */
    protected Point tmpPoint = new Point();
    /**
     * Rebuilt in place by buildTransformFor on every layout with known land size, so edits made
     * directly to it would be lost; edits go to customTransform instead.
     */
    public ViewTransform defaultTransform;
    public SkyLandscape skyPart;
    private boolean flipped;
    private RendererLayer ambientPart;
    private Polyline polyline;
    /**
     * Null until setTilt first runs, and getPanOffset adds no tilt while it is null.
     */
    private Point tiltOffset;
    private float zoom = 1;
    /**
     * Pan allowance in view-scale units: x sets the minimum zoom and the horizontal margin kept
     * while the stage is paused, y sets the minimum vertical pan while paused and the vertical
     * tilt amplitude.
     */
    private final Point panRange = new Point(40.f, 10.f);
    private boolean panEnabled = true;
    /**
     * sizeChangedEvent fires from setSize only on a real change; relocatedEvent fires after every
     * relocate of this view.
     */
    public Signal<Event> sizeChangedEvent = new Signal<>();
    public Signal<Event> relocatedEvent = new Signal<>();
    private boolean autoPan = true;
    private float softness = 1;
    private float softnessBase = 500;
    /**
     * Overrides defaultTransform while non-null. It is cleared on each orientation change and
     * replaced by the saved settings for the new orientation when they exist.
     */
    private ViewTransform customTransform;
    /**
     * 1 or 2 after a layout; attach resets it to 0 so the next layout treats the orientation as
     * changed.
     */
    private int lastOrientation;
    /**
     * NaN until the first setSize call stores real values.
     */
    private float width = FloatCompanionObject.INSTANCE.getNaN();
    private float height = FloatCompanionObject.INSTANCE.getNaN();
    private final ViewTransform startTransform = new ViewTransform();
    private final ViewTransform targetTransform = new ViewTransform();
    private final TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * Multiplied by each tick's delta and added to the progress; animateTo stores its durationS
     * argument here.
     */
    private float animationDuration = 0.001f;
    private float animationProgress;
    private boolean animating;
    /**
     * Returned by getViewScale; pivot, manifest size, pan range, tilt and horizon values are
     * multiplied by it to get pixels.
     */
    private float scale = 1.3333334f;
    private final LandscapeHolder viewInfo;
    /**
     * NaN means the horizontal pan is free; otherwise it forces pan.x = maxPan * (0.5 - ratio) *
     * 2, so 0 gives +maxPan, 0.5 gives 0 and 1 gives -maxPan.
     */
    private float panRatio = FloatCompanionObject.INSTANCE.getNaN();
    /**
     * The single Point returned by getPanOffset; it is zeroed and refilled on every call, so
     * callers must read it before the next call.
     */
    private final Point panOffset = new Point();

    /**
     * Tick handler that animateTo registers. It advances progress, eases it and interpolates scale
     * and pan from startTransform to targetTransform into the editable transform, then repositions
     * the land.
     */
    private final EventListener<Event> animationListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            if (isDisposed) {
                return;
            }

            long delta = getStageModel().ticker.delta;

            float t = animationProgress + delta * animationDuration;
            // Progress past 1 is capped and the listener unregisters itself, but this last tick
            // still runs to the end and writes the exact target values.
            if (t > 1) {
                t = 1;
                stopAnimation();
            }

            animationProgress = t;

            // Eases the linear progress; t = 0.5 stays 0.5 while t = 0.25 maps to about 0.146, so
            // motion is slow at both ends.
            float t2 = interpolator.getInterpolation(t);

            ViewTransform transform = getEditableTransform();
            transform.scale = startTransform.scale + (targetTransform.scale - startTransform.scale) * t2;
            transform.pan.setX(startTransform.pan.getX() + (targetTransform.pan.getX() - startTransform.pan.getX()) * t2);
            transform.pan.setY(startTransform.pan.getY() + (targetTransform.pan.getY() - startTransform.pan.getY()) * t2);
            updateLandPosition();
        }
    };

    @Override
    protected void doAttach() {
        // The renderer layer is created only once and is kept across detach and reattach.
        if (ambientPart == null) {
            RendererLayer renderer = new RendererLayer();
            addChild(renderer);
            this.ambientPart = renderer;
        }
        // Resetting to 0 forces the orientation branch of doLayout to run again, reloading saved
        // settings on this attach.
        lastOrientation = 0;
        layout();
    }

    /**
     * Jumps a running animation to its end by copying the target into the editable transform and
     * removing the tick listener. Without an animation it reports an error and changes nothing. It
     * does not reposition the land; the callers that edit the transform afterwards do that.
     */
    private void applyTargetTransform() {
        if (!animating) {
            ErrorReporter.report(new IllegalStateException("Animation is not in progress"));
            return;
        }

        ViewTransform transform = getEditableTransform();
        transform.copyFrom(targetTransform);

        stopAnimation();
    }

    private void stopAnimation() {
        animating = false;
        getStageModel().ticker.onTick.remove(animationListener);
    }

    /**
     * One container serves as both displayObject and contentContainer, and it is added to the
     * parent's container when the parent has one.
     */
    @Override
    protected void doAttachDob() {
        DisplayObjectContainer container = new DisplayObjectContainer();
        container.name = "landscape.view";
        this.displayObject = container;
        this.contentContainer = container;
        LandscapePart parent = this.parent;
        if (parent != null) {
            // The new container is attached to the parent's container here. doDetach
            // detaches it from that same container.
            DisplayObjectContainer displayContainer = parent.getContainer();
            if (displayContainer != null) {
                displayContainer.addChild(container);
            }
        }
    }

    @Override
    protected void doDetach() {
        // Finishing the animation first leaves the transform at its target values and unregisters
        // the tick listener before the container goes away.
        if (animating) {
            applyTargetTransform();
        }
        DisplayObjectContainer c = this.contentContainer;
        if (c != null) {
            LandscapePart parent = this.parent;
            if (parent != null) {
                DisplayObjectContainer displayContainer = parent.getContainer();
                if (displayContainer != null) {
                    displayContainer.removeChild(c);
                }
            }
            this.contentContainer = null;
        }
        this.displayObject = null;
    }

    /**
     * Shifts this view's container by the tilt parallax offset for its own z, scaled by the land's
     * current scale; an offset of (-4, 2) at land scale 1.5 becomes (-6, 3). Nothing moves until
     * the landscape has a land part, and a missing display object throws.
     */
    @Override
    protected void doRelocate() {
        if (getLandscape().getLandPart() == null) return;

        float z = getZ();
        LandLayer land = getLandscape().getLandPart();
        float ls = land.getScale();
        Point offset = this.getPanOffset(z);
        offset.setX(offset.getX() * ls);
        offset.setY(offset.getY() * ls);
        DisplayObject displayObject = this.displayObject;
        if (displayObject == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
        displayObject.setX(offset.getX());
        displayObject.setY(offset.getY());
    }

    /**
     * Runs only once the landscape is initialized, has a context and both view dimensions are
     * known (not -1); otherwise it returns without changing anything.
     */
    @Override
    protected void doLayout() {
        LandscapeBase landscape = getLandscape();
        int w = landscape.getViewWidth();
        int h = landscape.getViewHeight();

        if (!landscape.isInitialized() || landscape.getLandscapeContext() == null || w == -1 || h == -1) {
            return;
        }

        SkyModel sky = getSkyModel();

        // Sky scale follows screen density: at 320 dpi it is 320 / 160 * 0.8 = 1.6.
        float density = Config.dpi;
        sky.setScale(density / 160 * 0.8f);

        LandLayer land = this.landPart;
        if (land == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }

        int landWidth = land.getWidth();
        int landHeight = land.getHeight();
        YoStageModel stageModel = getStageModel();

        // 1 - portrait, 2 - landscape
        int orientation = w < h ? 1 : 2;
        // On an orientation change, any animation is finished and the edited transform is dropped,
        // so the new orientation starts from its saved settings or from the computed default.
        if (lastOrientation != orientation) {
            if (animating) {
                applyTargetTransform();
            }
            customTransform = null;
            // When the stage model's changeCount is 4 the saved settings are skipped and the
            // computed default transform is used.
            if (stageModel.changeCount == 4) {
                lastOrientation = orientation;
            } else {
                // Saved settings for this orientation, when present, become a new custom transform
                // that overrides the default.
                ViewTransform customTransform = this.viewInfo.getLandscape().getSettings(orientation).data;
                if (customTransform != null) {
                    this.customTransform = new ViewTransform(customTransform);
                }
                lastOrientation = orientation;
            }
        }

        // Without known land dimensions, the reported size falls back to the view size.
        int landY = h;
        int x = w;
        if (landWidth != -1 && landHeight != -1) {
            // buildTransformFor runs on every such layout, refreshing defaultTransform even when a
            // custom transform overrides it.
            ViewTransform transform = buildTransformFor(orientation);
            ViewTransform custom = this.customTransform;
            if (custom != null) {
                transform = custom;
            }

            float scale = transform.scale;
            int offsetY = land.getOffsetY();
            // Scaled land extent, truncated for the reported size; land 1000x600 at scale 1.2
            // gives 1200x720, which becomes the width and, with pan disabled, the height.
            float dw = landWidth * scale;
            int scrollMaxX = (int) dw;
            float dh = landHeight * scale;
            int scrollMaxY = (int) dh;

            float panRatio = this.panRatio;
            // A set pan ratio overrides the horizontal pan of the editable transform: ratio 0.25
            // with maxPan 100 gives pan.x = 100 * 0.25 * 2 = 50, then the result is clamped.
            if (!Float.isNaN(panRatio)) {
                transform = getEditableTransform();
                float best = computeMaxPan(scale) * (0.5f - panRatio);
                transform.pan.setX(best * 2.0f);
                clampTransform(transform);
            }

            land.setScale(scale);
            // The land is centred horizontally and bottom-aligned, then shifted by the pan; with
            // view 800x1280, scaled land 1200x720 and pan (50, 0) the offsets are (-150, 560).
            land.setOffsetX((int) (w / 2.0f - dw / 2.0f + transform.pan.getX()));
            land.setOffsetY((int) (h - dh + transform.pan.getY()));

            if (isPanEnabled()) {
                updateSkyPosition();
                // With pan enabled, the reported height covers the scaled land above its
                // offset plus the scaled sky height.
                landY = (int) (dh - (int) (offsetY * scale) + sky.getHeight() * sky.getScale());
            } else {
                landY = scrollMaxY;
            }
            land.setLandY(landY);
            x = scrollMaxX;
        } else if (isPanEnabled()) {
            updateSkyPosition();
        }

        // A size change event fires only when the rounded extent actually changed, which avoids
        // events on every layout.
        if (!MathUtil.isEqual(this.width, x) || !MathUtil.isEqual(this.height, landY)) {
            setSize(x, landY);
        }
        // Walks the part tree. Parts that are shown and attached get relocate() called on them.
        relocateTree(this);
    }


    public LandscapeView(LandscapeBase landscape, LandscapeHolder info) {
        super(landscape, null, null);
        viewInfo = info;
    }

    public LandscapeView(LandscapeBase landscape) {
        this(landscape, null, 2, null);
    }

    /**
     * When bit 2 of i is set the info argument is ignored and the landscape's primary variant is
     * used instead.
     */
    public LandscapeView(LandscapeBase landscape, LandscapeHolder info, int i, DefaultConstructorMarker marker) {
        this(landscape, (i & 2) != 0 ? landscape.landscapeInfo.getPrimaryVariant() : info);
    }

    /**
     * Follows skyPart, then its scene, then the scene's model; if any of them is null, throw null
     * raises a NullPointerException.
     */
    public final SkyModel getSkyModel() {
        SkyLandscape skyPart = this.skyPart;
        SkyModel sky;
        if (skyPart != null) {
            ScenePart scene = skyPart.getScene();
            if (scene != null) {
                sky = scene.getModel();
                if (sky != null) {
                    return sky;
                }
            }
        }

        throw null;
    }


    /**
     * Sizes the sky to the view width and to the height above the land. With known land dimensions
     * the height is the land's scaled offsetY plus its top; while paused it grows by the vertical
     * pan range in pixels, and photo land also passes minus that amount as the sky's y offset.
     */
    protected void updateSkyPosition() {
        int width = getLandscape().getViewWidth();
        int contentHeight = getLandscape().getViewHeight();
        SkyModel sky = getSkyModel();
        float skyWidth = width;
        float skyHeight = contentHeight;
        float skyOffsetY = 0;
        int panY = 0;

        LandLayer land = landPart;
        if (land == null) throw new IllegalStateException("Required value was null.".toString());
        if (land.getWidth() != -1 && land.getHeight() != -1) {
            float scale = land.getScale();
            float effectiveOffset = scale * land.getOffsetY();
            skyHeight = (int) (effectiveOffset + land.getTop());
            // Vertical pan range in pixels; range y 10, view scale 1.3333334 and land scale 1.5
            // give 20.
            float panPixels = getPanRange().getY() * this.getViewScale() * scale;
            if (this.getLandscapeStage().isPaused()) {
                if (land instanceof PhotoLandscape) {
                    panY -= (int) panPixels;
                }
                skyHeight += panPixels;
            }
        }
        // A height of zero or less leaves the sky untouched.
        if (skyHeight <= skyOffsetY) {
            return;
        }
        float skyScale = sky.getScale();
        // Sizes are divided by the sky scale so they are in the sky's own units; the fixed width
        // is the shorter view side.
        sky.setSize(skyWidth / skyScale, skyHeight / skyScale);
        sky.setFixedWidth(RangesKt.coerceAtMost(width, contentHeight) / skyScale);
        sky.setOffset(skyOffsetY, panY);
        sky.validate();
    }

    /**
     * Writes the active transform into the land layer with the same centring and bottom alignment
     * as doLayout, but leaves the reported size and the part positions unchanged. Unknown land
     * dimensions leave the land as it is.
     */
    protected void updateLandPosition() {
        ViewTransform transform = getActiveTransform();
        if (transform == null) throw new IllegalStateException("Required value was null.".toString());
        LandLayer land = landPart;
        if (land == null) throw new IllegalStateException("Required value was null.".toString());
        float landWidth = land.getWidth();
        float landHeight = land.getHeight();
        if (!(landWidth == -1.0f || landHeight == -1.0f)) {
            land.setScale(transform.scale);
            land.setOffsetX((int) ((((float) getLandscape().getViewWidth()) / 2.0f) - ((transform.scale * landWidth) / 2.0f) + transform.pan.getX()));
            land.setOffsetY((int) ((((float) getLandscape().getViewHeight()) - (landHeight * transform.scale)) + transform.pan.getY()));
            if (isPanEnabled()) {
                updateSkyPosition();
            }
        }
    }

    public final float getHeight() {
        return this.height;
    }

    /**
     * Requires a set panRatio and throws when it is NaN. The ratio's horizontal pan is applied
     * with the vertical pan reset to 0, and clamping may then raise the vertical pan to its
     * minimum.
     */
    private final void applyPanRatio() {
        if (!Float.isNaN(this.panRatio)) {
            ViewTransform transform = getEditableTransform();
            setTransformPan((computeMaxPan(transform.scale) * (0.5f - this.panRatio)) * ((float) 2.0f), (float) 0.0f);
            return;
        }
        throw new IllegalStateException("myXPanRatio is NaN".toString());
    }

    /**
     * Finishes any animation, sets both pan components, clamps them and repositions the land.
     */
    private final void setTransformPan(float x, float y) {
        if (this.animating) {
            this.applyTargetTransform();
        }

        ViewTransform transform = this.getEditableTransform();
        transform.pan.setX(x);
        transform.pan.setY(y);

        this.clampTransform(transform);
        this.updateLandPosition();
    }

    /**
     * Creates the custom transform from the default one on first edit and returns the same
     * instance afterwards. Throws until a layout with known land size has built a default
     * transform.
     */
    private final ViewTransform getEditableTransform() {
        ViewTransform customTransform = this.customTransform;
        if (customTransform == null) {
            ViewTransform defaultTransform = this.defaultTransform;
            if (defaultTransform == null) {
                throw new IllegalStateException("myDefaultTransform is null".toString());
            }

            customTransform = new ViewTransform(defaultTransform);
            this.customTransform = customTransform;
        }

        return customTransform;
    }

    /**
     * Recomputes defaultTransform in place for the given orientation and returns that same object;
     * throws when the land size is unknown.
     */
    private ViewTransform buildTransformFor(
            int orientation) {
        LandLayer land = landPart;
        if (land == null) throw new IllegalStateException("Required value was null.".toString());

        int landWidth = land.getWidth();
        int landHeight = land.getHeight();
        if (!(landWidth != -1 && landHeight != -1)) {
            throw new IllegalStateException("landWidth or landHeight is -1".toString());
        }

        if (this.defaultTransform == null) {
            this.defaultTransform = new ViewTransform();
        }

        ViewTransform transform = this.defaultTransform;
        if (transform == null) throw new IllegalStateException("Required value was null.".toString());

        if (!isPanEnabled()) {
            // With pan disabled the scale makes the land cover the whole view with no pan: view
            // 800x1280 and land 1000x600 give max(0.8, 2.133) = 2.133.
            transform.scale = RangesKt.coerceAtLeast((float) getLandscape().getViewWidth() / landWidth, (float) getLandscape().getViewHeight() / landHeight);
            transform.pan.setX(0.0f);
            transform.pan.setY(0.0f);
            return transform;
        }

        float viewScale = this.getViewScale();
        LandscapeManifest.LandscapeInfo landscapeInfo = this.viewInfo.getLandscape().getManifest().getInfo(orientation);
        Stage stage = getLandscape().getStage();
        if (stage == null) throw new IllegalStateException("Required value was null.".toString());
        // The start scale fits the land width to the stage width; while paused both horizontal pan
        // margins are excluded, so stage 800, land 1000 and margin 40 * 1.333 * 2 ≈ 107 give 800 /
        // 893 ≈ 0.896.
        transform.scale = stage.getWidth() / (float) landWidth;

        if (this.getLandscapeStage().isPaused()) {
            float horizontalPanPx = this.panRange.getX() * viewScale * 2.0f;
            transform.scale = stage.getWidth() / ((float) landWidth - horizontalPanPx);
        }

        // When the manifest gives a target size and the content has no error, the view fits that
        // size. The height is reduced by the value from getMode() first.
        if (landscapeInfo != null && landscapeInfo.getSize() != null && getLandscape().getContentWatcher().getError() == null) {
            Size size = landscapeInfo.getSize();
            int pausedViewHeight = getLandscape().getViewHeight();
            pausedViewHeight -= getLandscapeStage().getMode();

            // The smaller of the width fit and the height fit wins, and the result is then raised
            // to at least the same minimum scale that zoomAt uses.
            float scaleXMax = (float) getLandscape().getViewWidth() / (size.width * viewScale);
            float scaleYMax = (float) pausedViewHeight / (size.height * viewScale);
            transform.scale = scaleXMax;
            if (scaleXMax > scaleYMax) {
                transform.scale = scaleYMax;
            }

            float minScale = (float) getLandscape().getViewWidth() / ((float) landWidth - this.panRange.getX() * viewScale * 2.0f);
            if (transform.scale < minScale) {
                transform.scale = minScale;
            }
        }

        if (landscapeInfo != null) {
            // Pan places the manifest pivot: x is the distance from the land's centre to the
            // pivot, y the distance from the land's bottom, both scaled and truncated; land width
            // 1000, pivot x 300, view scale 1.333 and scale 0.9 give (500 - 400) * 0.9 = 90.
            transform.pan.setX((int) ((landWidth / 2 - landscapeInfo.getPivot().getX() * viewScale) * transform.scale));
        }

        if (landscapeInfo != null) {
            transform.pan.setY((int) ((landHeight - landscapeInfo.getPivot().getY() * viewScale) * transform.scale));
        }

        clampTransform(transform);
        return transform;
    }

    /**
     * Half the horizontal excess of the scaled land over the view, less the paused pan margin,
     * never below 0; land 1000 at scale 1.2 in an 800 view gives 200, or 200 - 40 * 1.333 * 1.2 =
     * 136 while paused. An unknown land width returns the view width.
     */
    private final float computeMaxPan(
            float scale) {
        float viewWidth = getLandscape().getViewWidth();
        LandLayer land = this.landPart;
        if (land == null) throw new IllegalStateException("Required value was null.".toString());

        if (land.getWidth() == -1) {
            return (float) viewWidth;
        }

        float scaledWidth = land.getWidth() == -1 ? viewWidth : (land.getWidth() * scale);
        float horizontalSpare = (scaledWidth - (float) viewWidth) / 2;
        float maxPan = RangesKt.coerceAtLeast(0.0f, (this.getLandscapeStage().isPaused() ? (horizontalSpare - this.panRange.getX() * this.getViewScale() * scale) : horizontalSpare));
        return maxPan;
    }

    /**
     * Keeps x within ±maxPan and y at least minPan, which is the paused vertical margin or 0. For
     * a manifest of type "picture", y is capped at the scaled land height; for any other type the
     * cap equals minPan, so y always ends exactly at minPan.
     */
    private final void clampTransform(
            ViewTransform transform) {
        float scale = transform.scale;
        LandLayer land = this.landPart;
        if (land == null) throw new IllegalStateException("Required value was null.".toString());
        float totalHeight = land.getHeight() * scale;
        float maxPan = this.computeMaxPan(scale);

        if (transform.pan.getX() < -maxPan) {
            transform.pan.setX(-maxPan);
        } else if (transform.pan.getX() > maxPan) {
            transform.pan.setX(maxPan);
        }

        float minPan = 0.0f;
        if (this.getLandscapeStage().isPaused()) {
            minPan += this.panRange.getY() * this.getViewScale() * scale;
        }

        if (transform.pan.getY() < minPan) {
            transform.pan.setY(minPan);
        }

        LandscapeInfo info = this.getLandscape().landscapeInfo;
        Intrinsics.checkNotNullExpressionValue(info, "myLandscape.info");
        LandscapeManifest manifest = info.getManifest();
        Intrinsics.checkNotNullExpressionValue(manifest, "myLandscape.info.manifest");
        if (!Intrinsics.areEqual((Object) "picture", (Object) manifest.getType())) {
            totalHeight = minPan;
        }

        if (transform.pan.getY() > totalHeight) {
            transform.pan.setY(totalHeight);
        }
    }

    @Override
    public float getViewScale() {
        return this.scale;
    }

    @Override
    public LandscapeView getView() {
        return this;
    }

    @Override
    public void relocate() {
        super.relocate();
        this.relocatedEvent.dispatch((Event) null);
    }

    public final Point getPanRange() {
        return this.panRange;
    }

    public final Point getTiltOffset() {
        return this.tiltOffset;
    }

    public final float getZoom() {
        return this.zoom;
    }

    public final float getWidth() {
        return this.width;
    }

    /**
     * The custom transform when one exists, else the default; null before the first layout builds
     * one.
     */
    public final ViewTransform getActiveTransform() {
        ViewTransform customTransform = this.customTransform;
        return customTransform == null ? this.defaultTransform : customTransform;
    }

    public final float getActiveScale() {
        ViewTransform transform = getActiveTransform();
        if (transform == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }

        return transform.scale;
    }

    public final boolean isFlipped() {
        return this.flipped;
    }

    public final boolean isAutoPan() {
        return this.autoPan;
    }

    public final boolean isPanEnabled() {
        return this.panEnabled;
    }

    public LandscapeStage getLandscapeStage() {
        LandscapeStage context = getLandscape().getContext();
        Intrinsics.checkNotNullExpressionValue(context, "landscape.yostage");
        return context;
    }

    public final LandscapeHolder getInfo() {
        return viewInfo;
    }

    /**
     * Scale is clamped between minScale and 4 * minScale, where minScale makes the land, less both
     * horizontal pan margins, exactly fill the view width. The pan is then shifted so the land
     * point under (centerX, centerY) stays put before clamping: ratio 2, centerX 600, view width
     * 800 and pan.x 0 give pan.x = -200. Horizontal distance is measured from the view centre,
     * vertical distance from the bottom edge.
     */
    public final void zoomAt(
            float scale,
            float centerX,
            float centerY) {
        if (animating) {
            applyTargetTransform();
        }
        ViewTransform transform = getEditableTransform();

        LandLayer land = this.landPart;
        if (land == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }

        float minScale = (float) getLandscape().getViewWidth() / (land.getWidth() - panRange.getX() * getViewScale() * 2);
        if (scale < minScale) scale = minScale;
        if (scale > minScale * 4) scale = minScale * 4;
        float ratio = scale / transform.scale;
        transform.scale = scale;

        Point pan = transform.pan;
        pan.setX(pan.getX() - (ratio - 1) * (centerX - getLandscape().getViewWidth() / 2.0f - transform.pan.getX()));
        pan.setY(pan.getY() - (ratio - 1) * (centerY - getLandscape().getViewHeight() - transform.pan.getY()));

        clampTransform(transform);
        updateLandPosition();
    }

    public final void setFlipped(boolean value) {
        if (this.flipped == value) {
            return;
        }

        this.flipped = value;
    }

    public final void setZoom(float value) {
        zoom = value;
    }

    public void setScale(float value) {
        scale = value;
    }

    public final void setAutoPan(boolean value) {
        autoPan = value;
    }

    /**
     * Changing it invalidates the landscape; buildTransformFor picks its scaling rule from this
     * flag.
     */
    public final void setPanEnabled(boolean value) {
        if (panEnabled == value) return;
        panEnabled = value;
        getLandscape().invalidate();
    }

    /**
     * Returns (softnessBase + softness) / (panRatio + softness); with the defaults a depth of 0
     * gives 501, a depth of 500 gives 1, and NaN gives 1.
     */
    public final float getParallaxFactor(float panRatio) {
        float parallax = Float.isNaN(panRatio) ? 1 : ((float) softnessBase + softness) / (panRatio + softness);
        return parallax;
    }

    /**
     * The offset is non-zero only while paused, with a real depth and a tilt set, and equals minus
     * tilt times view scale times parallax factor; tilt (5, 0), view scale 1.333 and depth 500
     * give about (-6.67, 0).
     */
    public final Point getPanOffset(float panRatio) {
        Point offset = this.panOffset;
        offset.setX(0.0f);
        offset.setY(0.0f);

        float parallaxFactor = this.getParallaxFactor(panRatio);
        if (this.getLandscapeStage().isPaused() && !Float.isNaN(panRatio)) {
            Point tilt = this.tiltOffset;
            if (tilt != null) {
                offset.setX(offset.getX() - (float) (tilt.getX() * this.getViewScale() * parallaxFactor));
                offset.setY(offset.getY() - (float) (tilt.getY() * this.getViewScale() * parallaxFactor));
            }
        }

        return offset;
    }

    /**
     * Null input is ignored. A part that has its own display object and whose children lack z is
     * relocated as a whole, and its children are not visited here.
     */
    private final void relocateTree(
            LandscapePart part) {
        if (part == null) {
            return;
        }

        // Parts whose children have their own z, or that have no display object, are searched through to their children.
        if (part.childrenHaveZ() || part.displayObject == null) {
            int n = part.myChildren.size();

            for (int i = 0; i < n; i += 1) {
                LandscapePart child = part.myChildren.get(i);
                Intrinsics.checkNotNullExpressionValue(child, "children[i]");
                this.relocateTree(child);
            }
        } else {
            part.relocate();
        }
    }

    /**
     * Also adds the sky part as a child; getSkyModel and every layout need it.
     */
    public final void setSkyPart(
            SkyLandscape skyPart) {
        Intrinsics.checkNotNullParameter(skyPart, "skyPart");
        this.skyPart = skyPart;
        addChild(skyPart);
    }

    /**
     * The ratio is applied at once only when a default transform exists; otherwise the next layout
     * applies it. Setting NaN frees the pan but leaves the current value in place.
     */
    public final void setPanRatio(float value) {
        this.panRatio = value;
        if (!Float.isNaN(value) && this.defaultTransform != null) {
            this.applyPanRatio();
        }
    }

    public final void setLandPart(LandLayer landPart) {
        Intrinsics.checkNotNullParameter(landPart, "landPart");

        this.landPart = landPart;
        addChild(landPart);
    }

    public final void setPolyline(
            Polyline polyline) {
        this.polyline = polyline;
    }

    public final float getVisibleFraction(
            float x, float y, float radius) {
        return this.computeVisibleFraction(x, y, radius);
    }

    /**
     * Pan and scale are copied into the editable transform, then clamped and written into the land
     * layer.
     */
    public final void setTransform(ViewTransform newTransform) {
        Intrinsics.checkNotNullParameter(newTransform, "newTransform");
        if (animating) {
            applyTargetTransform();
        }
        ViewTransform transform = getEditableTransform();
        transform.pan.copyFrom(newTransform.pan);
        transform.scale = newTransform.scale;
        clampTransform(transform);
        updateLandPosition();
    }

    public final void panBy(
            float dx, float dy) {
        if (this.animating) {
            this.applyTargetTransform();
        }

        ViewTransform transform = this.getEditableTransform();

        Point pan = transform.pan;
        pan.setX(pan.getX() + dx);
        pan.setY(pan.getY() + dy);

        this.clampTransform(transform);

        this.updateLandPosition();
    }

    /**
     * Does nothing before the first layout. A running animation is snapped to its target first, so
     * the new one starts from that end state; progress restarts at 0 and the tick listener is
     * registered.
     */
    public final void animateTo(ViewTransform target, float durationS) {
        ViewTransform base = getActiveTransform();
        if (base == null) {
            return;
        }

        if (this.animating) {
            this.applyTargetTransform();
        }

        this.startTransform.copyFrom(base);
        this.targetTransform.copyFrom(target);
        this.animationProgress = 0;
        this.animationDuration = durationS;
        this.animating = true;
        this.getStageModel().ticker.onTick.add(this.animationListener);
    }

    /**
     * Samples the point itself and eight points on a circle of the given radius. Each sample whose
     * rounded-up y is at least one pixel above the land's horizon line on screen adds 1 minus its
     * transparency. Returns 1 when the land is not attached or the horizon level is -1.
     */
    protected float computeVisibleFraction(
            float x,
            float y,
            float _radius) {
        LandLayer pt = this.landPart;
        if (pt == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
        if (!pt.attached) {
            return 1.0f;
        }

        DisplayObject point = pt.displayObject;
        if (point == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }

        LandscapeProperties properties = this.viewInfo.getInfo();
        Intrinsics.checkNotNullExpressionValue(properties, "info.manifest");
        int horizonLevel = properties.getHorizonLevel();
        if (horizonLevel == -1) {
            return 1.0f;
        }

        Point p = this.tmpPoint;
        p.setX(0.0f);
        p.setY((int) ((float) horizonLevel * this.getViewScale()));
        Point gp = point.localToGlobal(p);
        float limit = gp.getY();
        float hits = 0.0f;

        // the point itself, then eight points on a circle around it
        int i = 0;
        while (i < 9) {
            if (i == 0) {
                gp.setX(x);
                gp.setY(y);
            } else {
                // i = 1 gives angle 0, so the first circle point is at (x, y + radius); each
                // following point is 45 degrees further round.
                double angle = (float) ((double) (i - 1) * 3.141592653589793 * 2 / 8);
                gp.setX((float) ((double) x + Math.sin(angle) * (double) _radius));
                gp.setY((float) ((double) y + Math.cos(angle) * (double) _radius));
            }
            boolean behind = Math.ceil((double) gp.getY()) <= (double) (limit - 1);
            if (behind) {
                hits += 1 - this.transparencyAt(gp.getX(), gp.getY());
            }

            i += 1;
        }

        // The sum is scaled by 4/9 and capped at 1: two samples with transparency 0 give 2 * 4 / 9
        // ≈ 0.89, and three or more give 1.
        return RangesKt.coerceAtMost(1.0f, hits * 4 / 9);
    }

    /**
     * Maps a global point into the land's local space, subtracts the land's scaled origin,
     * multiplies by 0.75, and returns 1 when that point lies above the polyline, else 0.
     */
    protected float transparencyAt(float x,
                            float y) {
        LandLayer pt = landPart;
        if (pt == null) throw new IllegalStateException("Required value was null.".toString());

        Point p = this.tmpPoint;
        p.setX(x);
        p.setY(y);

        DisplayObject point = pt.displayObject;
        if (point == null) throw new IllegalStateException("Required value was null.".toString());
        p = point.globalToLocal(p, p);
        Point origin = pt.scaledPoint(FloatCompanionObject.INSTANCE.getNaN());
        p.setX(p.getX() - origin.getX());
        p.setY(p.getY() - origin.getY());
        p.setX(p.getX() * 0.75f);
        p.setY(p.getY() * 0.75f);
        // With no polyline set, no point counts as above it, and transparencyAt returns 0.
        return (polyline != null && polyline.isAbovePolyline(p)) ? 1f : 0f;
    }

    public final void setSoftness(float value) {
        if (softness == value) {
            return;
        }
        softness = value;
    }

    /**
     * Dispatches sizeChangedEvent only when either dimension changes.
     */
    public final void setSize(float x, float y) {
        if (MathUtil.isEqual(this.width, x) && MathUtil.isEqual(this.height, y)) {
            return;
        }
        this.width = x;
        this.height = y;
        this.sizeChangedEvent.dispatch((Event) null);
    }

    /**
     * Ratios act as angles in radians: tilt = sin(ratio) * pan range, so xRatio π/6 with range x
     * 40 gives 20. The first call always relocates the tree; later calls relocate only when the
     * tilt changes.
     */
    public final void setTilt(float xRatio, float yRatio) {
        float tiltX = (float) (Math.sin((double) xRatio) * (double) this.panRange.getX());
        float tiltY = (float) (Math.sin((double) yRatio) * (double) this.panRange.getY());
        Point tiltOffset = this.tiltOffset;
        if (tiltOffset == null) {
            tiltOffset = new Point(0.0f, 0.0f);
            this.tiltOffset = tiltOffset;
        } else if (tiltOffset.getX() == tiltX && tiltOffset.getY() == tiltY) {
            return;
        }

        tiltOffset.setX(tiltX);
        tiltOffset.setY(tiltY);
        this.relocateTree(this);
    }

    /**
     * A changed range invalidates the landscape, because the scale limits and clamping in layout
     * depend on it.
     */
    public final void setPanRange(float x, float y) {
        if (this.panRange.getX() == x && this.panRange.getY() == y) {
            return;
        }

        this.panRange.setX(x);
        this.panRange.setY(y);
        this.getLandscape().invalidate();
    }

    public final void setParallaxBase(float value) {
        if (softnessBase == value) {
            return;
        }
        softnessBase = value;
    }

    public final float getVectorScale() {
        return getViewScale();
    }
}
