/*
 * Owns the GL texture objects of one SceneRenderer. It keeps the registered textures, the queue of
 * textures still waiting for upload, ids waiting for deletion, a shared framebuffer and a running
 * memory total. registerTexture2 adds a texture and queues it, and bindTexture uploads it on its
 * first bind, then removes it from the queue and counts its size. unregisterTexture moves the GL
 * id to freeTextureIds, and deleteFreeTextures later deletes those ids with GL calls.
 * invalidateTextures resets every id and starts a CompositeTask of the textures' owners to load
 * them again.
 */
package app.render.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.ArrayList;
import java.util.Vector;

import engine.core.Log2;
import app.render.bitmap.BitmapData;
import app.render.bitmap.BitmapManager;
import rs.lib.mp.event.Signal;
import rs.lib.mp.ErrorReporter;
import rs.lib.mp.Debug;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.thread.ThreadController;

public class TextureManager {
    /**
     * Counts calls of {@link #deleteFreeTextures()}, BitmapManager stats are logged on every 200th call
     */
    private static int bitmapLogCounter;

    public TextureManager(SceneRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Makes uploadSubImage report at most one GL error for each manager.
     */
    private boolean errorReported = false;

    public final Signal reloadSignal = new Signal();

    /**
     * Approximate GPU memory in megabytes taken by the uploaded textures
     */
    public double totalMegabytes = 0.0;

    /**
     * GL ids of unregistered textures; they are deleted in deleteFreeTextures rather than at
     * unregistration.
     */
    private Vector<Integer> freeTextureIds;
    private ArrayList<Texture> textures;
    /**
     * Textures registered or invalidated that have not been uploaded yet; bindTexture removes each
     * texture as it uploads it.
     */
    private ArrayList<Texture> texturesToReload;
    private CompositeTask reloadTask;
    /**
     * -1 while no framebuffer exists; getFramebuffer creates one on demand.
     */
    private int framebufferId;
    private SceneRenderer renderer;

    {
        freeTextureIds = new Vector<>();
        textures = new ArrayList<>();
        texturesToReload = new ArrayList<>();
        reloadTask = null;
        framebufferId = -1;
    }

    public void dispose() {
        Log2.log("TextureManager.dispose(), name=" + (renderer.name));
        // Deletes the framebuffer and drops every list and the renderer; afterwards
        // unregisterTexture returns early because the renderer is null.
        if (framebufferId != -1) {
            int[] tmpArray = {framebufferId};
            GLES20.glDeleteFramebuffers(tmpArray.length, tmpArray, 0);
            framebufferId = -1;
        }
        freeTextureIds.clear();
        freeTextureIds = null;
        textures.clear();
        textures = null;
        texturesToReload.clear();
        texturesToReload = null;
        renderer = null;
        reloadTask = null;
    }


    protected void unregisterTexture(Texture texture) {
        SceneRenderer renderer_ = renderer;
        // Without a renderer or render target nothing is removed and no id is freed.
        if (renderer_ == null) return;
        ThreadController target = renderer_.getRenderTarget();
        if (target == null) return;
        // Must run on the render target's thread.
        target.checkThread();
        int textureId = texture.getTextureId();
        if (textureId != -1) {
            // The id is only queued here; the GL object stays alive until deleteFreeTextures runs.
            freeTextureIds.add(textureId);
            // In integer arithmetic a 1024x1024 texture gives 1024*1024*4/1000/1000 = 4.
            double megabytes = texture.getTextureWidth() * texture.getTextureHeight() * 4 / 1000 / 1000;
            totalMegabytes -= megabytes;
            if (Debug.verbose) {
                String path = texture.getPath();
                if (path == null) {
                    path = texture.getSourceName();
                }
                Log2.log("Unregister texture, " + texture.getTextureWidth() + "x" + texture.getTextureHeight() + ", mb=" + megabytes + ", name=" + (path) + ", " + "renderer.name=" + (renderer.name));
            }
        }
        else if (Debug.verbose) {
            Log2.log("Unregister texture, texture was not bind, path=" + texture.getPath() + ", skipped, " + "name=" + (renderer.name));
        }
        this.textures.remove(texture);
        int indexOfReload = this.texturesToReload.indexOf(texture);
        if (indexOfReload != -1) {
            this.texturesToReload.remove(texture);
        }
    }

    public CompositeTask getReloadTask() {
        return reloadTask;
    }

    /**
     * Returns the internal list itself, so changes made by callers change the registration.
     */
    public ArrayList<Texture> getTextures() {
        return textures;
    }

    public ArrayList<Texture> getTexturesToReload() {
        return texturesToReload;
    }

    /**
     * Called when the GL textures are gone. It resets every id to -1 and queues all textures for
     * reload. The owner of each texture with a listener is added to a new CompositeTask. Old free ids
     * are dropped rather than deleted, and the framebuffer is recreated on demand.
     */
    protected void invalidateTextures() {
        if (Debug.verbose) {
            Log2.log("RELOAD TEXTURES, TextureManager.invalidateTextures(), myTextures.size()=" + this.textures.size() + ", name=" + (this.renderer.name));
        }
        // No GL storage remains, so the memory total restarts at 0 and grows again as bindTexture
        // uploads.
        this.totalMegabytes = 0.0;
        reloadTask = new CompositeTask();
        reloadTask.setName("TextureManager.ReloadTask");
        texturesToReload.clear();
        int l = textures.size();
        for (int i = 0; i < l; i++) {
            Texture texture = textures.get(i);
            // An id of -1 makes the next bindTexture upload the texture again from its buffer.
            texture.setTextureId(-1);
            texturesToReload.add(texture);
            TextureOwner.Owner listener = texture.getListener();
            if (listener != null) {
                TextureOwner textureOwner = listener.getOwner();
                // Textures without a listener are queued but get no owner task, so their buffers
                // must be refilled some other way.
                reloadTask.add(textureOwner, true);
            }
        }
        this.freeTextureIds.clear();
        int framebufferId_ = framebufferId;
        if (framebufferId_ != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebufferId_}, 0);
            this.framebufferId = -1;
        }
        // The signal is dispatched before the reload task starts.
        this.reloadSignal.dispatch((Object) null);
        this.reloadTask.start();
    }

    public int getFramebuffer() {
        if (this.framebufferId == -1) {
            int[] tmpArray = new int[1];
            GLES20.glGenFramebuffers(tmpArray.length, tmpArray, 0);
            // The id is cached, so every TextureTarget bound afterwards shares this one
            // framebuffer.
            int frameBufferId = tmpArray[0];
            this.framebufferId = frameBufferId;
        }
        return this.framebufferId;
    }

    /**
     * Issues GL calls, so it must run with the GL context current; each id is deleted with its own
     * call.
     */
    protected void deleteFreeTextures() {
        if ((Debug.enabled) && (Debug.stats) && (BitmapManager.getInstance() != null)) {
            if (bitmapLogCounter % 200 == 0) {
                Log2.log("BitmapManager...\n" + BitmapManager.getInstance().getStats());
            }

            bitmapLogCounter++;
        }

        if (freeTextureIds.isEmpty()) return;
        int lastIndex = freeTextureIds.size();
        for (int i = 0; i < lastIndex; i++) {
            GLES20.glDeleteTextures(1, new int[]{freeTextureIds.get(i)}, 0);
        }
        freeTextureIds.clear();
    }

    private void applyWrapMode(Texture baseTexture) {
        // Premultiplied textures repeat in both directions; all others clamp to the edge.
        if (baseTexture.isPremultiplied()) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        }
        else {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
    }

    protected Texture createEmptyTexture() {
        return new Texture(this);
    }

    protected Texture createTexture(String path, boolean relative) {
        return new Texture(this, path, relative);
    }

    protected Texture createResourceTexture(Context context, int resourceId, int targetTextureSize) {
        return new Texture(this, context, resourceId, targetTextureSize);
    }

    /**
     * This method loads new texture data(specified by a rectangular
     * block of pixels from bitmap param) into a part of the base texture.
     *
     * @param texture the texture to update
     * @param x       int => the x starting point of the sub texture area.
     * @param y       int => the y starting point of the sub texture area.
     * @param bitmap  Bitmap => The pixels to upload to sub texture area.
     */
    public void uploadSubImage(final Texture texture, final int x, final int y, final Bitmap bitmap) {
        // The texture must already be registered, otherwise this throws at once instead of failing
        // later in the queued work.
        if (!textures.contains(texture)) {
            throw new RuntimeException("TextureManager.texSubImage2D(), texture is missing in myTextures, path=" + texture.getPath());
        }
        // The upload is queued on the renderer's pendingTasks instead of running here. The queued
        // work binds the texture, which uploads it first if it has no id, then writes the bitmap
        // at (x, y).
        renderer.pendingTasks.add((Runnable) () -> {
            bindTexture(texture, texture.getMinFilter());
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, x, y, bitmap, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
            if (Debug.enabled) {
                Log2.debug("glTexSubImage2D, x=" + x + ", y=" + y + ", bitmap.width=" + bitmap.getWidth() + ", bitmap.height=" + bitmap.getHeight()
                        + ", baseTexture.width=" + (texture).getTextureWidth() + ", baseTexture.height=" + (texture).getTextureHeight());
                // Errors are checked only when Debug.enabled is set.
                int error = GLES20.glGetError();
                if ((error != 0) && (!errorReported)) {
                    ErrorReporter.report(new IllegalStateException("glTexSubImage2D, GLES20 error=" + error));
                    errorReported = true;
                }
            }
        });

    }

    /**
     * Uploads the texture to GL when it has no texture id yet, then binds it and applies the wrap and
     * filter parameters. Returns false when the texture has no buffer to upload.
     *
     * @param texture
     */
    protected boolean bindTexture(Texture texture, int filter) {
        SceneRenderer render = this.renderer;
        ThreadController target = render.getRenderTarget();
        // A call from another thread is only logged; the upload still goes ahead.
        if (!target.isCurrentThread())
            Log2.error("TextureManager.bindTexture() is not expected to be called in main thread=" + Thread.currentThread());
        if (texture.getTextureId() == -1) {

            int w = texture.getTextureWidth();
            int h = texture.getTextureHeight();

            // A render target gets an id, the shared framebuffer, and empty RGBA storage of its
            // size; no buffer is needed.
            if (texture instanceof TextureTarget) {
                TextureTarget textureTarget = (TextureTarget) texture;
                int[] tmpArray1 = new int[1];
                textureTarget.framebuffer = getFramebuffer();
                GLES20.glGenTextures(tmpArray1.length, tmpArray1, 0);
                textureTarget.setTextureId(tmpArray1[0]);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureTarget.getTextureId());
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, textureTarget.getTextureWidth(),
                        textureTarget.getTextureHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            }
            else {
                BitmapData buffer = texture.getBuffer();
                // Without a buffer nothing is generated or bound, and the texture stays queued for
                // reload.
                if (buffer == null) return false;
                if (Debug.verbose)
                    Log2.log("bindBaseTexture(), path=" + texture.getPath() + ", texture.repeatMode=" + texture.isPremultiplied() + ", filtering=" + (filter) + ", name=" + (renderer.name));

                int[] tmpArray2 = new int[1];
                GLES20.glGenTextures(tmpArray2.length, tmpArray2, 0);
                int textureId = tmpArray2[0];
                texture.setTextureId(textureId);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureId());
                if (Debug.enabled) {
                    Log2.debug("glBindTexture(), texture width=" + texture.getTextureWidth() + ", height=" + texture.getTextureHeight());
                }
                int format;

                // With no max level the whole buffer is uploaded at w x h. Otherwise storage is
                // allocated at w x maxLevel rows, and the buffer's minLevel rows are written from
                // the top: maxLevel 512 and minLevel 300 give 512 allocated rows with pixels in
                // rows 0 to 299.
                if (texture.getMaxLevel() == -1) {
                    format = texture.getFormat();
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, w, h, 0, format,
                            GLES20.GL_UNSIGNED_BYTE, buffer.getPixels());
                }
                else {
                    int height = texture.getMaxLevel();
                    int originalHeight = texture.getMinLevel();
                    if (originalHeight != buffer.getHeight()) {
                        Log2.warning("height != originalHeight");
                    }
                    // A max level below the min level is reported and raised to the min level, so
                    // the sub-upload fits in the allocation.
                    if (height < originalHeight) {
                        ErrorReporter.setValue("height", h);
                        ErrorReporter.setValue("extraHeight", originalHeight);
                        ErrorReporter.report(new IllegalStateException("extraHeight < height"));
                        height = originalHeight;
                    }
                    format = texture.getFormat();
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, w, height, 0, format,
                            GLES20.GL_UNSIGNED_BYTE, null);
                    GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, w,
                            originalHeight, format, GLES20.GL_UNSIGNED_BYTE, buffer.getPixels());
                }
                if (Debug.enabled) {
                    Log2.debug("glTexImage2D(), texture width=" + texture.getTextureWidth() + ", height=" + texture.getTextureHeight());
                }
                // Clearing the flag lets applyFilter generate mipmaps once for filter 2.
                // applyFilter then sets the flag, so later binds skip regeneration.
                texture.setDirty(false);
                applyWrapMode(texture);
                applyFilter(texture, filter);

                int scale = texture.getMagFilter();
                // Mag filter 0 releases the texture's resources only while the renderer is
                // disabled, 2 always releases them, and any other value keeps them.
                switch (scale) {
                    case 0:
                        if (!renderer.enabled) {
                            texture.releaseResources();
                        }
                        break;
                    case 2:
                        texture.releaseResources();
                }
            }
            int index = texturesToReload.indexOf(texture);
            if (index != -1) {
                texturesToReload.remove(index);
            }
            // Counted for render targets too; a 1024x1024 texture adds 1024*1024*4/1024/1024 = 4.
            double value = w * h * 4 / 1024 / 1024;
            totalMegabytes += value;
        }
        int textureId = texture.getTextureId();
        // Every bind, not only the first, rebinds the id and reapplies wrap mode and filter.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        applyWrapMode(texture);
        applyFilter(texture, filter);
        return true;
    }

    private void applyFilter(Texture texture, int filter) {
        // 0 is nearest, 1 is linear, and 2 is trilinear with mipmaps; any other value leaves the
        // filter parameters unchanged.
        switch (filter) {
            case 0: {
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            }
            break;
            case 1:
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                break;
            case 2:
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

                if (!texture.isDirty()) {
                    GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
                    texture.setDirty(true);
                }
                break;
        }
    }

    public void registerTexture2(Texture texture) {
        SceneRenderer renderer_ = this.renderer;
        // A disposed renderer is reported and the texture is not registered.
        if (renderer_.isDisposed()) {
            ErrorReporter.report(new IllegalStateException("PixiRenderer is already disposed, skipped"));
            return;
        }
        renderer_.getRenderTarget().checkThread();
        if (Debug.verbose) {
            String name = texture.getPath();
            if (name == null) {
                name = texture.getSourceName();
            }
            Log2.log("registerTexture(), name=" + (name) + ", renderer.name=" + (renderer_.name));
        }
        // Registering the same texture twice throws. A new texture is also queued for upload until
        // its first bindTexture.
        if (textures.contains(texture)) {
            throw new RuntimeException("Texture is already registered");
        }
        this.textures.add(texture);
        this.texturesToReload.add(texture);
    }

    public SceneRenderer getRenderer() {
        return renderer;
    }

    public boolean isRegistered(Texture texture) {
        return textures.contains(texture);
    }

}
