/*
 * Holds two mutable global flags, both false until assigned; nothing here reads or writes them.
 */
package rs.lib.mp.platform;

/**
 * Platform switches. With useGl off, text is laid out as one sprite per glyph.
 */
public class Platform {
	public static boolean useGl = false;

	/** The device is a tablet (set with Config.tablet when the configuration is applied). */
	public static boolean isTablet = false;
}
