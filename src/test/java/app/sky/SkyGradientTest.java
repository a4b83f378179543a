/*
 * Checks the sky's stop tables and colour helpers: number tables hold their end values outside
 * their range and interpolate inside it, colour tables blend each channel, GradientUtil gives
 * colour and alpha only within its stops, and the colour utilities mix, multiply and desaturate.
 */
package app.sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;

import app.sky.model.SkyBrightnessGradient;
import app.sky.palette.OpacityStops;
import app.sky.palette.TemperatureColorStops;
import engine.core.color.ColorAlpha;
import engine.core.color.gradient.ColorStop;
import engine.core.color.gradient.GradientUtil;
import kit.core.color.ColorUtil;
import kit.core.color.HslColor;
import kit.core.color.HslUtil;

public class SkyGradientTest {

	@Test
	public void numbersAreInterpolatedAndHeldAtTheEnds() {
		OpacityStops opacity = new OpacityStops();
		// Below the first stop the first value comes back exactly, hence a delta of 0.
		assertEquals(0.18f, (Float) opacity.get(-20), 0f);
		assertEquals(0.72f, (Float) opacity.get(3.5f), 1e-6f);
		assertEquals(1f, (Float) opacity.get(30), 0f);
		assertEquals(142.5f, (Float) SkyBrightnessGradient.instance.valueAt(0), 1e-4f);
	}

	@Test
	public void colorsAreInterpolatedPerChannel() {
		TemperatureColorStops sky = new TemperatureColorStops();
		assertEquals(0x172E60, (int) (Integer) sky.get(-30));
		// halfway from 0xFAD9D9 to white
		assertEquals(0xFDECEC, (int) (Integer) sky.get(6.5f));
		assertEquals(0xFFFFFF, (int) (Integer) sky.get(10));
	}

	@Test
	public void colorStopsGiveColorAndAlphaInsideOnly() {
		ArrayList<ColorStop> stops = new ArrayList<>();
		stops.add(new ColorStop(0x000000, 0f, 0f));
		stops.add(new ColorStop(0xFF8040, 255f, 1f));
		// 127.5 is halfway from 0 to 255, so each channel halves, FF to 80, 80 to 40 and 40 to 20,
		// and alpha is 0.5.
		ColorAlpha c = GradientUtil.interpolate(stops, 127.5f, new ColorAlpha());
		assertEquals(0x804020, c.color);
		assertEquals(0.5f, c.alpha, 1e-6f);
		// 300 lies past the last stop at 255, so the result is null rather than a held end colour.
		assertNull(GradientUtil.interpolate(stops, 300f, new ColorAlpha()));
	}

	@Test
	public void lightColorsAreMixedMultipliedAndDesaturated() {
		// Each channel is scaled by 0x80/0xFF: FF gives 80, 80 gives 40, 40 gives 20.
		assertEquals(0x804020, ColorUtil.multiply(0xFF8040, 0x808080));
		assertEquals(ColorUtil.mix(0x102030, 0xF0E0D0, 0.25f), ColorUtil.mix(0x102030, 0.25f, 0xF0E0D0));
		// Per channel 0x10 + 0.25 × (0xF0 − 0x10) = 0x48, and likewise 0x50 and 0x58.
		assertEquals(0x485058, ColorUtil.mix(0x102030, 0xF0E0D0, 0.25f));

		HslColor hsl = HslUtil.toHsl(0xFF8040, new HslColor());
		assertEquals(20.1f, hsl.getHue(), 0.1f);
		assertEquals(0xFF8040, HslUtil.toRgb(hsl));
		hsl.setSaturation(0f);
		// With no saturation only lightness is left: (0xFF + 0x40) / 2 = 159.5, rounded to 0xA0.
		assertEquals(0xA0A0A0, HslUtil.toRgb(hsl));
	}

	@Test
	public void theSkyGradientHasTheBandsOfTheSkysColourQuadsAtEverySunElevation() {
		// SkyColorQuads draws one quad between neighbouring stops, three quads
		app.sky.model.SunsetGradient gradient = new app.sky.model.SunsetGradient();
		// Steps of 0.25 are exact in float, so the loop reaches 30 and samples 201 elevations.
		for (float elevation = -20; elevation <= 30; elevation += 0.25f) {
			int n = gradient.stopsAt(elevation).size();
			assertEquals("at " + elevation, true, n >= 2 && n <= 4);
		}
	}
}
