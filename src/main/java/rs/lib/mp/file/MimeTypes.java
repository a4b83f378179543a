/*
 * Tells image types by the "image/" prefix, case-sensitively; null is not an image.
 */
package rs.lib.mp.file;

/**
 * Mime type tests.
 */
public final class MimeTypes {
	private MimeTypes() {
	}

	public static boolean isImage(String mimeType) {
		return mimeType != null && mimeType.startsWith("image/");
	}
}
