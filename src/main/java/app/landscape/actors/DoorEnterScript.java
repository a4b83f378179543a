package app.landscape.actors;

import engine.core.Log2;
import lib.core.script.Script;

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
		// Logs only; the door is still activated and the script proceeds.
		if (this.door.isBusy() && this.doorScript.getMan().getState() == 3) {
			Log2.error("DoorScript.doStart(), the door is busy");
		}

		this.door.setActive(true);
		this.runSubScript(this.doorScript, this.finishListener);
	}

	private Script.Callback finishListener = new Script.Callback() {
		@Override
		public void onScriptFinish (Script script) {
			// Ignores sub-script completion that arrives after this script has already finished or
			// been cancelled.
			if (!DoorEnterScript.this.isRunning()) return;

			if (myStarted) {
				DoorEnterScript.this.door.setActive(false);
			}

			DoorEnterScript.this.finish();
		}
	};

	@Override
	protected void doFinish () {
		// On cancel, the door sub-script is cancelled too so it stops moving the man.
		if (this.isCancelled() && this.doorScript.isRunning()) {
			this.doorScript.cancel();
		}
	}
}
