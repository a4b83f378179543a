/*
 * Stores one int, 0 until setMode changes it; the class offers no getter for it.
 */
package rs.lib.gl.sprite;

/**
 * The mode a loader sets on a sprite tree for finding its symbols' atlas. Nothing in the build
 * reads it yet.
 */
public class TextureAtlasDetector {
	private int mode;

	public void setMode(int mode) {
		this.mode = mode;
	}
}
