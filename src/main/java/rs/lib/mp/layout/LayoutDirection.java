/*
 * Reads the default locale's direction once, when the class loads; a later locale change does not
 * update the field.
 */
package rs.lib.mp.layout;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Whether controls are laid out right to left, from the default locale.
 */
public class LayoutDirection {
	public static boolean rtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
}
