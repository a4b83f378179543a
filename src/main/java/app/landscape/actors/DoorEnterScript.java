/*
 * Wraps a door-walking sub-script for one creature. Starting marks the door active and runs the
 * inner script. The inner script's finish signal clears the door and finishes this wrapper, and
 * cancelling the wrapper cancels the inner script if it still runs.
 */
package app.landscape.actors;

import engine.core.Log2;
import lib.core.script.Script;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import app.creature2.ManCreature;

public class DoorEnterScript extends Script {
	public app.creature2.DoorScript doorScript;
	private DoorScript door;

	public DoorEnterScript (DoorScript door, ManCreature creature) {
		this.door = door;
		this.doorScript = new app.creature2.DoorScript(creature, door);
	}

	@Override
	protected void doStart () {
		// This only logs when the door is already active and the creature's state is 3; the script
		// still goes on and takes the door.
		if (this.door.isActive() && this.doorScript.getMan().getState() == 3) {
			Log2.error("DoorScript.doStart(), the door is busy");
		}

		this.door.setActive(true);
		this.doorScript.onFinishSignal.add(this.finishListener);
		this.runSubScript(this.doorScript);
	}

	private EventListener<Event> finishListener = new EventListener<Event>() {
		@Override
		public void onEvent (Event e) {
			// A finish signal that arrives after this script has stopped running changes nothing.
			if (!DoorEnterScript.this.isRunning()) return;

			if (myIsStarted) {
				DoorEnterScript.this.door.setActive(false);
			}

			DoorEnterScript.this.finish();
		}
	};

	@Override
	protected void doFinish () {
		// A normal finish comes from the inner script's finish signal, so only a cancellation has
		// to stop the inner script here.
		if (this.isCancelled() && this.doorScript.isRunning()) {
			this.doorScript.cancel();
		}
	}
}
