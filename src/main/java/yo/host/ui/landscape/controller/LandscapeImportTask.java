package yo.host.ui.landscape.controller;

import rs.lib.mp.Debug;

import engine.core.Config;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import engine.core.App;
import engine.core.Log2;

import platform.io.util.StreamUtil;

import rs.lib.mp.RsError;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.loader.RunnableTask;

import yo.host.Host;
import yo.host.ui.landscape.LandscapeFolder;
import yo.host.ui.landscape.organizer.ContentInfoReader;
import yo.valdero.core.LandscapeDirectory;

public class LandscapeImportTask extends RunnableTask {
    private Context context = App.geti().getContext();
    private final Uri sourceUri;
    /**
     * Set only on success; it stays null after a failure.
     */
    private Uri resultUri;


    public LandscapeImportTask(Uri uri) {
        this.sourceUri = uri;
        setName("LandscapeImportTask, url=" + uri);
    }

    /**
     * Posting makes finish or errorFinish run on the task's controller thread rather than the
     * worker thread.
     */
    private void postResult(RsError rsError) {
        if (rsError == null) {
            getThreadController().post(() -> finish(null));
        } else {
            getThreadController().post(() -> errorFinish(rsError));
        }
    }

    private void performImport() {
        String scheme = this.sourceUri.getScheme();
        File targetFile;
        if ("content".equals(scheme)) {
            Context context = App.geti().getContext();
            try {
                InputStream inputStream = context.getContentResolver().openInputStream(this.sourceUri);
                LandscapeDirectory ld = new LandscapeDirectory(context);
                ContentInfoReader.FileInfo info = ContentInfoReader.readInfoSafe(this.context, this.sourceUri);
                String fileName;
                // Name example: "Hills.yla" gives "Hills"; a missing name or another extension
                // gives "land_<current millis>".
                if (info != null && !TextUtils.isEmpty(info.name) && info.name.endsWith(".yla")) {
                    fileName = info.name.replace(".yla", "");
                } else {
                    fileName = "land_" + System.currentTimeMillis();
                }
                if (Config.useStorageAccessFramework) {
                    DocumentFile landscapeDir = Host.geti().getModel().getLandscapeFolder().getDir(LandscapeFolder.FolderKind.IMPORTED);
                    if (landscapeDir == null) {
                        throw new IOException("Unable to open imported directory");
                    }
                    fileName = fileName + ".yla";
                    // Clash example: if "Hills.yla" exists, the new file becomes "Hills_<current
                    // millis>.yla".
                    if (landscapeDir.findFile(fileName) != null) {
                        fileName = fileName.replace(".yla", "") + "_" + System.currentTimeMillis() + ".yla";
                    }
                    DocumentFile output = landscapeDir.createFile("application/yowindow", fileName);
                    OutputStream outputStream = context.getContentResolver().openOutputStream(output.getUri(), "w");
                    StreamUtil.copy(inputStream, outputStream);

                    this.resultUri = output.getUri();
                } else {
                    targetFile = ld.getFile(fileName, 4);
                    // Parent directories are created before saving, so a first import into an
                    // empty tree still succeeds.
                    targetFile.getParentFile().mkdirs();
                    boolean ok = StreamUtil.save(inputStream, targetFile.getParentFile(), targetFile.getName());
                    String path = targetFile.getAbsolutePath();
                    Log2.info("LandscapeImportTask", "performImport: ok=%b, path=%s", ok, path);
                    // A failed save posts its error and returns before the success post below.
                    if (!ok) {
                        String analyticsMessage = "Problem saving file path=" + this.sourceUri.getPath();
                        postResult(new RsError("error", analyticsMessage));
                        return;
                    }
                    this.resultUri = Uri.parse("file://" + targetFile.getAbsolutePath());
                }
            } catch (IOException e) {
                // IOException reports a translated title with the exception message;
                // SecurityException reports a permission message that includes the URI.
                postResult(new RsError("error", LocaleManager.translate("Error"), e.getMessage()));
                return;
            } catch (SecurityException e2) {
                String analyticsMessage2 = "Permission denied\nurl=" + this.sourceUri;
                postResult(new RsError("error", analyticsMessage2));
                return;
            }
            postResult(null);
            return;
        }
        postResult(new RsError("error", "Unknown uri scheme " + ((Object) scheme)));
    }

    @Override
    protected void doRun() {
        performImport();
    }

    public Uri getResultUri() {
        return this.resultUri;
    }

    /**
     * Reached through postResult(null); it decrements the active task count even when the task was
     * cancelled, and then returns without completing.
     */
    private void finish(RsError error) {
        Debug.activeTaskCount -= 1;
        if (isCancelled()) {
            return;
        }
        if (error == null) {
            done();
        } else {
            errorFinish(error);
        }
    }
}
