/*
 * Takes the expired paths from the repository and deletes each one under "appdata/" in both file
 * roots. Each path leaves the repository before its files are deleted, so it is handed out only
 * once, even when the deletion fails.
 */
package yo.lib.model.appdata;

import android.content.Context;

import java.io.File;
import java.util.List;

import engine.core.App;
import engine.core.Log2;
import rs.lib.mp.loader.FileUtil;
import rs.lib.mp.loader.RunnableTask;
import yo.lib.model.repository.YoRepository;

/**
 * Deletes the downloaded appdata files that have not been used for their whole expiration age,
 * from the app's files folder and from its external files folder.
 */
public class PurgeAppdataFilesTask extends RunnableTask {
	@Override
	protected void doRun() {
		List<String> paths = YoRepository.geti().getAppDataRepository().removeExpired(System.currentTimeMillis());
		Context context = App.getInstance().getContext();
		File externalDir = context.getExternalFilesDir(null);
		for (String path : paths) {
			Log2.log("PurgeAppdataFilesTask: removing " + path);
			FileUtil.deleteRecursively(new File(context.getFilesDir(), "appdata/" + path));
			// getExternalFilesDir returns null when shared storage is unavailable, and then only
			// the internal copy is deleted.
			if (externalDir != null) {
				FileUtil.deleteRecursively(new File(externalDir, "appdata/" + path));
			}
		}
	}
}
