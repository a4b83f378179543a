/*
 * Builds photo landscape urls from the landscape server base, read from YoServer on each call. It
 * also extracts the id back from such a url and resolves paths under the app's files folder.
 */
package yo.lib.model.server;

import android.net.Uri;

import java.io.File;
import java.util.List;

import engine.core.App;

/**
 * Where photo landscapes live: on the landscape server (YoServer's landscapeServerUrl, a setting)
 * as "BASE/l/ID", and downloaded under the app's files folder.
 */
public final class LandscapeServer {
	private LandscapeServer() {
	}

	public static String resolvePhotoLandscapeUrl(String shortId) {
		// Example: base B and id X give "B/l/X", and the thumbnail "B/l/X/thumbnail.jpg".
		return YoServer.geti().getLandscapeServerUrl() + "/l/" + shortId;
	}

	public static String resolvePhotoFileUrl(String shortId, String fileName) {
		return resolvePhotoLandscapeUrl(shortId) + "/" + fileName;
	}

	public static String resolvePhotoThumbnailUrl(String shortId) {
		return resolvePhotoFileUrl(shortId, "thumbnail.jpg");
	}

	/** The id of a photo landscape url, the segment after "l". */
	public static String getShortId(String url) {
		List<String> segments = Uri.parse(url).getPathSegments();
		int i = segments.indexOf("l");
		// A url without an "l" segment followed by another segment is returned whole.
		return i >= 0 && i + 1 < segments.size() ? segments.get(i + 1) : url;
	}

	public static File resolveFile(String path) {
		return new File(App.getInstance().getContext().getFilesDir(), path);
	}
}
