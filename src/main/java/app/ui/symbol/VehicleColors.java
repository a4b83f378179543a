/*
 * Body colour palettes as 0xRRGGBB ints. Each extended array is built with ArrayUtils.addAll,
 * which returns a new array holding the base entries followed by the extras.
 */
package app.ui.symbol;

import org.apache.commons.lang3.ArrayUtils;

public class VehicleColors {

	static public final int[] baseColors = {0x95805d, 0xb61000, 0xa03f3e, 0x00b1dd, 0x7acade, 0xffcc00, 0x4aab30, 0x68a657, 0x70b25e, 0x736a9f, 0xff8400};
	/**
	 * Fiat500Symbol picks a civil car's colour from this list.
	 */
	static public final int[] paletteWithNeutrals = ArrayUtils.addAll(baseColors, 0x404040, 0xffffff, 0xbaad8a);

	static public final int[] altBaseColors = {0x763131, 0x786852, 0x896150, 0x577ba3, 0x3f5f84, 0x3f7984, 0x426d3b, 0x65a357, 0x434343};
	static public final int[] altPaletteExtended = ArrayUtils.addAll(altBaseColors, 0xbcbcbc, 0xbca88c);

	static public final int[] altPaletteVariant = ArrayUtils.addAll(altBaseColors, 0xa72929);

	static public final int[] premiumPalette = ArrayUtils.addAll(paletteWithNeutrals, 0xd1789b, 0x78d17c);
}
