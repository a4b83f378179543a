/*
 * Opens an input stream for a uri: with no scheme or the file scheme it reads the uri's path
 * straight from the file system, otherwise it asks the context's content resolver. The caller owns
 * and closes the stream.
 */
package yo.valdero.core.io;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the bytes behind a uri: a file:// uri or a plain path from the file system, any other
 * scheme (content://) through the context's content resolver.
 */
public class UriStreamOpener {
	private final Context context;

	public UriStreamOpener(Context context) {
		this.context = context;
	}

	public InputStream open(Uri uri) throws IOException {
		String scheme = uri.getScheme();
		if (scheme == null || "file".equals(scheme)) {
			return new FileInputStream(uri.getPath());
		}
		InputStream stream = context.getContentResolver().openInputStream(uri);
		// The resolver can return null instead of throwing, so that case becomes an IOException
		// naming the uri.
		if (stream == null) {
			throw new IOException("Can't open " + uri);
		}
		return stream;
	}
}
