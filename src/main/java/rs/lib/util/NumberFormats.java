package rs.lib.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/** Number formats for text that is read back (json dumps): a dot for the decimal point, whatever the locale. */
public class NumberFormats {
	/** Up to three decimals, no grouping: 0.25 gives "0.25", 2 gives "2". */
	public static final NumberFormat decimal = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US));
}
