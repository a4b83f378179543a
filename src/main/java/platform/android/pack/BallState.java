/*
 * Filled by UnpackTask: name is the zip's file name without extension, dir the folder it went
 * into, files the entry names of the zip's files in archive order, directory entries left out.
 */
package platform.android.pack;

import java.io.File;
import java.util.List;

/**
 * An unpacked file pack: the folder it was unpacked into and the relative paths of its files.
 */
public class BallState {
	public final String name;
	public final File dir;
	public final List<String> files;

	public BallState(String name, File dir, List<String> files) {
		this.name = name;
		this.dir = dir;
		this.files = files;
	}
}
