/*
 * A process-wide singleton that tracks registered download tasks and owns a one-time cleanup. The
 * task from createInitTask recursively deletes every file ending in FileDownloadTask.PART_SUFFIX
 * under "appdata" in the internal files folder and in the folder FileLocator gives. register adds
 * a task and drops it when its finish signal fires.
 */
package platform.android.download;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import engine.core.App;
import kit.core.download.FileDownloadTask;
import rs.lib.mp.loader.RunnableTask;
import rs.lib.mp.task.AsyncTask;
import platform.android.storage.file.FileLocator;

/**
 * Keeps the running file downloads. Its init task, run before the first download, clears the
 * ".part" files that downloads cut off in an earlier run left behind.
 */
public class DownloadManager {
	private static DownloadManager instance;

	private final List<DownloadTask> tasks = new ArrayList<>();
	private boolean initialized;

	/**
	 * Synchronized so concurrent first calls share one instance.
	 */
	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public AsyncTask createInitTask() {
		return new RunnableTask() {
			@Override
			protected void doRun() {
				// Checked and set under the manager's lock, so only the first init task to run
				// deletes anything; later ones return at once, even while the first is still
				// deleting.
				synchronized (DownloadManager.this) {
					if (initialized) return;
					initialized = true;
				}
				File filesDir = App.getInstance().getContext().getFilesDir();
				deleteParts(new File(filesDir, "appdata"));
				// Without external storage FileLocator returns the internal files folder, and the
				// same folder is walked a second time.
				deleteParts(new File(FileLocator.getExternalDir(App.getInstance().getContext()), "appdata"));
			}
		};
	}

	public synchronized void register(DownloadTask task) {
		tasks.add(task);
		task.onFinishSignal.add(e -> unregister(task));
	}

	private synchronized void unregister(DownloadTask task) {
		tasks.remove(task);
	}

	private static void deleteParts(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for a missing folder or a non-directory, which ends the walk there.
		if (files == null) return;
		for (File f : files) {
			if (f.isDirectory()) {
				deleteParts(f);
			} else if (f.getName().endsWith(FileDownloadTask.PART_SUFFIX)) {
				f.delete();
			}
		}
	}
}
