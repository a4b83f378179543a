/*
 * Alpha bits are ignored; the weights sum to 1, so white gives 1 and pure red 0xFF0000 gives
 * 0.299.
 */
package platform.core.color;

public final class TintUtil {
	private TintUtil() {
	}

	/** Puts the grey level (luma, 0..1) of the RGB colour into the source. */
	public static void apply(int rgb, TintSource source) {
		int r = (rgb >> 16) & 0xff;
		int g = (rgb >> 8) & 0xff;
		int b = rgb & 0xff;
		source.setValue((0.299f * r + 0.587f * g + 0.114f * b) / 255f);
	}
}
