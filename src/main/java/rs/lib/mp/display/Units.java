/*
 * Maps a dpi id to a scale by array lookup: id 2 gives 1.5, and ids outside 0..5 throw
 * ArrayIndexOutOfBoundsException. getScale and toScale return the same value.
 */
package rs.lib.mp.display;

/**
 * Density buckets by dpi id (0 ldpi to 5 xxxhdpi) and their scale against mdpi.
 */
public class Units {
	private static final float[] DPI_SCALES = {0.75f, 1f, 1.5f, 2f, 3f, 4f};

	public static float getDpiScale(int dpiId) {
		return DPI_SCALES[dpiId];
	}

	// getScale/toScale: the scale for a scale preset, taken as the dpi bucket scale
	public static float getScale(int preset) {
		return getDpiScale(preset);
	}

	public static float toScale(int preset) {
		return getDpiScale(preset);
	}
}
