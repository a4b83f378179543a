/*
 * Checks whether the server holds a newer copy of a remote landscape. doInit rejects ids that
 * aren't HTTP URLs, then adds a JSON download of the landscape's landscape.ywlj file as a child
 * task. On success, that file's "version" is compared with the local manifest's version, and a
 * newer server version marks the landscape info starred and revalidates it.
 */
package yo.lib.gl.stage.landscape;

import org.json.JSONObject;

import lib.core.json.JsonHelper;
import rs.lib.json.JsonDownloadTask;
import rs.lib.mp.ErrorReporter;
import rs.lib.mp.task.CompositeTask;

import yo.lib.model.server.LandscapeServer;
import yo.lib.gl.stage.landscape.photo.PhotoLandscape2;

public class CheckLandscapeServerVersionTask extends CompositeTask {

    private String landscapeId;

    public CheckLandscapeServerVersionTask(String landscapeId) {
        this.landscapeId = landscapeId;
    }

    private void requestVersion() {
        String url = LandscapeServer.resolvePhotoFileUrl(PhotoLandscape2.urlToLandscapeId(landscapeId), "landscape.ywlj");
        JsonDownloadTask request = new JsonDownloadTask(url);
        // A failed download ends quietly, with no version check and nothing starred.
        request.onFinishCallback = (e) -> {
            if (!request.isSuccess()) {
                return;
            }

            JSONObject json = request.getJsonObject();
            checkVersion(json);
        };

        add(request, false, "successive");
    }

    @Override
    protected void doInit() {
        super.doInit();
        // This runs before any request is queued, so a local id throws during init.
        if (!LandscapeInfo.isHttpUrl(landscapeId)) {
            ErrorReporter.setValue("landscapeId", landscapeId);
            throw new IllegalStateException("Only remote landscapes expected");
        }
        requestVersion();
    }

    private void checkVersion(JSONObject json) {
        // A missing "version" counts as 1. Example: server 3 against manifest 2 stars the
        // landscape, while server 2 against manifest 2 changes nothing.
        int version = JsonHelper.getInt(json, "version", 1);

        LandscapeInfo info = LandscapeInfoCollection.getInstance().getInfo(landscapeId);
        LandscapeManifest manifest = info.getManifest();
        if (manifest == null && info.getManifest() == null) {
            ErrorReporter.setValue("landscapeId", landscapeId);
            ErrorReporter.report(new IllegalStateException("CheckLandscapeServerVersionTask, info.getManifest() is null"));
            return;
        }

        if (manifest.getVersion() < version) {
            info.setStarred(true);
            info.validate();
        }
    }
}
