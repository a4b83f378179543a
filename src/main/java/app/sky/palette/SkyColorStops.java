package app.sky.palette;

import engine.core.Flags;
import engine.core.Stop;
import engine.core.color.ColorInterpolator;

public class SkyColorStops extends ColorInterpolator {
	public SkyColorStops() {
		super(stops());
	}
	
	private static Stop[] stops() {
		// Both branches end on white from 7 up to 25; only the low end differs between the debug
		// and normal palettes.
		return Flags.debug ? new Stop[] {
				new Stop(-12, 0x3C5F7D),
				new Stop(0, 0x3C5F7D),
				new Stop(1, 0x3C5F7D),
				new Stop(2, 0xAC7B57),
				new Stop(4, 0xFAD9D9),
				new Stop(7, 0xFFFFFF),
				new Stop(25, 0xFFFFFF)}
				:
				new Stop[] {
				new Stop(-10, baseColor),
				new Stop(-5, 0x563D2B),
				new Stop(-3, 0x916748),
				new Stop(2, 0xAC7B57),
				new Stop(4, 0xFAD9D9),
				new Stop(7, 0xFFFFFF),
				new Stop(25, 0xFFFFFF)
		};
	}

	/**
	 * This is a mutable static read by ShortColorStops when it builds its stops, so a later
	 * assignment only affects interpolators built afterwards.
	 */
	static public int baseColor = 0x1D314D;
}
