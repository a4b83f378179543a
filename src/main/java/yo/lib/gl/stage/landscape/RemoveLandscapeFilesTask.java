/*
 * Deletes a landscape's local download folder, found as "landscape/" plus its id through
 * LandscapeServer, when the task runs. A failed delete is reported with the folder path rather
 * than thrown.
 */
package yo.lib.gl.stage.landscape;

import java.io.File;

import engine.core.Log2;
import rs.lib.mp.ErrorReporter;
import rs.lib.mp.loader.FileUtil;
import rs.lib.mp.loader.RunnableTask;
import rs.lib.mp.task.TaskEvent;

import yo.lib.gl.stage.landscape.photo.PhotoLandscape2;
import yo.lib.model.server.LandscapeServer;

public class RemoveLandscapeFilesTask extends RunnableTask<Object> {
    private final String landscapeId;

    public RemoveLandscapeFilesTask(String landscapeId) {
        this.landscapeId = landscapeId;
    }

    @Override
    protected void doRun() {
        File downloadDir = LandscapeServer.resolveFile("landscape/" + PhotoLandscape2.urlToLandscapeId(landscapeId));
        if (!FileUtil.deleteRecursively(downloadDir)) {
            ErrorReporter.setValue("downloadDir", downloadDir.getAbsolutePath());
            ErrorReporter.report(new IllegalStateException("landscape delete failed"));
        }
    }

    @Override
    protected void doFinish(TaskEvent state) {

    }

    @Override
    protected void log(String message, Object... args) {
        // Each message goes to Log2, tagged with the task's name, before the base logging.
        Log2.logf("RemoveLandscapeFilesTask", super.toString() + "::" + message, args);
        super.log(message, args);
    }
}
