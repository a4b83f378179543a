package app.landscape.io;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.landscape.LandscapeInfoHelper;
import yo.lib.gl.stage.landscape.LandscapeInfo;

/**
 * Reads the infos of the landscape files (.yla) of a folder, newest first; files without a manifest are left out.
 */
public class LandscapeReader {
	public List<LandscapeInfo> read(File dir) {
		List<LandscapeInfo> infos = new ArrayList<>();
		File[] files = dir.listFiles((d, name) -> name.endsWith(".yla"));
		// listFiles gives null when the folder is missing or cannot be read; the result is then an
		// empty list.
		if (files == null) return infos;
		Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
		LandscapeInfoHelper helper = new LandscapeInfoHelper();
		for (File file : files) {
			LandscapeInfo info = helper.loadFromPath("file://" + file.getAbsolutePath());
			if (info != null && info.hasManifest()) infos.add(info);
		}
		return infos;
	}
}
