/*
 * Pairs one GPU texture id with the bitmap that backs it and tracks where that bitmap came from: a
 * file path, a context with a resource id, or neither. The source constructors take an already
 * cached bitmap from BitmapManager and retain it. releaseResources later returns that bitmap to
 * the cache by the same key, while a bitmap with no source key is released directly. attachBuffer
 * records the bitmap size, registers the texture with its TextureManager the first time, and
 * notifies listeners. dispose releases the bitmap and unregisters the texture.
 */
package app.render.gl;

import android.content.Context;

import engine.core.Log2;
import app.render.bitmap.BitmapData;
import app.render.bitmap.BitmapManager;
import rs.lib.mp.event.Signal;
import rs.lib.mp.event.Event;

public class Texture {
    private final TextureManager textureManager;
    private int textureId;
    private int width;
    private boolean dirty;
    private int anisotropy;
    private Signal<Event> listeners;
    private String sourceName;
    private int maxLevel;
    private int minLevel;
    private int minFilter;
    private int magFilter;
    private String path;
    private Context context;
    /**
     * -1 means there is no resource source. Together with a null path and null context, this marks
     * the buffer as not owned by the cache.
     */
    private int resourceId;
    private TextureOwner.Owner listener;
    private float scale;
    private boolean premultiplied;
    /**
     * Set by attachBuffer so the texture is handed to registerTexture2 only once, however many
     * buffers are attached.
     */
    private boolean registered;
    private int textureWidth;
    private int textureHeight;
    private boolean disposed;
    private BitmapData buffer;
    private int format;
    private boolean pathIsRelative;

    static {
        new Companion();
    }

    public static final class Companion {
        private Companion() {
        }

    }

    public final int getAnisotropy() {
        return this.anisotropy;
    }

    public final Signal<Event> getListeners() {
        return this.listeners;
    }

    public final int getMinLevel() {
        return this.minLevel;
    }

    public final int getMinFilter() {
        return this.minFilter;
    }

    public final String getPath() {
        return this.path;
    }

    public final boolean isDirty() {
        return this.dirty;
    }

    public final float getScale() {
        return this.scale;
    }

    public final int getTextureWidth() {
        return this.textureWidth;
    }

    public final boolean isPremultiplied() {
        return this.premultiplied;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getMaxLevel() {
        return this.maxLevel;
    }

    public final void setAnisotropy(int anisotropy) {
        this.anisotropy = anisotropy;
    }

    public final void setMinFilter(int minFilter) {
        this.minFilter = minFilter;
    }

    protected final void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public final void setScale(float scale) {
        this.scale = scale;
    }

    protected final void setTextureWidth(int textureWidth) {
        this.textureWidth = textureWidth;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getFormat() {
        return this.format;
    }

    public final String getSourceName() {
        return this.sourceName;
    }

    public final void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public final void setPremultiplied(boolean premultiplied) {
        if (this.premultiplied == premultiplied) {
            return;
        }
        this.premultiplied = premultiplied;
    }

    public final void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public final TextureManager getTextureManager() {
        return this.textureManager;
    }

    public final int getTextureHeight() {
        return this.textureHeight;
    }

    public final int getMagFilter() {
        return this.magFilter;
    }

    public final BitmapData getBuffer() {
        return this.buffer;
    }

    public final void clearDirty() {
        this.dirty = false;
    }

    public final Context getContext() {
        return this.context;
    }

    public final TextureOwner.Owner getListener() {
        return this.listener;
    }

    public final int getResourceId() {
        return this.resourceId;
    }

    public final int getTextureId() {
        return this.textureId;
    }

    public final boolean isDisposed() {
        return this.disposed;
    }

    public final boolean isPathRelative() {
        return this.pathIsRelative;
    }

    public final void setFormat(int format) {
        if (this.format == format) {
            return;
        }
        this.format = format;
    }

    /**
     * Called for every new bitmap. The size is read from the bitmap, and listeners are notified on
     * each call with a null payload.
     */
    public final void attachBuffer(BitmapData textureBuffer) {
        this.buffer = textureBuffer;
        if (textureBuffer == null) {
            throw new NullPointerException();
        } else {
            this.textureWidth = textureBuffer.getWidth();
            int mHeight = this.buffer.getHeight();
            this.textureHeight = mHeight;
            int maxLevel = this.maxLevel;
            // When maxLevel exceeds the bitmap height, textureHeight is raised to maxLevel and
            // minLevel keeps the real height. For example, a bitmap 64 high with maxLevel 128
            // gives textureHeight 128 and minLevel 64. The default maxLevel of -1 never triggers
            // this.
            if (maxLevel > mHeight) {
                this.minLevel = mHeight;
                this.textureHeight = maxLevel;
            }
            if (!this.registered) {
                this.textureManager.registerTexture2(this);
                this.registered = true;
            }
            this.listeners.dispatch(null);
        }
    }

    public final void dispose() {
        // A second call only logs a warning and changes nothing.
        if (this.disposed) {
            StringBuilder append = new StringBuilder().append("texture is already disposed, skipped, path=");
            String path = this.path;
            if (path == null) {
                throw new NullPointerException();
            } else {
                Log2.warning(append.append(path).toString());
                return;
            }
        } else {
            // onDispose runs before the texture is marked disposed and before its buffer is
            // released, so subclasses can still reach the buffer there.
            onDispose();
            this.disposed = true;
            releaseResources();
            this.textureManager.unregisterTexture(this);
            this.listener = null;
        }
    }

    /**
     * A cache-owned old buffer is released first. Clearing the path, context and resource id then
     * marks the new buffer as not cache-owned, so releaseResources frees it directly instead of
     * returning it to the cache.
     */
    public final void replaceBuffer(BitmapData textureBuffer) {
        if (this.path != null || this.context != null || this.resourceId != -1) {
            releaseResources();
        }
        this.path = null;
        this.context = null;
        this.resourceId = -1;
        attachBuffer(textureBuffer);
    }

    protected final void setHeight(int height) {
        this.textureHeight = height;
    }

    public final void setListener(TextureOwner.Owner owner) {
        this.listener = owner;
    }
    protected void onDispose() {
        return;
    }

    public final void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    /**
     * Chooses the release route from the source fields. When there is no buffer, neither branch
     * does anything.
     */
    public final void releaseResources() {
        if (this.path == null && this.context == null && this.resourceId == -1) {
            // the buffer was not taken from the cache, so it is released here directly
            if (this.buffer != null) {
                BitmapData textureBuffer = this.buffer;
                if (textureBuffer != null) {
                    textureBuffer.release(this.sourceName);
                    this.buffer = null;
                    return;
                }
                throw new NullPointerException();
            }
        }

        if (this.buffer != null) {
            // The field is cleared before the cache release, so calling this again finds no buffer
            // and returns without releasing twice.
            this.buffer = null;
            String path = this.path;
            // A path key wins over a resource key. A resource key needs both a context and an id
            // other than -1, otherwise this throws.
            if (path != null) {
                BitmapManager.getInstance().release(path, this.pathIsRelative);
            } else {
                if (this.context == null || this.resourceId == -1) {
                    throw new IllegalStateException("Unexpected input, myPath=" + this.path + ", myResourceId=" + this.resourceId);
                }
                BitmapManager.getInstance().release(this.context, this.resourceId);
            }
        }
    }

    /**
     * Switches the source to a path, dropping any resource key, then attaches the bitmap. Unlike
     * replaceBuffer, it does not release the previous buffer first.
     */
    public final void setSourcePath(BitmapData source, String path, boolean pathIsRelative) {
        if (path != null) {
            this.path = path;
            this.pathIsRelative = pathIsRelative;
            this.context = null;
            this.resourceId = -1;
            attachBuffer(source);
            return;
        }
        throw new IllegalStateException("path is null".toString());
    }

    /**
     * Size, level and id fields all start at -1 as unknown, and scale and anisotropy start at 1.
     */
    public Texture(TextureManager textureManager) {
        this.textureManager = textureManager;
        this.listeners = new Signal<>();
        this.textureId = -1;
        this.width = -1;
        this.scale = 1.0f;
        this.anisotropy = 1;
        this.minLevel = -1;
        this.maxLevel = -1;
        this.resourceId = -1;
        this.textureWidth = -1;
        this.textureHeight = -1;
        this.format = 6408;
    }

    public Texture(TextureManager textureManager, String path, boolean pathIsRelative) {
        this(textureManager);
        this.path = path;
        this.pathIsRelative = pathIsRelative;
        // If the bitmap is already cached, it is retained and attached at once. Otherwise the
        // texture stays without a buffer until one is attached later.
        BitmapData cached = BitmapManager.getInstance().get(this.path, this.pathIsRelative);
        if (cached != null) {
            // Retaining counts this texture as a user of the cached bitmap. The release by path in
            // releaseResources balances it.
            BitmapManager.getInstance().retain(this.path, this.pathIsRelative);
            attachBuffer(cached);
        }
        this.listener = new SimpleTextureLoadTask.Factory(this);
    }

    /**
     * Keyed by context and resource id instead of a path. maxLevel is set before any attach, so
     * the height rule in attachBuffer applies to a cached bitmap too.
     */
    public Texture(TextureManager textureManager, Context context, int resourceId, int maxLevel) {
        this(textureManager);
        this.context = context;
        this.resourceId = resourceId;
        this.maxLevel = maxLevel;
        BitmapData cached = BitmapManager.getInstance().get(this.context, resourceId);
        if (cached != null) {
            BitmapManager.getInstance().retain(this.context, resourceId);
            attachBuffer(cached);
        }
        this.listener = new SimpleTextureLoadTask.Factory(this);
    }

    /** The dpi id (Units) the texture was made for, -1 when unknown. */
    private int density = -1;

    public final int getDensity() {
        return this.density;
    }

    public final void setDensity(int density) {
        this.density = density;
    }
}
