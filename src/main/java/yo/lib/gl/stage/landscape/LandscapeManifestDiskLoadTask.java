/*
 * Reads a landscape manifest from a file or content Uri on a background thread and hands the
 * outcome back through the task's thread controller. doStart starts a thread that runs
 * loadManifest, which opens the stream, reads the manifest from a directory's landscape.ywlj or
 * from the first zip entry whose name ends in ywlj, and maps each failure type to an RsError.
 * finishOnMainThread then posts onLoadFinish, which lowers the running thread counter and
 * completes the task with done or errorFinish unless it was cancelled.
 */
package yo.lib.gl.stage.landscape;

import rs.lib.mp.Debug;

import android.content.Context;
import android.net.Uri;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import engine.core.App;

import engine.core.Log2;

import org.json.JSONException;

import rs.lib.mp.RsError;
import rs.lib.mp.ThrowableUtil;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.task.AsyncTask;

import yo.lib.utils.IoUtils;

public class LandscapeManifestDiskLoadTask extends AsyncTask {
    private Context context = App.getInstance().getContext();

    private final Uri url;
    /**
     * Set only on the worker thread after a successful read, so getResult returns null after any
     * failure.
     */
    private LandscapeManifest manifest;

    public LandscapeManifestDiskLoadTask(Uri url) {
        if (url == null) {
            throw new RuntimeException("url is null");
        }
        this.url = url;
    }

    private void loadManifest() {
        String scheme = url.getScheme();
        boolean isFile = "file".equals(scheme);
        boolean isContent = "content".equals(scheme);
        InputStream stream = null;
        try {
            // Only file and content schemes are read; for example, an http Uri finishes with an
            // error that names the scheme and the url.
            if (!isFile && !isContent) {
                finishOnMainThread(new RsError("error", "Unexpected scheme \"" + scheme + "\"\nurl: \"" + url + "\""));
                return;
            }
            boolean isDirectory = false;
            if (isContent) {
                // Content Uris leave isDirectory false, so their stream always goes through the
                // zip branch below.
                stream = context.getContentResolver().openInputStream(url);
            } else {
                String path = url.getPath();
                File file = new File(path);
                isDirectory = file.isDirectory();
                if (isDirectory) {
                    File file2 = new File(path, "landscape.ywlj");
                    stream = new FileInputStream(file2);
                } else {
                    stream = new FileInputStream(file);
                }

            }
            LandscapeManifest manifest;
            // A directory holds the plain manifest file, anything else is a zip archive
            if (!isDirectory) {
                ZipInputStream zis = new ZipInputStream(stream);
                ZipEntry zipEntry;
                while (true) {
                    // reading info
                    zipEntry = zis.getNextEntry();
                    if (zipEntry == null) {
                        manifest = null;
                        break;
                    }
                    String name = zipEntry.getName();
                    if (name.endsWith("ywlj")) {
                        manifest = LandscapeManifest.read(zis);
                        break;
                    }
                    zis.closeEntry();
                }
                if (manifest == null) {
                    finishOnMainThread(new RsError("error", "Missing info zip entry"));
                    return;
                }
            } else {
                manifest = LandscapeManifest.read(stream);
            }
            this.manifest = manifest;
        } catch (IllegalArgumentException e) {
            // A content document that no longer exists finishes with the loadError code and is not
            // logged; all other cases are logged and report the exception message.
            if (!isContent || DocumentFile.fromSingleUri(context, url).exists()) {
                Log2.reportError("LandscapeManifestDiskLoadTask.zip.IllegalArgumentException", "myUrl=" + url);
                finishOnMainThread(new RsError("error", LocaleManager.translate("Error"), e.getMessage()));
            } else {
                finishOnMainThread(new RsError("loadError", LocaleManager.translate("Landscape load error")));
            }
            return;
        } catch (SecurityException e) {
            RsError error;
            // A Permission Denial message maps to the storageAccessDenied code and keeps the raw
            // message as details.
            if (e.getMessage().startsWith("Permission Denial")) {
                error = new RsError("storageAccessDenied", LocaleManager.translate("Storage access denied"));
                error.setDetails(e.getMessage());
            } else {
                error = new RsError("error", LocaleManager.translate("Error"), e.getMessage());
            }
            finishOnMainThread(error);
            return;
        } catch (IOException e) {
            finishOnMainThread(new RsError("error", LocaleManager.translate("Error"), e.getMessage()));
            return;
        } catch (JSONException e) {
            String path = url.getPath();
            File dir = new File(path);
            // Bad JSON deletes only a directory's landscape.ywlj; a zip archive is left in place.
            if (dir.isDirectory()) {
                removeBadFile(new File(path, "landscape.ywlj"));
            }
            finishOnMainThread(new RsError("error", LocaleManager.translate("Manifest JSON error")));
            return;
        } finally {
            // Closes the stream on every path, including the early returns inside the try.
            IoUtils.closeSilently(stream);
        }
        // Reached only when a manifest was read, so a null error marks success.
        finishOnMainThread(null);
    }

    private void onLoadFinish(RsError e) {
        // Balances the increment in doStart and runs before the cancel check, so a cancelled task
        // still lowers the count.
        Debug.runningThreadCount--;
        log("onLoadFinish: %s, ok=%b", url, manifest != null);
        if (isCancelled()) {
            return;
        }
        if (e != null) {
            errorFinish(e);
        } else {
            done();
        }
    }

    @Override
    protected void doStart() {
        log("doStart: %s", url);
        Debug.totalThreadCount++;
        Debug.runningThreadCount++;
        try {
            // Each task gets its own thread; an OutOfMemoryError while starting it is rethrown
            // with the current running and total counts.
            Thread t = new Thread(() -> {
                loadManifest();
            });
            t.start();
        } catch (OutOfMemoryError e) {
            throw new RuntimeException("Looks like too many download threads, running=" + Debug.runningThreadCount + ", total=" + Debug.totalThreadCount + "\ncaused by " + ThrowableUtil.describe(e));
        }
    }

    public LandscapeManifest getResult() {
        return manifest;
    }

    public Uri getUrl() {
        return url;
    }

    private void removeBadFile(File zipFile) {
        if (zipFile.exists()) {
            Log2.debug("LandscapeManifestDiskLoadTask", "removeBadFile: %s", zipFile.getAbsolutePath());
            //noinspection ResultOfMethodCallIgnored
            zipFile.delete();
        }
    }

    private void finishOnMainThread(RsError error) {
        getThreadController().post(() -> {
            // Drops the result if the task has already finished, so done or errorFinish is not
            // called a second time.
            if (isFinished()) {
                return null;
            }
            onLoadFinish(error);
            return null;
        });
    }
}
