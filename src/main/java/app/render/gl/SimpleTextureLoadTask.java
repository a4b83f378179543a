/*
 * Fills a Texture's pixel buffer on its thread controller's thread, from the bitmap cache or
 * through an asynchronous BitmapLoadTask, and then finishes as a task. doStart checks for an
 * existing buffer and then the cache. On a cache miss it starts a bitmap task, and
 * bitmapLoadListener finishes the work when that task signals. The pending bitmap task is kept in
 * bitmapLoadTask so doCancel can detach from it and cancel it. Factory builds a fresh task for an
 * existing texture, which TextureManager.invalidateTextures uses to reload every texture that has
 * a listener.
 */
package app.render.gl;

import rs.lib.mp.Debug;

import android.content.Context;

import engine.core.Log2;
import app.render.bitmap.BitmapData;
import app.render.bitmap.BitmapLoadTask;
import app.render.bitmap.BitmapManager;
import rs.lib.mp.ErrorReporter;
import rs.lib.mp.RsError;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.TaskEvent;

public class SimpleTextureLoadTask extends TextureOwner {

    /**
     * Bitmap task still in progress, or null when none is pending or it has finished.
     */
    private BitmapLoadTask bitmapLoadTask;
    private SceneRenderer renderer;
    /**
     * Runs when the bitmap task finishes. It clears bitmapLoadTask first because that task is no
     * longer pending, then either attaches the bitmap or ends this task with an error or a cancel.
     */
    private final EventListener bitmapLoadListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            bitmapLoadTask = null;

            // A cancelled task only logs a warning here; processing continues below.
            if (isCancelled()) {
                Log2.warning("onBitmapLoadFinish, this task cancelled");
            }

            BitmapLoadTask task = (BitmapLoadTask) ((TaskEvent) event).getTask();
            // Here `this` is the listener itself, so it detaches from the finished task.
            task.onFinishSignal.remove(this);

            // The renderer is read from the texture's manager, not from the renderer field. A
            // missing or disposed renderer is reported together with this task's state and ends
            // the task with an error.
            SceneRenderer renderer = texture.getTextureManager().getRenderer();
            if (renderer == null) {
                ErrorReporter.setValue("key", "name=" + getName());
                ErrorReporter.setValue("myIsCancelled", isCancelled());
                ErrorReporter.setValue("myIsDisposed", isDisposed());
                ErrorReporter.report(new IllegalStateException("PixiRenderer is null, skipped"));
                errorFinish(new RsError("error", "renderer is null"));
                return;
            } else if (renderer.isDisposed()) {
                ErrorReporter.setValue("key", "name=" + getName());
                ErrorReporter.setValue("myIsCancelled", isCancelled());
                ErrorReporter.setValue("myIsDisposed", isDisposed());
                ErrorReporter.report(new IllegalStateException("PixiRenderer is already disposed, skipped"));
                errorFinish(new RsError("error", "renderer is null"));
                return;
            }

            // Cancellation of the bitmap task becomes cancellation of this task, and its error
            // becomes this task's error.
            if (task.isCancelled()) {
                cancel();
                return;
            }

            if (task.getError() != null) {
                errorFinish(task.getError());
                return;
            }

            BitmapData bitmap = task.getBitmap();
            // The task finished with neither an error nor a bitmap. It is released, and this task
            // fails with a message that includes the path and the task state.
            if (bitmap == null) {
                String message =
                        "SimpleTextureLoadTask.onBitmapLoadFinish(), task.getBitmap() is null, path=" + texture.getPath()
                                + ", error=" + task.getError() + ", " + "cancelled=" + task.isCancelled()
                                + ", finished=" + task.isFinished();
                Log2.warning(message);
                task.release();
                errorFinish(new RsError("error", message));
                return;
            }

            // The bitmap is attached only when the texture is still alive and has no buffer yet.
            // Otherwise it is released below and the task still finishes normally.
            if (!texture.isDisposed() && texture.getBuffer() == null) {
                // A missing thread controller throws instead of finishing, after the name and
                // label are recorded with the error reporter.
                if (getThreadController() == null) {
                    ErrorReporter.setValue("name", getName());
                    ErrorReporter.setValue("label", getLabel());
                    throw new IllegalStateException("glThreadController is null");
                }
                attachBitmap(bitmap);
                done();
                return;
            }

            // the texture is disposed or already has a buffer, the loaded bitmap is not needed
            task.release();
            done();
        }
    };

    public SimpleTextureLoadTask(SceneRenderer renderer, String path) {
        this(renderer, path, true);
    }

    /**
     * Creates the texture through the renderer and throws unless called on the thread controller's
     * current thread. The two-argument constructor passes relative = true.
     */
    public SimpleTextureLoadTask(SceneRenderer renderer, String path, boolean relative) {
        super(renderer.loadTexture(path, relative));
        setName(path);
        this.renderer = renderer;
        if (!getThreadController().isCurrentThread()) {
            throw new RuntimeException("main thread, path=" + path);
        }
    }

    /**
     * Same thread rule for a resource texture; the task name becomes "resource:" plus the id, e.g.
     * "resource:7".
     */
    public SimpleTextureLoadTask(SceneRenderer renderer, Context context, int resourceId, int targetSize) {
        super(renderer.loadTextureFromContext(context, resourceId, targetSize));
        setName("resource:" + resourceId);
        this.renderer = renderer;
        if (!getThreadController().isCurrentThread()) {
            throw new RuntimeException("main thread, resourceId=" + resourceId);
        }
    }

    /**
     * Wraps an existing texture without a thread check, taking the renderer from the texture's
     * manager.
     */
    public SimpleTextureLoadTask(Texture texture) {
        super(texture);
        this.setName(texture.getPath());
        this.renderer = texture.getTextureManager().getRenderer();
    }

    @Override
    protected void doFinish(TaskEvent event) {
    }

    /**
     * The listener is detached before cancelling, so it does not run for the cancelled bitmap
     * task.
     */
    @Override
    protected void doCancel() {
        if (bitmapLoadTask != null) {
            bitmapLoadTask.onFinishSignal.remove(bitmapLoadListener);
            bitmapLoadTask.cancel();
            bitmapLoadTask = null;
        }
    }

    @Override
    protected void doStart() {
        if (!getThreadController().isCurrentThread()) {
            throw new RuntimeException("main thread, expecting GL thread");
        }
        if (Debug.verbose) {
            Log2.log("SimpleTextureLoadTask.doStart(), path=" + texture.getPath() + ", resourceId=" + texture.getResourceId());
        }

        // A texture that already has a buffer needs no loading, so the task finishes at once.
        if (texture.getBuffer() != null) {
            done();
            return;
        }

        String path = texture.getPath();
        boolean isRelative = texture.isPathRelative();
        Context context = texture.getContext();
        int resourceId = texture.getResourceId();
        // A path takes precedence over a resource. The resource branch needs both a context and an
        // id other than -1, and a texture with neither throws.
        if (path != null) {
            BitmapData bitmap = BitmapManager.getInstance().getCachedBitmap(path, isRelative);
            if (bitmap != null) {
                // bitmap is found in cache, no need to start bitmap load task, process it right here
                attachBitmap(bitmap);
                done();
                return;
            }
            // On a cache miss the bitmap is loaded asynchronously, with the listener attached
            // before the task starts.
            bitmapLoadTask = new BitmapLoadTask(path, isRelative, renderer.name);
        } else if (context != null && resourceId != -1) {
            BitmapData bitmap = BitmapManager.getInstance().getCachedBitmap(context, resourceId);
            if (bitmap != null) {
                // bitmap is found in cache, no need to start bitmap load task, process it right here
                attachBitmap(bitmap);
                done();
                return;
            }
            bitmapLoadTask = new BitmapLoadTask(context, resourceId, renderer.name);
        } else {
            throw new IllegalStateException("Unexpected input, path=" + path + ", resourceId=" + resourceId);
        }
        bitmapLoadTask.onFinishSignal.add(bitmapLoadListener);
        bitmapLoadTask.start();
    }

    private void attachBitmap(BitmapData bitmap) {
        bitmap.getHeight();
        texture.attachBuffer(bitmap);
    }

    /**
     * Each getOwner call builds a new SimpleTextureLoadTask for the same texture;
     * TextureManager.invalidateTextures adds these to its reload CompositeTask.
     */
    public static class Factory extends TextureOwner.Owner {

        private final Texture texture;

        public Factory(Texture texture) {
            this.texture = texture;
        }

        @Override
        public TextureOwner getOwner() {
            return new SimpleTextureLoadTask(texture);
        }
    }
}
