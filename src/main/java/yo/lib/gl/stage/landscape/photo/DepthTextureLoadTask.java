/*
 * Loads one image file of a landscape, from a zip reached through a content URI, a zip file or a
 * plain directory, and turns it into a texture buffer for the texture this task owns. doStart and
 * doRetry both call startLoad, which runs loadInThread on a new thread and closes the zip file
 * when that thread ends. loadInThread first sets isUri, zipFile or baseDir, which openStream then
 * reads to pick the source. It picks a sample size from the image bounds and decodes, doubling the
 * size after each OutOfMemoryError up to 16. Results return to the task's thread through
 * finishOnThread or postError, and doFinish hands the buffer to the texture.
 */
package yo.lib.gl.stage.landscape.photo;

import rs.lib.mp.Debug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import engine.core.App;
import engine.core.Config;
import engine.core.Log2;
import app.image.BitmapUtils;
import app.render.bitmap.BitmapData;
import app.render.gl.Texture;
import app.render.gl.TextureOwner;

import rs.lib.gl.TextureUtil;
import rs.lib.mp.ErrorReporter;
import rs.lib.mp.RsError;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.task.TaskEvent;
import rs.lib.util.ObjectUtil;

import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.utils.ExifUtils;
import yo.lib.utils.IoUtils;

class DepthTextureLoadTask extends TextureOwner {
    private LandscapeInfo landscape;
    private BitmapData buffer;
    private final String fileName;
    private int sampleSize;
    private ZipFile zipFile;
    private boolean isUri;
    private Bitmap bitmap;
    private File baseDir;

    /**
     * The task name holds the landscape id and file name and is also set as the texture's source
     * name; allowing retry after error routes a user retry to doRetry and a fresh startLoad.
     */
    public DepthTextureLoadTask(Texture texture, LandscapeInfo tileInfo, String fileName) {
        super(texture);
        this.landscape = tileInfo;
        this.fileName = fileName;
        setName("DepthTextureLoadTask, url=" + tileInfo.getLandscapeId() + "/" + fileName);
        texture.setSourceName(getName());
        setUserCanRetryAfterError(true);
    }

    private void startLoad() {
        String path = this.landscape.getPath() + "/" + this.fileName;

        File file = new File(path);
        if (file.isFile() && !file.exists()) {
            errorFinish(new RsError("error", "file missing"));
            return;
        }

        // All decoding runs off the caller's thread; the finally closes and clears zipFile on
        // every exit path, so a retry always reopens it.
        new Thread(() -> {
            try {
                loadInThread();
            } finally {
                IoUtils.closeSilently(zipFile);
                zipFile = null;
            }
        }).start();
    }

    /**
     * Called in a background thread.
     */
    private void loadInThread() {
        try {
            // Content-URI landscapes are read by scanning a zip stream on each open, so no zipFile
            // or baseDir is set for them.
            if (LandscapeInfo.isContentUri(this.landscape.getLandscapeId())) {
                this.isUri = true;
            } else {
                String path = this.landscape.getPath();
                File file = new File(path);
                // A landscape path that is a file is opened as a zip archive; anything else is
                // treated as a directory that holds the entries as separate files.
                if (file.isFile()) {
                    if (!file.exists()) {
                        postError(new RsError("error", "file NOT found " + path));
                        return;
                    }
                    this.zipFile = new ZipFile(file.getAbsolutePath());
                } else {
                    this.baseDir = file;
                }
            }
        } catch (FileNotFoundException e) {
            postError(new RsError("error", LocaleManager.translate("Error"), e.getMessage()));
            return;
        } catch (IOException e) {
            postError(new RsError("error", LocaleManager.translate("Error"), e.getMessage()));
            return;
        }

        // The stream opened here is only used to read the image bounds and is closed before
        // decoding, because decodeBitmap opens its own stream.
        sampleSize = 1;
        InputStream stream = null;
        try {
            stream = openStream(this.fileName);
            if (stream == null) {
                postError(new RsError("error", "Can't open " + this.fileName));
                return;
            }

            // get bitmap size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, o);
            IoUtils.closeSilently(stream);

            int maxTextureSize = Config.getMaxTextureWidth();
            int maxTextureHeight = Config.getMaxTextureHeight();
            float source = o.outWidth;
            // The first sample size is the smallest power of two that brings both width and height
            // within their texture limits. Example: width 8000 with a limit of 4096 gives 2.
            // Width 9000 with a limit of 2048 gives 8.
            double requiredTextureWidth = Math.ceil(Math.max(source / maxTextureSize, (float) o.outHeight / maxTextureHeight));
            // If the header cannot be decoded, outWidth and outHeight are -1, the ratio rounds up
            // to 0, and Math.max lifts the sample size to 1.
            sampleSize = (int) requiredTextureWidth;
            sampleSize = Math.max(1, ObjectUtil.toPowerOfTwo(sampleSize));
            // The doubling guarantees the final value is at least the required ratio whatever
            // toPowerOfTwo returned.
            while (sampleSize < requiredTextureWidth) {
                sampleSize *= 2;
            }
        } catch (IOException e) {
            IoUtils.closeSilently(stream);
            postError(new RsError("error", LocaleManager.translate("Error"), e.getMessage()));
            return;
        }

        // Each pass decodes at the current sample size; an OutOfMemoryError falls through to the
        // doubling below. Starting at 2, the tries are 2, 4, 8 and 16, and the fifth pass is never
        // run.
        while (sampleSize <= 16) {
            try {
                Bitmap bitmap = decodeBitmap();
                this.bitmap = bitmap;
                if (this.bitmap == null) {
                    ErrorReporter.setValue("landscapeId", this.landscape.getLandscapeId());
                    ErrorReporter.report(new IllegalStateException("Can't load landscape image"));
                    postError(new RsError("error", "Can't load landscape"));
                    return;
                }
                if (this.bitmap.isRecycled()) {
                    ErrorReporter.setValue("landscapeId", this.landscape.getLandscapeId());
                    ErrorReporter.setValue("cancelled", this.isCancelled());
                    ErrorReporter.setValue("disposed", this.isDisposed());
                    ErrorReporter.report(new IllegalStateException("Bitmap recycled"));
                    return;
                }
                // ALPHA_8 bitmaps become alpha-format textures and every other config a color
                // texture.
                int forceFormat = this.bitmap.getConfig() == Bitmap.Config.ALPHA_8 ? TextureUtil.FORMAT_ALPHA : TextureUtil.FORMAT_COLOR;
                this.buffer = TextureUtil.createTexture(this.bitmap, forceFormat, getName());
                break;
            } catch (IOException e) {
                postError(new RsError("error", LocaleManager.translate("Error"), e.getMessage()));
                return;
            } catch (OutOfMemoryError e) {
                // retry with larger sample size
            } finally {
                // Runs on every path, success included, so after the loop only buffer remains and
                // the decoded bitmap is freed.
                recycleBitmap();
            }

            sampleSize *= 2;
        }
        // Only reached above 16 when every try ran out of memory; a successful decode breaks out
        // before the doubling.
        if (sampleSize > 16) {
            postError(new RsError("error", "Can't load landscape"));
            return;
        }
        finishOnThread();
    }

    private void finishOnThread() {
        // When the thread controller is already disposed nothing is posted, so neither done nor
        // the cleanup branch runs.
        if (getThreadController().isDisposed()) return;
        getThreadController().post(() -> {
            // A task cancelled while decoding frees its buffer and bitmap instead of completing.
            if (isCancelled()) {
                if (this.buffer != null) {
                    this.buffer.release(getName());
                    this.buffer = null;
                }
                recycleBitmap();
                return null;
            }
            // The pending-task counter is decremented once per task, here on success or in
            // postError on failure.
            Debug.pendingTaskCount--;
            done();
            return null;
        });
    }

    /**
     * Returns null when memory ran out after the bitmap had been created.
     */
    private Bitmap decodeBitmap() throws IOException {

        // inSampleSize makes the decoder keep every n-th pixel, so a size of 4 turns 8000 by 4000
        // into 2000 by 1000.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = this.sampleSize;
        options.inMutable = true;
        Bitmap bitmap = null;
        InputStream stream = null;
        try {
            stream = openStream(this.fileName);
            // A stream without mark support is wrapped so the EXIF read can be undone by reset in
            // rewindOrReopen.
            if (!stream.markSupported()) {
                stream = new BufferedInputStream(stream);
            }
            int rotation = ExifUtils.getRotation(stream);
            // Rewinds the stream after the EXIF read, or reopens the entry when reset fails, so
            // decoding starts from the first byte.
            stream = rewindOrReopen(stream, this.fileName);
            bitmap = BitmapFactory.decodeStream(stream, null, options);
            if (bitmap == null) {
                // An undecodable file in a directory source is deleted before the error; for zip
                // and URI sources nothing is deleted.
                deleteCachedFile();
                throw new IOException("Can't load photo");
            }
            bitmap = BitmapUtils.rotate(bitmap, rotation);
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError before a bitmap exists is rethrown so the loop in loadInThread
            // retries with a larger sample size; one during rotation gives the null result
            // instead.
            if (bitmap == null) throw e;
            bitmap.recycle();
            if (this.buffer != null) {
                this.buffer.release(getName());
            }
            ErrorReporter.setValue("landscapeId", this.landscape.getLandscapeId());
            ErrorReporter.report(e);
            return null;
        } finally {
            IoUtils.closeSilently(stream);
        }
        return bitmap;
    }

    private void recycleBitmap() {
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }

    private void deleteCachedFile() {
        // Only directory sources hold separate files; entries inside a zip archive are left alone.
        if (this.zipFile != null) return;
        File photoFile = new File(this.baseDir, this.fileName);
        if (!photoFile.exists()) return;
        photoFile.delete();
    }

    @Override
    protected void doFinish(TaskEvent event) {
        super.doFinish(event);
        Log2.log("DepthTextureLoadTask.doFinish(), myName=" + getName() + ", myIsSuccess=" + isSuccess() + ", cancelled=" + isCancelled());
        // The buffer replaces the texture's data only on an uncancelled, error-free finish; the
        // sample size that succeeded is passed as the anisotropy.
        if (!isCancelled() && getError() == null) {
            this.texture.replaceBuffer(this.buffer);
            this.texture.setAnisotropy(this.sampleSize);
        }
    }

    @Override
    protected void doRetry(boolean isImmediate) {
        startLoad();
    }

    @Override
    protected void doStart() {
        startLoad();
    }

    private void postError(RsError error) {
        getThreadController().post(() -> {
            // An error arriving after cancellation or after an earlier error only frees resources,
            // so errorFinish runs at most once.
            if (isCancelled() || getError() != null) {
                if (this.buffer != null) {
                    this.buffer.release(getName());
                    this.buffer = null;
                }
                recycleBitmap();
            } else {
                Debug.pendingTaskCount--;
                errorFinish(error);
            }
        });
    }

    /**
     * Opens the named entry from the content URI, the zip file or the base directory.
     * Returns null if nothing is found.
     */
    private InputStream openStream(String fileName) throws IOException {
        Context context = App.getInstance().getContext();
        if (this.isUri) {
            String uri = this.landscape.getLandscapeId();
            // The URI stream is read entry by entry until the name matches; the ZipInputStream is
            // then returned positioned at that entry's data, so closing it closes the whole URI
            // stream.
            InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(uri));
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            while (true) {
                ZipEntry zipEntry = zipInputStream.getNextEntry();
                if (zipEntry == null) break;
                if (zipEntry.getName().equals(fileName)) return zipInputStream;
            }
            // When no entry matches, the stream is closed here and null tells callers the file is
            // absent.
            zipInputStream.close();
            return null;
        }

        if (this.zipFile != null) {
            ZipEntry entry = this.zipFile.getEntry(fileName);
            if (entry == null) {
                return null;
            }
            return this.zipFile.getInputStream(entry);
        }

        File file = new File(this.baseDir, fileName);
        if (!file.exists()) {
            return null;
        } else {
            return new FileInputStream(file);
        }
    }

    /**
     * The caller owns the returned stream; on fallback the old stream is already closed and a new
     * one is opened from the same source.
     */
    private InputStream rewindOrReopen(InputStream inputStream, String fileName) throws IOException {
        try {
            inputStream.reset();
        } catch (IOException e) {
            IoUtils.closeSilently(inputStream);
            return openStream(fileName);
        }
        return inputStream;
    }

    /**
     * Holds the constructor arguments and builds a fresh DepthTextureLoadTask on each getOwner
     * call, so every load starts with clean state.
     */
    public static class Factory extends TextureOwner.Owner {
        private final Texture texture;
        private final LandscapeInfo landscape;
        private final String fileName;

        public Factory(Texture texture, LandscapeInfo tileInfo, String fileName) {
            this.texture = texture;
            this.landscape = tileInfo;
            this.fileName = fileName;
        }

        @Override
        public TextureOwner getOwner() {
            return new DepthTextureLoadTask(this.texture, this.landscape, this.fileName);
        }
    }
}
