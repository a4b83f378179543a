package platform.android.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import rs.lib.mp.loader.RunnableTask;

/**
 * Downloads a url to a file, through a ".part" file renamed when complete. When the file can't be
 * written (its folder can't be made), the alternative file is used; file is then the one written.
 */
public class DownloadTask extends RunnableTask<File> {
	public static final String PART_SUFFIX = ".part";
	private static final OkHttpClient client = new OkHttpClient();

	public final String url;
	public File file;
	private File alternativeFile;

	public DownloadTask(String url, File file) {
		this.url = url;
		this.file = file;
		setName("DownloadTask, url=" + url);
	}

	public void setAlternativeFile(File file) {
		alternativeFile = file;
	}

	@Override
	protected void doRun() {
		File target = file;
		File dir = target.getParentFile();
		if (alternativeFile != null && dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			target = alternativeFile;
			dir = target.getParentFile();
			if (dir != null) dir.mkdirs();
		}
		File part = new File(target.getPath() + PART_SUFFIX);
		Request request = new Request.Builder().url(url).build();
		try (Response response = client.newCall(request).execute()) {
			ResponseBody body = response.body();
			if (!response.isSuccessful() || body == null) {
				throw new IllegalStateException("download failed, code=" + response.code() + ", url=" + url);
			}
			try (InputStream in = body.byteStream()) {
				Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			part.delete();
			throw new IllegalStateException("download failed, url=" + url, e);
		}
		file = target;
		setResult(target);
	}
}
