/*
 * Builds appdata paths for landscape resources, and maps built-in landscape ids to folder names by
 * dropping their fixed prefix.
 */
package yo.lib.model.server;

/**
 * Paths of the app's downloadable data (appdata): landscape resources live under "landscape/".
 */
public final class AppdataServer {
	private static final String NATIVE_PREFIX = "com.yowindow.";

	private AppdataServer() {
	}

	/** The path of a landscape resource relative to the appdata root, e.g. "landscape/village/winter". */
	public static String buildRelativePathForLandscapeResource(String path) {
		return "landscape/" + path;
	}

	/** The appdata folder name of a built-in landscape: its id without the app prefix, e.g. "village". */
	public static String resolveNativeLandscapePath(String landscapeId) {
		// Ids without the prefix, and null, are returned unchanged.
		if (landscapeId != null && landscapeId.startsWith(NATIVE_PREFIX)) {
			return landscapeId.substring(NATIVE_PREFIX.length());
		}
		return landscapeId;
	}
}
