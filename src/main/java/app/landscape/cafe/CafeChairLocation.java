/*
 * One seat in a cafe zone, holding its position, seating offset and facing direction. Spawning
 * uses a walk-in CafeEntranceScript (mode 3) and motion a leaving one (mode 4), while onEnter
 * seats the man at once.
 */
package app.landscape.cafe;

import app.creature2.ManCreature;
import app.landscape.actors.RandomZone;
import app.landscape.actors.ActivatableBehavior;

import engine.core.Log2;
import lib.core.script.Script;

import yo.lib.gl.stage.landscape.LandscapeWeatherLayer;

public class CafeChairLocation extends ActivatableBehavior {
	public CafeSeats seats;
	public ChairGroup chairGroup;
	public ManCreature occupant;
	public float offsetX;
	public float offsetY;

	public CafeChairLocation(String id, RandomZone scene, float x, float z, float offsetX, float offsetY, int direction) {
		this.id = id;
		this.item = scene;
		this.x = x;
		this.z = z;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.direction = direction;
	}

	@Override
	public Script createSpawnable(ManCreature man) {
		return new CafeEntranceScript(man, this, 3);
	}

	@Override
	public void onEnter(ManCreature man) {
		// A busy chair is only logged; the man is still seated and the chair stays active.
		if (isActive()) {
			Log2.error("CafeChairLocation.add(), chair is busy, id=" + id);
		}
		// The chair's direction becomes the man's state before he is placed at its depth and
		// offsets.
		man.setState(direction);
		man.setPosition(z);
		man.setMappedX(offsetX);
		man.setMappedY(offsetY);
		man.getStreetLife().addActor((LandscapeWeatherLayer) man);
		man.globalToLocal(new DrinkBehavior(man, this));
		setActive(true);
		man.setWeatherAware(false);
	}

	@Override
	public Script createMotion(ManCreature man, float b) {
		return new CafeEntranceScript(man, this, 4);
	}
}
