package yo.host.ui.landscape.source;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import engine.core.Log2;

import rs.lib.mp.ErrorReporter;

import yo.host.Host;
import yo.host.settings.HostModel;
import yo.valdero.core.LandscapeDirectory;

public class LandscapeMigrator {
	private Map<String, String> migratedFiles = new HashMap<>();
	private String targetFolder = "YoWindowWeather";
	private String sourceFolder = "YoWindow";

	public LandscapeMigrator() {
		Host.getInstance().getModel();
		if(HostModel.isAlternateBuild()) {
			this.targetFolder = "YoWindow";
			this.sourceFolder = "YoWindowWeather";
		}
	}

	/**
	 * Returns true when there is nothing to move. Returns false when listing fails or any single
	 * rename fails; files that fail to move are skipped and left out of the map.
	 */
	public boolean migrate(Context context) {
        Log2.log("LandscapeMigrationHelper", "migrate");
		migratedFiles.clear();
		File sourceDir = new File(landscapeDir(sourceFolder));
		if(!sourceDir.exists()) {
            Log2.log("LandscapeMigrationHelper", "migrate: source dir does NOT exists");
			return true;
		}
        // Matches names ending in "yla". The destination name drops ".yla", so "lake.yla" is moved
        // to the file LandscapeDirectory gives for "lake".
        File[] files = sourceDir.listFiles((dir, name) -> name.endsWith("yla"));
        if (files == null) {
            Log2.log("LandscapeMigrationHelper", "migrate: problem listing files");
            return false;
        }
        Log2.logf("LandscapeMigrationHelper", "migrate: source files count %d", files.length);
		if(files.length == 0) {
			return true;
		}
        Log2.logf("LandscapeMigrationHelper", "migrate: from %s to %s", sourceFolder, targetFolder);
		new File(landscapeDir(targetFolder)).mkdirs();
		LandscapeDirectory landscapeDirectory = new LandscapeDirectory(context);
		Map<String, String> movedFiles = new HashMap<>();
		boolean moveOk = true;
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			File destFile = landscapeDirectory.getFile(file.getName().replace(".yla", ""), 1);
			destFile.getParentFile().mkdirs();
            Log2.logf("LandscapeMigrationHelper", "migrate: moving %s to %s", file.getAbsolutePath(), destFile.getAbsolutePath());
			boolean fileMoveOk = file.renameTo(destFile);

			moveOk = moveOk && fileMoveOk;
			// If both the source and destination exist after the rename, the source is deleted; a
			// failed delete is reported through ErrorReporter and the loop goes on.
			if(destFile.exists() && file.exists() && !file.delete()) {
				ErrorReporter.report(new IllegalStateException("Problem removing file: " + file.getAbsolutePath()));
			}
            Log2.logf("LandscapeMigrationHelper", "migrate: moving file ok=%b", fileMoveOk);
			if(!fileMoveOk) {
				continue;
			}
			movedFiles.put("file://" + file.getAbsolutePath(), "file://" + destFile.getAbsolutePath());
		}
        Log2.log("LandscapeMigrationHelper", "migrate: finished");
		// The map is replaced only after the full pass, so it holds just the successful moves of
		// the latest call. After any early return it stays empty from the clear above.
		migratedFiles = movedFiles;
		return moveOk;
	}

	public boolean hasLegacyFiles() {
		File sourceDir = new File(landscapeDir(sourceFolder));
		if(!sourceDir.exists()) {
			return false;
		}
		String[] files = sourceDir.list((dir, name) -> name.endsWith("yla"));
		if (files == null) {
			return false;
		}
		return files.length > 0;
	}

	/**
	 * Builds the path external storage directory / folder / "landscape".
	 */
	private String landscapeDir(String folder) {
		return Environment.getExternalStorageDirectory() + File.separator + folder + File.separator + "landscape";
	}

	public Map<String, String> getMigratedFiles() {
		return migratedFiles;
	}
}
