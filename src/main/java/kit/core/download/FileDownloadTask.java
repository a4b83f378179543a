/*
 * Fetches a url with OkHttp and stores the body at file, writing a sibling .part file first and
 * then moving it into place. doStart skips the request when a non-empty file exists and retry is
 * off, or else it enqueues a call on one shared client. The body is written on OkHttp's callback
 * thread, and finishOnThread posts the outcome to the thread controller, where done or errorFinish
 * runs. call holds the request in flight so that doCancel can stop it.
 */
package kit.core.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import platform.io.util.StreamUtil;
import rs.lib.mp.RsError;
import rs.lib.mp.Threads;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.task.AsyncTask;

/**
 * Downloads a url into a file (through a temporary file beside it, so a broken download leaves no
 * partial file). A file that is already there is kept unless retry is set.
 */
public class FileDownloadTask extends AsyncTask {
	public static final String PART_SUFFIX = ".part";
	/**
	 * Shared by every task and made on first use in getClient, under the class lock.
	 */
	private static OkHttpClient client;

	public final String url;
	public File file;
	/** Download again even if the file is already there. */
	public boolean retry;
	private Call call;

	public FileDownloadTask(String url, File file) {
		this.url = url;
		this.file = file;
	}

	private static synchronized OkHttpClient getClient() {
		if (client == null) {
			client = new OkHttpClient();
		}
		return client;
	}

	@Override
	protected void doStart() {
		// A zero-length file counts as missing, so an empty leftover is fetched again.
		if (!retry && file.isFile() && file.length() > 0) {
			done();
			return;
		}
		Request request;
		try {
			request = new Request.Builder().url(url).build();
		} catch (IllegalArgumentException e) {
			errorFinish(new RsError(e, e.getMessage()));
			return;
		}
		call = getClient().newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call c, IOException e) {
				finishOnThread(e);
			}

			@Override
			public void onResponse(Call c, Response response) {
				IOException failure = null;
				// Closing the response also closes its body, both on success and on any exception
				// from write.
				try (Response r = response) {
					if (!r.isSuccessful()) {
						throw new IOException("Unexpected code " + r);
					}
					write(r.body());
				} catch (IOException e) {
					failure = e;
				}
				finishOnThread(failure);
			}
		});
	}

	private void write(ResponseBody body) throws IOException {
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("can't create " + dir);
		}
		// For example, a file at a/b.jpg is first written as a/b.jpg.part.
		File tmp = new File(file.getPath() + PART_SUFFIX);
		try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
			StreamUtil.copy(in, out);
		}
		// If an old file cannot be deleted, the rename is skipped; either failure removes the
		// .part file and fails the download.
		if (file.exists() && !file.delete() || !tmp.renameTo(file)) {
			tmp.delete();
			throw new IOException("can't write " + file);
		}
	}

	private void finishOnThread(IOException e) {
		Threads.getThreadController().post(() -> {
			call = null;
			// A cancelled task reports neither done nor an error.
			if (isCancelled()) {
				return null;
			}
			if (e != null) {
				errorFinish(new RsError("loadError", LocaleManager.translate("Update error"), e.getMessage()));
			} else {
				done();
			}
			return null;
		});
	}

	@Override
	protected void doCancel() {
		if (call != null) {
			call.cancel();
		}
	}
}
