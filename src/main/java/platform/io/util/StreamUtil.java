/*
 * Stream helpers built on copy, which moves data through one 8192-byte buffer until read reports
 * the end of the stream; readBytes collects into memory and save writes into a file it creates.
 * None of them closes the input stream.
 */
package platform.io.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtil {
	private static final int BUFFER_SIZE = 8192;

	private StreamUtil() {
	}

	/**
	 * Copies the rest of in to out; neither is closed. Returns the number of bytes copied.
	 */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		long total = 0;
		int n;
		// A short read is fine: only the n bytes read are written.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			total += n;
		}
		out.flush();
		return total;
	}

	/**
	 * The rest of the stream; the stream is not closed.
	 */
	public static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	/**
	 * Writes the rest of in to dir/fileName, creating dir. False when it could not be written.
	 */
	public static boolean save(InputStream in, File dir, String fileName) {
		if (!dir.isDirectory() && !dir.mkdirs()) return false;
		File file = new File(dir, fileName);
		try (OutputStream out = new FileOutputStream(file)) {
			copy(in, out);
			return true;
		} catch (IOException e) {
			// A failed write, a failed close included, deletes the partial file; the caller only
			// sees false.
			file.delete();
			return false;
		}
	}
}
