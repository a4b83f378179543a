/*
 * A runnable task whose run builds a LandscapeMigrator and migrates with the app's context. It
 * then copies the migrator's old-to-new map into MigratedFile records keyed by the old url. Read
 * getMigratedFiles() after the task has run; before that, it is empty.
 */
package yo.host.migration;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import engine.core.App;
import rs.lib.mp.loader.RunnableTask;
import yo.host.ui.landscape.source.LandscapeMigrator;

/**
 * Moves the user's landscapes from the old shared folder into the app's own, in the background.
 */
public class MigrationTask extends RunnableTask<Object> {
	private final Map<String, MigratedFile> migratedFiles = new HashMap<>();

	/** Whether old landscape files wait to be moved. */
	public static boolean isRequired(Context context) {
		// Builds a fresh migrator only to ask whether legacy files exist.
		return new LandscapeMigrator().hasLegacyFiles();
	}

	@Override
	protected void doRun() {
		LandscapeMigrator migrator = new LandscapeMigrator();
		migrator.migrate(App.getInstance().getContext());
		for (Map.Entry<String, String> entry : migrator.getMigratedFiles().entrySet()) {
			// The old url is both the map key and from; the new url becomes to.
			migratedFiles.put(entry.getKey(), new MigratedFile(entry.getKey(), entry.getValue()));
		}
	}

	public Map<String, MigratedFile> getMigratedFiles() {
		return migratedFiles;
	}

	/** A landscape file moved: its old and new url. */
	public static class MigratedFile {
		public final String from;
		public final String to;

		public MigratedFile(String from, String to) {
			this.from = from;
			this.to = to;
		}
	}
}
