/*
 * A static helper that passes a unit id to UnitNames.localize and returns that text unchanged.
 */
package engine.base.units;

import base.core.units.UnitNames;

/**
 * Unit names as the inspector writes them beside a value.
 */
public final class UnitText {
	private UnitText() {
	}

	/** The shown, translated name of a unit id of the selected unit system. */
	public static String formatUnit(String unit) {
		return UnitNames.localize(unit);
	}
}
