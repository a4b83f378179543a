/*
 * Takes a man into or out of a cafe chair. Mode 3 marks the chair busy, walks to it, switches to a
 * still Profile pose facing the chair's direction, waits 500 ms, applies the seat offsets and
 * finishes, handing the man a DrinkBehavior. Mode 4 starts at the chair, waits 500 ms, walks to
 * the zone's z1 and then frees the chair.
 */
package app.landscape.cafe;

import dragonBones.animation.Animation;

import app.creature2.ManCreature;
import app.creature2.ManScriptBase;
import app.creature2.WalkTween;
import app.landscape.actors.RandomZone;

import engine.core.Log2;
import lib.core.script.Script;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class CafeEntranceScript extends ManScriptBase {
	private CafeChairLocation chair;
	private int mode;
	private int phase;
	private Script walkScript;
	private EventListener walkFinishListener = new EventListener<Event>() {
		@Override
		public void onEvent (Event event) {
			// Removed first so it fires once per walk; a cancelled walk leaves the chair as it is.
			walkScript.onFinishSignal.remove(walkFinishListener);
			if (walkScript.isCancelled()) {
				return;
			}
			if (mode == 3) {
				phase = 2;
				// Starts the 500 ms wait that doTick counts down to onDelayElapsed.
				delayMs = 500L;
				man.getBody().selectArmature("Profile");
				Animation animation = man.getBody().getArmature().getAnimation();
				man.getBody().stop2();
				animation.gotoAndStop("walk");
				man.setState(chair.direction);
				return;
			}

			if (!chair.isActive()) {
				Log2.error("ManCafeEntranceScript.onWalkFinish(), the chair is NOT busy");
			}
			chair.setActive(false);
			man.setWeatherAware(true);
			finish();
		}
	};
	/**
	 * -1 means no wait is pending.
	 */
	private long delayMs = -1L;

	public CafeEntranceScript(ManCreature man, CafeChairLocation chair, int mode) {
		super(man);
		this.chair = chair;
		this.mode = mode;
	}

	@Override
	protected void doFinish() {
		if (myIsCancelled) {
			return;
		}
		// Only a finished walk-in hands over drinking; a cancelled script or mode 4 adds nothing.
		if (mode == 3) {
			DrinkBehavior behavior = new DrinkBehavior(man, chair);
			man.globalToLocal(behavior);
		}
	}

	@Override
	protected void doStart() {
		if (mode == 3) {
			if (chair.isActive()) {
				Log2.error("ManCafeEntranceScript.doStart(), the chair is busy");
			}
			chair.setActive(true);
			man.setWeatherAware(false);
			man.setCurrentSpot(chair);
			man.setState(mode);
			WalkTween walk;
			walkScript = walk = new WalkTween(man);
			walk.reachedLoopEnd = true;
			walk.setTargetTime(chair.x);
			walk.setTargetZ(chair.z);
			walk.onFinishSignal.add(walkFinishListener);
			runSubScript(walk);
		} else if (mode == 4) {
			man.setX(chair.x);
			man.setY(0);
			man.setPosition(chair.z);
			man.getBody().selectArmature("Profile");
			man.getBody().getArmature().getAnimation().gotoAndStop("default");
			delayMs = 500L;
		} else {
			Log2.error("Unexpected man direction");
		}
	}

	@Override
	protected void doTick(long delta) {
		if (delayMs != -1) {
			delayMs -= delta;
			// Reset before the call so the same wait cannot fire twice.
			if (delayMs < 0) {
				delayMs = -1L;
				onDelayElapsed();
			}
		}
	}

	private void onDelayElapsed() {
		if (mode == 3) {
			man.setMappedX(chair.offsetX);
			man.setMappedY(chair.offsetY);
			finish();
		} else {
			man.setState(4);
			WalkTween walk;
			walkScript = walk = new WalkTween(man);
			walk.reachedLoopEnd = true;
			walk.setTargetTime(chair.x);
			// The way out leads to the zone's z1 depth; arriving there frees the chair through
			// walkFinishListener.
			walk.setTargetZ(((RandomZone)chair.item).z1);
			walk.onFinishSignal.add(walkFinishListener);
			runSubScript(walk);
		}
	}
}
