/*
 * Drives a GL surface: onSurfaceCreated makes a render target and, once, a root stage, and the
 * first onSurfaceChanged after it invalidates textures, rebuilds the sprite batch, sets the
 * projection and dispatches created. Each onDrawFrame either only dispatches frameSignal while
 * dirty, or runs pendingTasks, draws the root stage through drawStage, runs queuedTasks and fires
 * frameEvent. A ticker whose tick sets dirty keeps being restarted while animating. drawStage also
 * sleeps to hold the frame rate and counts frames per second. Textures are loaded and rebound
 * through the TextureManager, which dispose releases together with the batch, stage and render
 * target.
 */
package app.render.gl;

import rs.lib.mp.color.VectorUtils;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rs.lib.gl.RenderThread;
import rs.lib.mp.Debug;
import rs.lib.mp.ErrorReporter;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.display.GeometryUtil;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.SignalHolder;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.time.Timer;
import app.render.target.RenderTarget;
import app.render.sound.EffectSource;
import app.render.sound.SnortEffect;

/** 
 Renders a stage on a GL surface, owns its textures and keeps the frame rate.
*/
public abstract class SceneRenderer extends SignalHolder implements GLSurfaceView.Renderer {

	/**
	 * Being false, it keeps the sound block in onDrawFrame from running.
	 */
	private static final Boolean DEBUG_SNORT = false;

	private int viewWidth;
	private int viewHeight;

	/**
	 * Set by onSurfaceCreated and cleared by the first onSurfaceChanged after it, which does the
	 * one-time GL setup.
	 */
	private boolean needsSurfaceInit = true;

    private Timer ticker;

    protected abstract RenderTarget createRenderTarget();

    /** Asks for a frame to be drawn. */
    public abstract void requestRender();

    /**
     * Added to the ticker in the constructor and removed in dispose; each tick marks the renderer
     * dirty.
     */
    private EventListener<Event> dirtyListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            dirty = true;
        }
    };
	public String name;
	public Signal createdSignal = new Signal<>();
    public Signal frameSignal = new Signal<>();
    public Signal frameEvent = new Signal<>();
	public Stage rootStage;
    /**
     * pendingTasks run on the render thread before the stage is drawn and queuedTasks after it;
     * onDrawFrame empties both.
     */
    public ArrayList<Runnable> pendingTasks = new ArrayList();
    public ArrayList<Runnable> queuedTasks = new ArrayList();
	public float[] matrix = null;
    public Rectangle mask = null;

	public boolean animating = false;
    public boolean dirty = false;

    private boolean disposed = false;
    private boolean paused;
	public boolean enabled = true;

	private TextureManager textureManager;
	private SpriteBatch batch;
	private final float[] viewMatrix = GeometryUtil.Companion.createMatrix();
    private RenderTarget renderTarget;
	private final Vector<Integer> registeredHashes = new Vector<Integer>();
    private int frameRate;

	private EffectSource snortSource;
	private SnortEffect snortEffect;


	public SceneRenderer(String name) {
		this.name = name;
		this.textureManager = new TextureManager(this);
		this.ticker = new Timer(2000L, 1);
		this.ticker.getOnTick().add(this.dirtyListener);
		this.setFrameRate(50);
	}
	
	private SpriteBatch getBatch()
	{
		// Created lazily here; onSurfaceChanged releases and replaces it on each new surface.
		if(this.batch == null) this.batch = new SpriteBatch(this);
		return this.batch;
	}

    public Texture getDefaultTexture()
    {
        return this.textureManager.createEmptyTexture();
    }

	public TextureManager getTextureManager()
	{
		return  this.textureManager;
	}

	public Texture loadTexture(String path, boolean reload)
	{
		if(this.textureManager == null)
		{
			// The manager is null only after dispose, which the message reports.
			throw new RuntimeException("PixiRenderer.myTextureManager is null, myIsDisposed=" + this.disposed);
        }
		Texture texture = this.textureManager.createTexture(path, reload);
		return texture;
	}

	public Texture loadTextureFromContext(Context context, int id, int channelCount)
		{
		if(this.textureManager == null)
		{
			throw new RuntimeException("PixiRenderer.myTextureManager is null, myIsDisposed=" + this.disposed);
        }
		Texture texture = this.textureManager.createResourceTexture(context, id, channelCount);
		return texture;
		}

	public boolean addTexture(Texture baseTexture, int channelCount)
	{
		return this.textureManager.bindTexture(baseTexture, channelCount);
	}

    public RenderTarget getRenderTarget()
    {
        return this.renderTarget;
    }

	public int getWidth()
{
		return this.viewWidth;
	}

	public int getHeight()
{
		return this.viewHeight;
	}

    public void setSize(int width, int height)
    {
        if(this.viewWidth == width && this.viewHeight == height) return;
        this.viewWidth = width;
        this.viewHeight = height;
        float[] matrix = this.viewMatrix;
        // Maps pixels to clip space as x' = 2x/width - 1 and y' = 1 - 2y/height: with width 800,
        // x=0 goes to -1 and x=800 to 1, and y grows downward. Only these four entries are
        // written; the rest keep what createMatrix set.
        matrix[0] = 2.0F/width;
        matrix[5] = -2.0F/height;
        matrix[12] = -1.0F;
        matrix[13] = 1.0F;
    }

	public boolean isRegistered(TransformedObject object)
	{
		// Membership is by hashCode, so distinct objects with equal hashes count as one,
		// registering twice adds two entries, and unregister removes just one of them.
		return this.registeredHashes.contains(object.hashCode());
	}

    public void register(TransformedObject object)
	{
		this.registeredHashes.add(object.hashCode());
		object.updateBounds();
	}

    public void unregister(TransformedObject object)
	{
		this.registeredHashes.removeElement(object.hashCode());
	}

	public void drawItem(DisplayObject item)
	{
		SpriteBatch batch = this.getBatch();
		batch.drawNode(item);
		batch.flush();
	}

    public void drawStage(Stage stage)
    {
        // Textures freed since the last frame are deleted before the stage is updated and drawn.
        this.textureManager.deleteFreeTextures();
        stage.update();
        GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
        this.getBatch().draw(stage, this.viewMatrix);
        long now = System.currentTimeMillis();
        if(this.lastFrameTime == 0L)
        {
            this.lastFrameTime = now;
        } else
        {
           // sleep to hold the frame rate, then count frames per second
           long interval = now - this.lastFrameTime;
           // A clock that moved backwards would give a negative interval; it is counted as zero.
           if(interval < 0L) interval = 0L;
            if(interval < this.frameIntervalMs)
            {
               // At 50 fps the interval is 20 ms, so a frame done after 12 ms sleeps 8 ms. If the
               // sleep is interrupted, now and interval keep their pre-sleep values.
               long sleepTime = this.frameIntervalMs - interval;
                try
                {
                    Thread.sleep(sleepTime);
                    now = System.currentTimeMillis();
                    interval = now - this.lastFrameTime;
                } catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            this.lastFrameTime = now;
            this.frameTimeAccum = (int)((long)this.frameTimeAccum + interval);
            // fps takes the frames counted while at least 1000 ms of intervals built up; the
            // current frame is counted after the reset, so it opens the next second.
            if(this.frameTimeAccum >= 1000)
            {
                this.fps = this.frameCount;
                this.frameCount = 0;
                this.frameTimeAccum = 0;
            }

            this.frameCount++;
        }
        this.renderTarget.afterFrame();
    }

    private long lastFrameTime = 0L;
    private int frameTimeAccum = 0;
    private int frameCount = 0;
    private int fps = 0;
    private long frameIntervalMs;
    private long lastSnortTime = -1L;

	public void setAnimating(boolean animating)
    {
        // Clearing dirty lets the next frame draw again instead of only dispatching frameSignal.
        if(!animating) {
            this.dirty = false;
            this.ticker.stop();
        }
        this.animating = animating;
    }
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig egl)
    {
        // A new target is made for each surface, while the root stage survives across surfaces and
        // is created only once.
        this.renderTarget = this.createRenderTarget();
        this.renderTarget.setRenderer(this);
        if(this.rootStage == null)
        {
            this.rootStage = new Engine(this);
        }

        this.needsSurfaceInit = true;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
{
        if(this.needsSurfaceInit == true)
        {
            this.needsSurfaceInit = false;

            // first change after surface creation: reset textures and recreate the batch
            this.reset();

            if(this.batch != null) this.batch.release();
            this.batch = new SpriteBatch(this);

            this.setSize(width, height);
            // Listeners hear created after the renderer size is set but before the root stage is
            // resized.
            this.createdSignal.dispatch(new Event("created"));
            this.rootStage.setSize(width, height);
            return;
        }

        this.setSize(width, height);
        this.rootStage.setSize(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl)
{
        System.currentTimeMillis();

        RenderTarget renderTarget = this.getRenderTarget();
        // A blocked target skips the whole frame, tasks included.
        if(renderTarget.isBlocked()) return;

        // While animating and not dirty, a stopped ticker is reset and started again, so its tick
        // will set dirty once more.
        if(this.animating && (!this.dirty) && (!this.ticker.isRunning())) {
            this.ticker.reset();
            this.ticker.start();
        }
        this.ticker.isRunning();

        // A dirty frame only dispatches frameSignal and returns: nothing is drawn, no task runs,
        // and dirty is not cleared here.
        if(this.dirty)
        {
            if(DEBUG_SNORT && Debug.enabled) {
                long now = System.currentTimeMillis();
                // Plays at most once per second and needs setSnortSource to have been called
                // first.
                if(this.lastSnortTime == -1L || now - this.lastSnortTime > 1000L)
                {
                    this.lastSnortTime = now;
                    if(this.snortEffect == null) {
                        this.snortEffect = new SnortEffect(this.snortSource);
                    }

                    this.snortSource.setVolume(0.5F);
                    this.snortEffect.play("yolib/horse_snort-03");
                }
            }

            this.frameSignal.dispatch((Object)null);
            return;
        }

        if(this.pendingTasks.size() != 0){
            int i = 0;

            // n is taken before running, so tasks added meanwhile stay in the list for the next
            // frame; only the first n are removed.
            int n = this.pendingTasks.size();
            while(i < n) {
                Runnable task = this.pendingTasks.get(i);
                task.run();
                i++;
            }

            this.pendingTasks.subList(0, n).clear();
        }

		this.drawStage(this.rootStage);

        int i = 0;

        int n = this.queuedTasks.size();
        while(i < n) {
            Runnable task = this.queuedTasks.get(i);
            // A null entry is reported and skipped so the remaining tasks still run and the list
            // is still cleared.
            if(task == null) {
                ErrorReporter.report(new IllegalStateException("runnable is null, skipped"));
            } else {
                task.run();
            }

            i++;
        }

        this.queuedTasks.subList(0, n).clear();
        this.frameEvent.dispatch((Object)null);
        // The holder's own signal fires only when isEnabled holds.
        if(this.isEnabled()) this.getSignal().dispatch((Event)null);
	}

    public void setSnortSource(EffectSource source)
    {
        this.snortSource = source;
    }

	public void reset()
    {
        // All registrations are forgotten along with the invalidated textures, so objects must
        // register again to count as registered.
        this.textureManager.invalidateTextures();
        this.registeredHashes.clear();
	}

	public void dispose()
    {
        // After this the ticker and texture manager are null, so loadTexture and
        // loadTextureFromContext throw with disposed reported as true.
        this.disposed = true;
        this.ticker.getOnTick().remove(this.dirtyListener);
        this.ticker = null;
        if(this.rootStage != null)
    {
        this.rootStage.dispose();
            this.rootStage = null;
        }

        if(this.batch != null)
        {
            this.batch.release();
            this.batch = null;
        }

        this.textureManager.dispose();
        this.textureManager = null;
        if(this.renderTarget != null)
        {
            this.renderTarget.dispose();
            this.renderTarget = null;
        }
	}
	
	public int getDrawCount()
{
		return this.getBatch().getDrawCalls();
	}
	
	public int getBatchSize()
{
		return this.getBatch().getQuadCount();
	}
	
	public boolean isDisposed()
{
		return this.disposed;
	}
	
	@Override
	public boolean isEnabled()
{
		Thread renderThread = this.getRenderTarget().getThread();
		// True only when the render target runs on a RenderThread whose mode is 0.
		return renderThread instanceof RenderThread && ((RenderThread)renderThread).getMode() == 0;
	}

	public void pause()
{
		this.paused = true;
	}

	public boolean isPaused() {
		return this.paused;
	}

    public void resume()
    {
        this.paused = false;
    }

	public void reuploadTextures()
{
		ArrayList<Texture> textures = this.textureManager.getTexturesToReload();
		int j = 0;

		int n = textures.size();
		while(j < n) {
			Texture entry = textures.get(j);
			// Every texture to reload must be unbound (id -1); any other id throws.
			if(entry.getTextureId() != -1) {
				throw new RuntimeException("baseTexture.glTextureName != -1");
			}

			// On a true result both j and n drop by one, so index j is read again over one fewer
			// element, as if the bound entry left the list.
			if(this.addTexture(entry, entry.getMinFilter())) {
				--n;
				--j;
			}

			++j;
		}

	}

	public int getFps()
{
		return this.fps;
	}

	public void setFrameRate(int fps)
{
        if(this.frameRate == fps) return;
        this.frameRate = fps;
        // Truncated to whole milliseconds: 50 gives 20 and 60 gives 16.
        this.frameIntervalMs = (long)(1000.0F/(float)fps);
	}

	public double getScale()
{
		return this.textureManager.totalMegabytes;
	}

	private final float[] tempMatrix = VectorUtils.create();

	/** A scratch colour transform for the render thread, overwritten by every user. */
	public float[] getTempMatrix() {
		return tempMatrix;
	}

	/**
	 * Set on the live wallpaper's renderer; its landscape shows no start-up pan.
	 */
	public boolean wallpaperMode;

	public boolean isWallpaperMode() {
		return wallpaperMode;
	}

	/** The thread the scene runs on: the render target's. */
	public rs.lib.mp.thread.ThreadController getThreadController() {
		return this.renderTarget;
	}
}
