/*
 * Door controller that hands each creature a DoorEnterScript. A spawned creature gets state 3 and
 * ends its door walk at its own position. A moving creature ends at the given value, or at a
 * random zone depth when none is given. On exit, the traffic controller picks a spot, a route is
 * found from this door to it, and the route runs as a ManRouteScript.
 */
package app.landscape.actors;

import java.util.ArrayList;

import lib.core.script.Script;

import app.creature2.ManCreature;
import app.creature2.ManRouteScript;
import app.landscape.room.Door;
import app.ui.symbol.VehicleLayout;

public class DoorScript extends DoorController {

	public DoorScript (StreetLife streetLife, Door door, String personClassName, RandomZone zone, VehicleLayout vehicle) {
		super(streetLife, door, personClassName);
		this.item = zone;
		this.occupant = vehicle;
		// A null door leaves x and z at their inherited values.
		if (door == null) return;

		// x comes from the door's enter screen point and z from the zone's z1, so zone must be
		// non-null whenever door is.
		this.x = door.enterScreenPoint.getX();
		this.z = zone.z1;
	}

	@Override
	public Script createSpawnable (ManCreature man) {
		man.setState(3);
		DoorEnterScript script = new DoorEnterScript(this, man);
		script.doorScript.endX = man.getPosition();
		return script;
	}

	@Override
	public void onExit (ManCreature man) {
		Placement spot = man.getStreetLife().getTrafficController().chooseRouteFrom(man, this);
		ArrayList<Placement> nodes = man.getStreetLife().getTrafficController().getPathProjector().findRoute(this, spot);
		man.globalToLocal(new ManRouteScript(man, nodes));
	}

	@Override
	public Script createMotion (ManCreature man, float x) {
		man.setWeatherAware(false);
		DoorEnterScript script = new DoorEnterScript(this, man);
		// NaN means no target was given, so a random value between the zone's z1 and z2 is used;
		// for example z1=2, z2=6 gives a value from 2 up to 6.
		if (Float.isNaN(x)) {
			x = ((RandomZone)this.item).randomZ();
		}
		script.doorScript.endX = x;

		return script;
	}
}
