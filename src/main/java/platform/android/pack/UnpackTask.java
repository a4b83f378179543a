/*
 * A task whose result is a BallState. The target folder is wiped and recreated, then each zip
 * entry is written below it after a check that its canonical path stays inside. File entries are
 * recorded by name, directory entries only created. An IOException or an entry leaving the folder
 * ends the run with an IllegalStateException.
 */
package platform.android.pack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import rs.lib.mp.loader.FileUtil;
import rs.lib.mp.loader.RunnableTask;

/**
 * Unpacks a zip file into a folder of the unpack dir named after the zip (its name without the
 * extension); the result is the unpacked pack. With deleteSource the zip is removed afterwards.
 */
public class UnpackTask extends RunnableTask<BallState> {
	private final String path;
	private final boolean deleteSource;
	private final File unpackDir;

	public UnpackTask(String path, boolean deleteSource, File unpackDir) {
		this.path = path;
		this.deleteSource = deleteSource;
		this.unpackDir = unpackDir;
		setName("UnpackTask, path=" + path);
	}

	@Override
	protected void doRun() {
		File source = new File(path);
		String name = source.getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name that only starts with a dot whole; "pack.v2.zip" becomes "pack.v2".
		if (dot > 0) name = name.substring(0, dot);
		File dir = new File(unpackDir, name);
		// Wiped first so files from an earlier unpack of the same pack don't stay behind.
		if (dir.exists()) FileUtil.deleteRecursively(dir);
		dir.mkdirs();
		List<String> files = new ArrayList<>();
		try (InputStream in = new FileInputStream(source); ZipInputStream zip = new ZipInputStream(in)) {
			// The trailing separator stops a sibling such as "packs" from passing the prefix test
			// for "pack".
			String root = dir.getCanonicalPath() + File.separator;
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File f = new File(dir, entry.getName());
				if (!f.getCanonicalPath().startsWith(root)) {
					throw new IllegalStateException("zip entry outside the unpack folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				// Parent folders are made here because a zip need not list directory entries
				// before their files.
				f.getParentFile().mkdirs();
				// Copies from the zip stream to the end of the current entry, leaving the stream
				// open for the next one.
				Files.copy(zip, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
				files.add(entry.getName());
			}
		} catch (IOException e) {
			throw new IllegalStateException("unpack failed, path=" + path, e);
		}
		// Reached only after every entry was written, so a failed unpack never deletes the zip.
		if (deleteSource) source.delete();
		setResult(new BallState(name, dir, files));
	}
}
