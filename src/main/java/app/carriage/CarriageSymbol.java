/*
 * Defines a car sprite for the street scene with a random base body color, honk sounds and
 * randomly turned wheels, and plays a numbered sound effect when touched. Each advance runs the
 * base step first and then moves the sprite only while its second state is zero.
 */
package app.carriage;

import app.landscape.actors.StreetLife;
import app.render.gl.AppMotionEvent;
import app.scene.state.CarSprite;
import app.ui.symbol.HonkSounds;
import app.ui.symbol.VehicleColors;

import rs.lib.util.RandomUtil;
import rs.lib.util.StringUtil;

public class CarriageSymbol extends CarSprite {
	private int clicks = 0;

	public CarriageSymbol(StreetLife context) {
		super(context, "CarriageSymbol", 0.35f);
		setWheelSize(85f);
		setLength(11.975f);

		bodyColor = RandomUtil.randomItem(VehicleColors.baseColors);

		defaultSoundNames = HonkSounds.honkSounds;

		// Math.random() * 360 gives degrees and PI / 180 turns them into radians, so a draw of 0.5
		// sets a wheel to 180 degrees, about 3.14 radians.
		myFirstWheel.setRotation((float) (Math.random() * 360 * Math.PI / 180));
		mySecondWheel.setRotation((float) (Math.random() * 360 * Math.PI / 180));
	}

	@Override
	protected void onTouched() {
		int soundNumber = RandomUtil.randomInt(1, 10);
		playSoundEffect("baby-" + StringUtil.Companion.formatNumber(soundNumber), 1);

	}

	@Override
	public void ensureTravelLength() {
		super.ensureTravelLength();
	}

	@Override
	public void advance(long time) {
		super.advance(time);

		// Any nonzero second state leaves the position where it is for this frame.
		int status = getState2();
		if (status == 0) {
			updatePosition(time);
		}

	}

	@Override
	public void onDispose() {
		super.onDispose();
	}

	@Override
	protected void onMotionEvent(AppMotionEvent event) {
		super.onMotionEvent(event);
		clicks += 1;
	}

	@Override
	protected void refreshWeather() {
	}
}
