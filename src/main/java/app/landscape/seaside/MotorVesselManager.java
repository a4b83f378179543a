/*
 * Spawns motor vessels of variant 3 on a random timer while the landscape plays, and owns the horn
 * sound they share. Each timer tick creates a vessel, starts it sailing and reschedules itself.
 * Each vessel reports back through onVesselFinish when its crossing ends. Attach adds the tick
 * listener; detach removes it, stops the timer and disposes every vessel.
 */
package app.landscape.seaside;

import app.render.sound.SnortEffect;
import app.render.sound.EffectSource;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;
import rs.lib.util.ObjectUtil;
import rs.lib.util.RandomUtil;
import yo.lib.gl.stage.landscape.LandscapePart;

public class MotorVesselManager extends LandscapePart {
	private EventListener vesselTickHandler = (EventListener<Event>) e -> {
		MotorVesselPart si = createVessel();
		if (si != null) {
			si.resetSailing();
		}
		scheduleVessel();
	};

	private SnortEffect ambientSound;

	private Timer vesselTimer = new Timer(1000, 1);

	/**
	 * Returns null when attaching left the part without a view, so callers must check before
	 * starting it.
	 */
	private MotorVesselPart createVessel() {
		MotorVesselPart si = new MotorVesselPart(3);
		addChild(si);
		if (si.displayObject == null) {
			removeChild(si);
			si = null;
		}
		return si;
	}

	private void scheduleVessel() {
		boolean playing = getLandscape().isPlaying();
		// Stopping first means a paused landscape leaves no tick pending.
		vesselTimer.stop();
		if (!playing) return;
	
		// The delay is in seconds: 0 to 600 while there is no vessel, so the first one can appear
		// at once, and 60 to 600 once any exists. It is converted to milliseconds next.
		float delay = RandomUtil.range(myChildren.size() > 0 ? 60f : 0f, 600f);
		delay *= 1000;
		vesselTimer.setDelay((long)delay);
		vesselTimer.reset();
		vesselTimer.start();
	}

	public SeaScene getSeaScene() {
		return (SeaScene)parent;
	}

	public SnortEffect getSound() {
		return ambientSound;
	}

	@Override
	protected void doPlay(boolean b) {
		scheduleVessel();
		if (ambientSound != null) {
			ambientSound.setPlay(b);
		}
	}

	@Override
	protected boolean isPathMatch(String path) {
		if (ObjectUtil.equal(path, "e")) {
			MotorVesselPart wc = createVessel();
			if (wc != null) {
				wc.resetSailing();
			}
			return true;
		}
		return false;
	}

	@Override
	protected void doAttach() {
		scheduleVessel();
		vesselTimer.getOnTick().add(vesselTickHandler);
	}

	@Override
	protected void doDetach() {
		disposeChildren();
		vesselTimer.getOnTick().remove(vesselTickHandler);
		vesselTimer.stop();
	}

	void onVesselFinish(MotorVesselPart v) {
		v.dispose();
	}

	@Override
	protected void doDispose() {
		if (ambientSound != null) {
			ambientSound.dispose();
		}
	}

	@Override
	protected void doInit() {
		EffectSource soundPlayer = getSoundManager();
		if (soundPlayer != null) {
			ambientSound = new SnortEffect(soundPlayer);
		}
	}
}
