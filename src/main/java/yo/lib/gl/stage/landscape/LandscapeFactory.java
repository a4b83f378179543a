/*
 * Picks a load task from a landscape id: a URI or an absolute path becomes a photo landscape load
 * task on a parsed Uri, any other id becomes a class load task, and ids starting with "#" are
 * rejected.
 */
package yo.lib.gl.stage.landscape;

import android.net.Uri;

import rs.lib.mp.ErrorReporter;
import rs.lib.mp.uri.UriUtil;

import app.stage.LandscapeStage;

import yo.lib.gl.stage.landscape.photo.PhotoLandscapeLoadTask;

public class LandscapeFactory {
    public static LandscapeTask create(LandscapeStage landscapeStage, String landscapeId) {
        if (landscapeId.startsWith("#")) {
            ErrorReporter.setValue("landscapeId", landscapeId);
            throw new IllegalArgumentException("unexpected landscape id");
        } else {
            boolean isAbsolutePath = landscapeId.startsWith("/");
            Uri uri = null;
            if (UriUtil.isUri(landscapeId)) {
                uri = Uri.parse(landscapeId);
            } else if (isAbsolutePath) {
                uri = Uri.parse("file://" + landscapeId);
            }
            if (uri != null) {
                return new PhotoLandscapeLoadTask(landscapeStage, uri);
            } else {
                return new LandscapeClassLoadTask(landscapeStage, landscapeId);
            }
        }
    }
}
