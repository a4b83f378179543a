/*
 * Holds four fixed colour integers; getColors returns the shared array itself.
 */
package app.stage.train;

public final class ColorPalette {
	private static final Integer[] colors = {8139057, 8923947, 7878712, 7418161};

	public static final Integer[] getColors() {
		return colors;
	}
}
