/*
 * Keeps a 3×4 colour matrix beside a font style and multiplies each adjustment onto it, so the
 * adjustments stack in call order until clear restores the identity. transform runs a 0xRRGGBB
 * colour through the matrix and clamps each channel to 0..255.
 */
package rs.lib.mp.display.theme;

/**
 * A palette: a text style whose colours go through a colour matrix (a tint, then saturation,
 * contrast and brightness adjustments), as text fields drawn with it show them.
 */
public class Palette extends rs.lib.mp.display.font.FontStyle {
	/** Rows r, g, b: three multipliers and an offset (0..1) each. */
	private final float[] matrix = new float[12];

	public Palette(String fontName, float fontSize) {
		super(fontName, fontSize);
		clear();
	}

	/** Back to no change. */
	public void clear() {
		java.util.Arrays.fill(matrix, 0);
		// Sets the identity: entries 0, 5 and 10 are the diagonal of the r, g and b rows, and
		// every offset stays 0.
		matrix[0] = 1;
		matrix[5] = 1;
		matrix[10] = 1;
	}

	/** Multiplies each channel by the channel of color (0xRRGGBB). */
	public void setColor(int color) {
		concat(new float[] {
				((color >> 16) & 0xff) / 255f, 0, 0, 0,
				0, ((color >> 8) & 0xff) / 255f, 0, 0,
				0, 0, (color & 0xff) / 255f, 0});
	}

	/** 1 keeps the colours, 0 turns them grey (by luminance). */
	public void setSaturation(float value) {
		// The weights 0.213, 0.715 and 0.072 add up to 1, so at value 0 every row gives the same
		// grey; pure red becomes 0.213 in each channel, about 54 of 255.
		float r = 0.213f * (1 - value);
		float g = 0.715f * (1 - value);
		float b = 0.072f * (1 - value);
		concat(new float[] {
				r + value, g, b, 0,
				r, g + value, b, 0,
				r, g, b + value, 0});
	}

	/** 1 keeps the colours, less draws them toward middle grey. */
	public void setContrast(float value) {
		// The offset keeps 0.5 fixed: at value 0.5 a channel of 1 gives 0.75 (191) and a channel
		// of 0 gives 0.25 (64).
		float offset = 0.5f * (1 - value);
		concat(new float[] {
				value, 0, 0, offset,
				0, value, 0, offset,
				0, 0, value, offset});
	}

	/** Multiplies the colours by value: 1 keeps them, 0 is black. */
	public void setBrightness(float value) {
		concat(new float[] {
				value, 0, 0, 0,
				0, value, 0, 0,
				0, 0, value, 0});
	}

	/** The colour (0xRRGGBB) as the palette shows it. */
	public int transform(int color) {
		float[] in = {((color >> 16) & 0xff) / 255f, ((color >> 8) & 0xff) / 255f, (color & 0xff) / 255f};
		int result = 0;
		for (int row = 0; row < 3; row++) {
			float c = matrix[row * 4 + 3];
			for (int i = 0; i < 3; i++) {
				c += matrix[row * 4 + i] * in[i];
			}
			// After setColor(0xFF8000), white maps to 0xFF8000: green becomes 128/255, and
			// round(0.502 × 255) is 128.
			int v = Math.max(0, Math.min(255, Math.round(c * 255)));
			result = (result << 8) | v;
		}
		return result;
	}

	/** Applies m after the present matrix. */
	private void concat(float[] m) {
		float[] out = new float[12];
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 4; col++) {
				float v = col == 3 ? m[row * 4 + 3] : 0;
				for (int k = 0; k < 3; k++) {
					// Builds out = m × matrix plus m's offset, so m acts on the colour the present
					// matrix has already produced.
					v += m[row * 4 + k] * matrix[k * 4 + col];
				}
				out[row * 4 + col] = v;
			}
		}
		System.arraycopy(out, 0, matrix, 0, 12);
	}
}
