package rs.lib.mp.platform;

/**
 * Platform switches. With useGl off, text is laid out as one sprite per glyph.
 */
public class Platform {
	public static boolean useGl = false;
}
