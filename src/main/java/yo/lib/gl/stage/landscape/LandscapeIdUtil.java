/*
 * Classifies landscape ids by a prefix that the server's url resolver builds.
 */
package yo.lib.gl.stage.landscape;

import yo.lib.model.server.LandscapeServer;

/**
 * Tells the kinds of landscape ids apart.
 */
public class LandscapeIdUtil {
	/**
	 * A photo landscape downloaded from the landscape server: its id is its url there, "BASE/l/ID".
	 */
	public static boolean isServerPhotoLandscape(String landscapeId) {
		// A null id is never a match; the prefix is what LandscapeServer resolves for an empty id,
		// and it is rebuilt on every call.
		return landscapeId != null && landscapeId.startsWith(LandscapeServer.resolvePhotoLandscapeUrl(""));
	}
}
