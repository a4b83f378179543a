/*
 * Keeps one process-wide registry of unpacked packs, keyed by source-file path, together with a
 * fixed unpack folder. getInstance builds the registry lazily while holding the class lock.
 * registerPack then locks the instance itself while it changes the map.
 */
package app.appdata;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import engine.core.App;
import platform.android.pack.BallState;

/**
 * The appdata packs unpacked on this device, by the path of the file they came from, and the
 * folder they are unpacked into.
 */
public class InspectorContext {
	public static class Config {
		public final File unpackDir;

		Config(File unpackDir) {
			this.unpackDir = unpackDir;
		}
	}

	private static InspectorContext instance;

	private final Config config;
	private final Map<String, BallState> packs = new HashMap<>();

	private InspectorContext(Config config) {
		this.config = config;
	}

	public static synchronized InspectorContext getInstance() {
		if (instance == null) {
			// The unpack folder is appdata/unpacked inside the Android files directory of the
			// running App's context. It is chosen once, on the first call.
			instance = new InspectorContext(new Config(new File(App.getInstance().getContext().getFilesDir(), "appdata/unpacked")));
		}
		return instance;
	}

	public Config getConfig() {
		return config;
	}

	/**
	 * Registers the pack unpacked from the file at path; a pack already registered for it stays unless replace.
	 */
	public static void registerPack(BallState pack, String path, boolean replace) {
		InspectorContext context = getInstance();
		synchronized (context) {
			if (!replace && context.packs.containsKey(path)) return;
			context.packs.put(path, pack);
		}
	}
}
