/*
 * Shows a landscape photo as a land layer: a PhotoLoadTask loads the photo, depth and parallax
 * textures, and its finish callback builds a PhotoSprite inside a content container rotated by the
 * landscape's rotation. The task comes either from createPreloadTask, wrapped in a 2000 timeout,
 * or from doAttach, and content goes into the container only while the layer is attached;
 * otherwise doAttach adds it later. When the stage model is not ready, the photo fades in through
 * the color transform under an overcast stub. Recreating the renderer restarts the load, or marks
 * needsRestart until the next attach. Scale, rotation and offset overrides are pushed to the
 * sprite whenever they change.
 */
package yo.lib.gl.stage.landscape.photo;

import android.graphics.Bitmap;

import engine.core.Log2;
import app.render.gl.SceneRenderer;
import app.render.gl.Texture;
import app.core.task.TimeoutTask;

import app.core.time.StageChanges;

import rs.lib.mp.ErrorReporter;
import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.TaskEvent;
import rs.lib.mp.time.Timer;

import yo.lib.gl.stage.landscape.DepthMap;
import yo.lib.gl.stage.landscape.LandLayer;
import yo.lib.gl.stage.landscape.LandscapeHolder;
import yo.lib.gl.stage.landscape.LandscapeProperties;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.OvercastTintController;
import yo.lib.gl.stage.landscape.ParallaxMap;

public class PhotoLandscape extends LandLayer {
    private Timer fadeTimer;
    /**
     * Color matrix reused by updateColorTransform; it is reloaded from content before each change.
     */
    private float[] colorMatrix = VectorUtils.INSTANCE.create();
    private Point landscapeShift = new Point();
    private boolean isPhotoEnabled;
    private Texture mainTexture;
    private Texture secondaryTexture;
    private Texture tertiaryTexture;
    private OvercastTintController landscapeStub;
    /**
     * Fade-in amount from 0 to 1 passed with the light color; 1 means fully shown.
     */
    private float fadeProgress = 1;
    private Point centerOffset = new Point();
    /**
     * -1 means no override, so computeRotation falls back to the parallax map's quality.
     */
    private int rotationOverride = -1;
    /**
     * NaN means no override, so computeScale falls back to the parallax map's focus.
     */
    private float scaleOverride = Float.NaN;
    /**
     * When non-null, replaces the parallax map's radius in applyPhotoOffset; set only through
     * setUserOffset, which copies the coordinates.
     */
    private Point userOffset = null;
    private DisplayObject content;
    /**
     * Set when the renderer is recreated while detached, so doAttach restarts the load instead of
     * reusing old textures.
     */
    private boolean needsRestart = false;
    private PhotoSprite landscapeSprite;
    private PhotoLoadTask photoLoadTask;
    private Bitmap bitmap;

    private EventListener restartListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            // New renderer-side textures are loaded at once when attached; otherwise the reload
            // waits for doAttach.
            if (PhotoLandscape.this.attached) {
                restartPhotoTask();
            } else {
                PhotoLandscape.this.needsRestart = true;
            }
        }
    };

    public PhotoLandscape(String id) {
        super(id);
    }

    private PhotoLoadTask createPhotoTask() {
        PhotoLandscapeView landscapeView = (PhotoLandscapeView) getView();
        PhotoLoadTask task = new PhotoLoadTask(landscapeView);
        // Background tasks the load starts are forwarded to the landscape through startListener;
        // the finish callback installs the loaded textures.
        task.onStartSignal.add(this.startListener);
        task.onFinishCallback = this.loadFinishListener;
        return task;
    }

    private void removeLandscapeStub() {
        if (this.landscapeStub == null) throw new IllegalStateException("myLandscapeStub is null");
        this.landscapeStub.dispose();
        this.landscapeStub = null;
    }

    /**
     * Requires content to be non-null; every caller checks this first. The fade timer and stub go
     * first, then the content is detached and disposed, then the textures and bitmap are freed.
     */
    private void releaseResources() {
        if (this.content == null) throw new IllegalStateException("myContent is null");

        if (this.fadeTimer != null) {
            this.fadeTimer.stop();
            this.fadeTimer.getTickSignal().remove(this.fadeListener);
            this.fadeTimer = null;
        }

        if (this.landscapeStub != null) {
            removeLandscapeStub();
        }

        DisplayObjectContainer parent = this.content.parent;
        if (parent != null) {
            parent.removeChild(this.content);
        }
        this.content.dispose();
        this.content = null;
        if (this.mainTexture != null) {
            this.mainTexture.dispose();
            this.mainTexture = null;
        }

        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }

        if (this.secondaryTexture != null) {
            this.secondaryTexture.dispose();
            this.secondaryTexture = null;
        }

        if (this.tertiaryTexture != null) {
            this.tertiaryTexture.dispose();
            this.tertiaryTexture = null;
        }
    }

    private EventListener fadeListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            // With the 16 ms timer each tick adds 16/600, about 0.027, so the fade passes 1 after
            // 38 ticks, about 600 ms.
            PhotoLandscape.this.fadeProgress += PhotoLandscape.this.fadeTimer.getDelay() / 600.0F;
            // At the end the progress is clamped to 1, the timer is stopped and dropped, and the
            // stub that covered the land during the fade is disposed.
            if (PhotoLandscape.this.fadeProgress > 1) {
                PhotoLandscape.this.fadeProgress = 1;
                PhotoLandscape.this.fadeTimer.stop();
                PhotoLandscape.this.fadeTimer.getTickSignal().remove(this);
                PhotoLandscape.this.fadeTimer = null;
                if (PhotoLandscape.this.landscapeStub != null) {
                    PhotoLandscape.this.landscapeStub.dispose();
                    PhotoLandscape.this.landscapeStub = null;
                }
            }
            PhotoLandscape.this.updateColorTransform();
        }
    };

    private EventListener startListener = e -> {
        AsyncTask bgTask = ((TaskEvent) e).getTask();
        // Registers each started background task with the landscape so its content loading
        // includes the photo load.
        this.landscape.addContentTask(bgTask);
    };

    private AsyncTask.FinishCallback loadFinishListener = new AsyncTask.FinishCallback() {
        @Override
        public void onFinish(TaskEvent e) {
            if (photoLoadTask == null) {
                Log2.error("myPhotoLoadTask is null, id=" + PhotoLandscape.this.getLandscape().landscapeInfo.getLandscapeId());
            }
            // clean
            PhotoLoadTask task = photoLoadTask;
            task.onStartSignal.remove(startListener);
            task.onFinishCallback = null;
            photoLoadTask = null;
            if (!task.isSuccess()) return;
            if (PhotoLandscape.this.isDisposed) {
                ErrorReporter.setValue("attached", PhotoLandscape.this.attached);
                ErrorReporter.setValue("cancelled", task.isCancelled());
                ErrorReporter.report(new IllegalStateException("PhotoLand is already disposed"));
                return;
            }
            PhotoLandscape self = PhotoLandscape.this;
            self.mainTexture = task.getPhotoTexture();
            self.bitmap = task.getBitmap();
            self.secondaryTexture = task.getDepthTexture();
            self.tertiaryTexture = task.getParallaxTexture();
            // The sprite takes the main, secondary and tertiary textures with the depth map; the
            // quality and focus values come from computeRotation and computeScale, so any override
            // already set applies.
            DepthMap depthMap = PhotoLandscape.this.getView().getInfo().getInfo().getDepthMap();

            PhotoSprite landscapeSprite = new PhotoSprite(PhotoLandscape.this.getYostage().getContext(), PhotoLandscape.this.getStageModel(), depthMap, PhotoLandscape.this.mainTexture, PhotoLandscape.this.secondaryTexture, PhotoLandscape.this.tertiaryTexture);
            PhotoLandscape.this.landscapeSprite = landscapeSprite;
            int quality = PhotoLandscape.this.computeRotation();
            PhotoLandscape.this.landscapeSprite.setQuality(quality);
            float focus = PhotoLandscape.this.computeScale();
            PhotoLandscape.this.landscapeSprite.setFocus(focus);
            self.applyCenterOffset();
            DisplayObjectContainer content = new DisplayObjectContainer();
            content.name = "land.content";
            PhotoLandscape.this.content = content;
            content.addChild(landscapeSprite);

            LandscapeHolder holder = PhotoLandscape.this.getView().getInfo();
            LandscapeProperties info = holder.getInfo();
            int baseRotation = info.getRotation();
            // Only multiples of 90 are accepted, and the chain below handles 0 through 360; any
            // other multiple such as 450 reaches the final throw.
            if (baseRotation % 90 != 0) {
                throw new RuntimeException("Rotation must be a multiple of 90, rotation=" + baseRotation);
            }

            if (baseRotation == 0) {
                PhotoLandscape.this.landscapeShift.setX(0);
                PhotoLandscape.this.landscapeShift.setY(0);
            } else if (baseRotation == 90) {
                // Example: with a 90 degree rotation and a 2000 by 1500 texture the shift is
                // (1500, 0); at 180 it is (2000, 1500), and at 270 it is (0, 2000), the larger
                // side.
                PhotoLandscape.this.landscapeShift.setX((float) PhotoLandscape.this.mainTexture.getTextureHeight());
                PhotoLandscape.this.landscapeShift.setY(0);
            } else if (baseRotation == 180) {
                PhotoLandscape.this.landscapeShift.setX((float) PhotoLandscape.this.mainTexture.getTextureWidth());
                PhotoLandscape.this.landscapeShift.setY((float) PhotoLandscape.this.mainTexture.getTextureHeight());
            } else if (baseRotation == 270) {
                PhotoLandscape.this.landscapeShift.setX(0);
                PhotoLandscape.this.landscapeShift.setY((float) Math.max(PhotoLandscape.this.mainTexture.getTextureWidth(), PhotoLandscape.this.mainTexture.getTextureHeight()));
            } else if (baseRotation == 360) {
                PhotoLandscape.this.landscapeShift.setX(0);
                PhotoLandscape.this.landscapeShift.setY(0);
            } else {
                throw new RuntimeException("Unexpected rotation value=" + baseRotation);
            }

            // Degrees become radians for the container, so 90 gives about 1.571.
            PhotoLandscape.this.content.setRotation((float) (baseRotation * Math.PI / 180.0));

            PhotoLandscape.this.setSize(PhotoLandscape.this.mainTexture.getTextureWidth(), PhotoLandscape.this.mainTexture.getTextureHeight());
            // The horizon level from the properties is scaled by the same factor as the loaded
            // photo. Example: a scale of 0.5 and a horizon of 1200 give 600. A missing level of -1
            // stays -1.
            int horizonLevel = info.getHorizonLevel() == -1 ? -1 : (int) (task.scale * (float) info.getHorizonLevel());
            PhotoLandscape.this.setHorizonLevel(horizonLevel);

            LandscapeView landView = PhotoLandscape.this.getView();
            landView.setScale(task.scale);
            // Panning is allowed only for landscapes whose properties want sky, and auto pan is
            // always switched on.
            landView.setPanEnabled(info.isWantSky());
            landView.setAutoPan(true);

            // When detached, the content is kept but not shown; doAttach adds it and sets its
            // color later.
            if (!PhotoLandscape.this.attached) return;
            PhotoLandscape.this.getContainer().addChild(PhotoLandscape.this.content);

            PhotoLandscape.this.landscape.invalidate();
            PhotoLandscape.this.getYostage().invalidate();
            PhotoLandscape.this.startFade();
        }
    };


    private void restartPhotoTask() {
        // Drops any shown content and cancels a load still in progress before starting a new task,
        // so only one load is ever tracked in photoLoadTask.
        if (this.content != null) {
            releaseResources();
        }
        if (this.photoLoadTask != null) {
            this.photoLoadTask.cancel();
        }
        this.photoLoadTask = createPhotoTask();
        this.photoLoadTask.start();
    }

    private void applyScale() {
        if (this.landscapeSprite == null) return;
        float value = computeScale();
        // A NaN focus becomes 0 before reaching the sprite.
        if (Float.isNaN(value)) value = 0;
        this.landscapeSprite.setFocus(value);
    }

    private void applyCenterOffset() {
        this.applyPhotoOffset(this.centerOffset);
        LandscapeView landView = this.getView();
        landView.setPanRange(this.centerOffset.getX(), this.centerOffset.getY());
        this.updateParallax();
    }

    private float computeScale() {
        float scale = 0.0F;
        ParallaxMap parallaxMap = this.getLandscapeInfo();
        if (parallaxMap != null) scale = parallaxMap.getFocus();
        // The override wins unless it is NaN; without a parallax map the fallback is 0.
        return Float.isNaN(this.scaleOverride) ? scale : this.scaleOverride;
    }

    private int computeRotation() {
        int quality = -1;
        ParallaxMap parallaxMap = this.getLandscapeInfo();
        if (parallaxMap != null) quality = parallaxMap.getQuality();
        // The override wins unless it is -1; without a parallax map the fallback is -1.
        return this.rotationOverride != -1 ? this.rotationOverride : quality;
    }

    private ParallaxMap getLandscapeInfo() {
        return this.getView().getInfo().getInfo().getParallaxMap();
    }

    private void updateColorTransform() {
        if (this.content == null) return;
        // At night the color is white, so only the fade progress changes the photo; otherwise the
        // stage light color tints it.
        boolean isAddive = this.getView().getInfo().isNight();
        int lightColor = this.getStageModel().light.getLightColor();
        int color = !isAddive ? lightColor : 0xffffff;
        this.colorMatrix = this.content.getColorTransform();
        VectorUtils.setColor(this.colorMatrix, color, this.fadeProgress);
        this.content.setColorTransform(this.colorMatrix);
    }

    private void applyRotation() {
        if (this.landscapeSprite == null) return;
        int quality = this.computeRotation();
        this.landscapeSprite.setQuality(quality);
    }

    /**
     * Invoked after main texture is loaded.
     */
    public void startFade() {
        // When the stage model is already ready, the photo is shown at full strength at once and
        // any stub is removed.
        boolean weatherReady = this.getYostage().getModelRoot().isReady();
        if (weatherReady) {
            if (this.landscapeStub != null) {
                DisplayObjectContainer stub = this.landscapeStub;
                stub.dispose();
                this.landscapeStub = null;
            }
            this.fadeProgress = 1;
            this.updateColorTransform();
        } else {
            this.fadeProgress = 0;
            this.updateColorTransform();
            // Otherwise the fade starts at 0 and fadeListener raises it on each 16 ms tick.
            this.fadeTimer = new Timer(16L);
            this.fadeTimer.getTickSignal().add(this.fadeListener);
            this.fadeTimer.start();
            // the stub covers the land while the photo fades in
            this.landscapeStub = new OvercastTintController(this.getView());
            float y = this.getTop();
            float overcastDelta = 1 * this.getViewScale();
            // The stub spans the layer's width and its height from top to bottom, and is raised by
            // one unit of view scale above the top.
            this.landscapeStub.setY(y - overcastDelta);
            y = this.getWidth();
            this.landscapeStub.setWidth(y);
            y = this.getBottom() - this.getTop();
            this.landscapeStub.setHeight(y);
            // Index 0 places the stub behind all other children of the container.
            this.getContainer().addChildAt(landscapeStub, 0);
        }
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public PhotoSprite getLandscapeSprite() {
        return this.landscapeSprite;
    }

    public boolean hasTertiaryTexture() {
        return this.tertiaryTexture != null;
    }

    protected void updateParallax() {
        // Content is only set after the sprite is built, so a non-null content means
        // landscapeSprite is also set.
        if (this.content == null) return;

        LandscapeView view = this.getView();
        Point panRange = view.getPanRange();
        // Offset and extent follow the view only when panning and the photo are both enabled;
        // otherwise both are reset to zero.
        boolean alignedByShift = view.isPanEnabled() && this.isPhotoEnabled;
        if (alignedByShift) {
            float parallaxFactor;
            float scale = this.getViewScale();
            Point tiltOffset = view.getTiltOffset();
            parallaxFactor = view.getParallaxFactor(this.zMeters);
            float offsetX = 0;
            float offsetY = 0;
            if (tiltOffset != null) {
                // The tilt is scaled by view scale and the parallax factor for this layer's depth,
                // with y negated. Example: tilt (10, 4), scale 2 and factor 0.5 give an offset of
                // (10, -4).
                offsetX = tiltOffset.getX() * scale * parallaxFactor;
                offsetY = -tiltOffset.getY() * scale * parallaxFactor;
            }
            this.landscapeSprite.setOffset(offsetX, offsetY);
            float extentX = panRange.getX() * scale * parallaxFactor;
            float extentY = panRange.getY() * scale * parallaxFactor;
            this.landscapeSprite.setExtent(extentX, extentY);
        } else {
            this.landscapeSprite.setExtent(0, 0);
            this.landscapeSprite.setOffset(0, 0);
        }
    }

    @Override
    protected void doInit() {
        SceneRenderer renderer = this.getYostage().getContext();
        // Listens for renderer recreation so textures are loaded again for the new renderer.
        renderer.createdSignal.add(this.restartListener);
    }

    public void setPhotoEnabled(boolean isEnabled) {
        // Setting the same value does nothing; a change refreshes the parallax offset and extent.
        if (this.isPhotoEnabled == isEnabled) return;
        this.isPhotoEnabled = isEnabled;
        this.updateParallax();
    }

    @Override
    public void setZ(float d) {
        super.setZ(d);
    }

    public void setScaleOverride(float value) {
        if (this.scaleOverride == value) return;
        this.scaleOverride = value;
        this.applyScale();
    }

    @Override
    protected void doAttach() {
        super.doAttach();
        boolean debug = rs.lib.mp.Debug.isDebug;
        // A pending restart takes priority over reusing content; a new load starts only when there
        // is no content and no load in progress.
        if (this.needsRestart) {
            this.needsRestart = false;
            this.restartPhotoTask();
        } else if (this.content != null) {
            this.getContainer().addChild(this.content);
            this.updateColorTransform();
        } else if (this.photoLoadTask == null) {
            this.photoLoadTask = this.createPhotoTask();
            this.photoLoadTask.start();
        }
    }

    @Override
    protected AsyncTask createPreloadTask() {
        CompositeTask task = new CompositeTask();
        task.setName("PhotoLand.preloadTask");

        // Requires the manifest to be loaded first; the load task is stored in photoLoadTask so
        // doAttach does not start a second one.
        PhotoLandscape2 landscape = (PhotoLandscape2) this.landscape;
        boolean isReady = landscape.isLoaded();
        if (!isReady) {
            throw new IllegalStateException("Manifest is not loaded yet");
        }
        this.photoLoadTask = this.createPhotoTask();
        task.add(this.photoLoadTask);
        return new TimeoutTask(2000, task);
    }

    protected void doCancelPreload() {
        // Cancelling also clears photoLoadTask so a later attach can start a fresh load.
        if (this.photoLoadTask != null) {
            this.photoLoadTask.cancel();
            this.photoLoadTask = null;
        }
    }

    @Override
    protected void doDispose() {
        SceneRenderer renderer = this.getYostage().getContext();
        // Removes the renderer listener only if it was added, then frees any shown content.
        if (renderer.createdSignal.has(this.restartListener)) {
            renderer.createdSignal.remove(this.restartListener);
        }
        if (this.content != null) {
            this.releaseResources();
        }
    }

    @Override
    protected void doDetach() {
        super.doDetach();
    }

    private void applyPhotoOffset(Point offset) {
        // Does nothing until the sprite and main texture exist; the finish callback calls it again
        // through applyCenterOffset once they do.
        if (this.landscapeSprite == null || this.mainTexture == null) return;

        float landHeight = this.getViewScale();
        float landDepth = this.mainTexture.getTextureWidth();
        // Example: a texture width of 2000 and a view scale of 2 give 2000 / 2 * 0.05 = 50, so a
        // radius of (0.2, 0.1) becomes an offset of (10, 5).
        float shiftInMeters = landDepth / landHeight * 0.05F;
        float dx = 0;
        float dy = 0;

        ParallaxMap parallaxMap = this.getLandscapeInfo();
        if (parallaxMap != null) {
            Point depthRadius = parallaxMap.getRadius();
            dx = depthRadius.getX() * shiftInMeters;
            dy = depthRadius.getY() * shiftInMeters;
        }

        // A user offset replaces the parallax map's radius entirely instead of adding to it.
        if (this.userOffset != null) {
            dx = this.userOffset.getX() * shiftInMeters;
            dy = this.userOffset.getY() * shiftInMeters;
        }

        offset.setX(dx);
        offset.setY(dy);
    }

    public void setRotationOverride(int rotation) {
        // Setting the same value does nothing; a change pushes the new quality to the sprite.
        if (this.rotationOverride == rotation) return;
        this.rotationOverride = rotation;
        this.applyRotation();
    }

    @Override
    protected void onUpdate(StageChanges event) {
        // Only light changes and full updates change the tint; other stage changes are ignored.
        if (event.all || event.light) {
            this.updateColorTransform();
        }
    }

    public void setUserOffset(Point d) {
        // Null clears the override and returns to the parallax map's radius; in every case the
        // center offset, the view's pan range and the parallax are recomputed.
        if (d == null) {
            this.userOffset = null;
        } else {
            if (this.userOffset == null) {
                this.userOffset = new Point();
            }
            this.userOffset.setX(d.getX());
            this.userOffset.setY(d.getY());
        }
        this.applyCenterOffset();
    }
}
