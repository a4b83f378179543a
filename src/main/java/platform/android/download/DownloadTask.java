/*
 * A FileDownloadTask with retry on and a name built from its url; just before the base start it
 * may swap its target for the alternative file.
 */
package platform.android.download;

import java.io.File;

import kit.core.download.FileDownloadTask;

/**
 * Downloads a url to a file, always anew. When the file's folder can't be made, the alternative
 * file is used; file is then the one written.
 */
public class DownloadTask extends FileDownloadTask {
	private File alternativeFile;

	public DownloadTask(String url, File file) {
		super(url, file);
		retry = true;
		setName("DownloadTask, url=" + url);
	}

	public void setAlternativeFile(File file) {
		alternativeFile = file;
	}

	@Override
	protected void doStart() {
		File dir = file.getParentFile();
		// The swap needs all of these: an alternative was set, the target has a parent folder, and
		// that folder is missing and can't be created. An existing folder keeps the original file.
		if (alternativeFile != null && dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			file = alternativeFile;
		}
		super.doStart();
	}
}
