/*
 * Static lookups on androidx DocumentFile: a named plain file in a folder, a folder reached one
 * path segment at a time, and the files in a folder with a given extension.
 */
package common.core.io.document;

import androidx.documentfile.provider.DocumentFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds files and folders in a document tree.
 */
public final class DocumentFileUtil {
	private DocumentFileUtil() {
	}

	public static DocumentFile findFile(DocumentFile dir, String name) {
		DocumentFile file = dir.findFile(name);
		// A folder with that name counts as not found.
		return file != null && file.isFile() ? file : null;
	}

	/** The folder at a relative path ("a/b") under the base folder, or null. */
	public static DocumentFile findDir(DocumentFile baseDir, String relativePath) {
		DocumentFile dir = baseDir;
		for (String part : relativePath.split("/")) {
			// Empty segments from leading, trailing or doubled slashes are skipped, so "/a//b/"
			// finds the same folder as "a/b", and an empty path returns baseDir itself.
			if (part.isEmpty()) continue;
			dir = dir.findFile(part);
			// A missing segment or a plain file on the way ends the walk with null.
			if (dir == null || !dir.isDirectory()) return null;
		}
		return dir;
	}

	/** The files of a folder with that extension. */
	public static List<DocumentFile> listFiles(DocumentFile dir, String extension) {
		List<DocumentFile> list = new ArrayList<>();
		for (DocumentFile file : dir.listFiles()) {
			String name = file.getName();
			// The extension is given without its dot and compared case-sensitively: "jpg" matches
			// "x.jpg" but not "x.JPG".
			if (file.isFile() && name != null && name.endsWith("." + extension)) list.add(file);
		}
		return list;
	}
}
