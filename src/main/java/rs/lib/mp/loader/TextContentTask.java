/*
 * Saves a string to a file as a task. The write runs on the shared executor, and the outcome is
 * posted back through the task's thread controller, where done or errorFinish runs.
 */
package rs.lib.mp.loader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import rs.lib.mp.RsError;

/**
 * Writes its text to its path on the task executor, then finishes on the thread that started it.
 */
public final class TextContentTask extends ContentTask {
	public TextContentTask(String path, String text) {
		super(path, text);
	}

	@Override
	protected void doStart() {
		TaskExecutor.Companion.getInstance().getExecutor().execute(() -> {
			RsError error = null;
			try {
				// Creates the file or truncates an existing one; a missing parent folder throws
				// IOException, which becomes the task's error.
				Files.write(new File(getPath()).toPath(), getText().getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				error = new RsError("error", "Can't write " + getPath() + ", " + e);
			}
			RsError result = error;
			getThreadController().post(() -> {
				if (result != null) {
					errorFinish(result);
				} else {
					done();
				}
			});
		});
	}
}
