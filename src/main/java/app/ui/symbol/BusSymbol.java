/*
 * Bus vehicle, 380 units long, with its own headlight position and one bus honk. refreshWeather
 * hides the second body, back overlay, roof and cabin parts unless the bus is damaged. Touching it
 * plays applause when state2 is 1 and an ouch otherwise.
 */
package app.ui.symbol;

import app.landscape.actors.StreetLife;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;

public class BusSymbol extends Vehicle {
	public boolean damaged = false;

	public BusSymbol(StreetLife streetLife) {
		super(streetLife, "BusSymbol");
		setLength(380);
		setWheelSize(23.2f);
		setScaledSize(0.1f, 0.1f);

        createHeadLight(189, -32);
        setHeadLightOffset(35, 25);

		defaultSoundNames = new String[] {"honk-bus"};
	}

	@Override
	protected void refreshWeather () {
		// With damaged set, the parts are left as they are.
		if (damaged) return;

		// Expects "body" and "cabin" containers holding the named children in the symbol's tree.
		DisplayObject dob = getParentContainer().findDob("body");
		DisplayObjectContainer body = (DisplayObjectContainer)dob;

		dob = body.findDob("body2");
		dob.setVisible3(false);

		dob = body.findDob("backOverlay2");
		dob.setVisible3(false);

		dob = body.findDob("roof2");
		dob.setVisible3(false);

		dob = getParentContainer().findDob("cabin");
		DisplayObjectContainer cabin = (DisplayObjectContainer)dob;

		dob = cabin.findDob("cabin2");
		dob.setVisible3(false);
	}

	@Override
	protected void onTouched() {
		if (getState2() == 1) {
			playSoundEffect("bus_applause", 10);
		}
		else {
			playSoundEffect("bus_ouch", 10);
		}
	}

}
