/*
 * Spawns CutterShip children at random times. When attached at a temperature of zero or more, it
 * launches two ships part-way along their paths. After that, a timer launches one new ship after
 * each random delay and schedules the next, but only while playing and while the temperature is
 * above zero. Ships dispose themselves through releaseCutter when their run ends, and the path
 * name "w" launches a ship on demand.
 */
package app.landscape.seaside;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;
import rs.lib.util.MathUtil;
import rs.lib.util.ObjectUtil;

import yo.lib.gl.stage.landscape.LandscapePart;

public class CutterSpawner extends LandscapePart {

	private EventListener spawnListener = new EventListener<Event>() {
		@Override
		public void onEvent (Event e) {
			// The timer must not fire after detach; doDetach removes this listener.
			if(!attached) throw new RuntimeException("not attached");
			CutterShip ship = findCutter();
			if (ship != null) ship.launch();
			scheduleSpawn();
		}
	};
	/**
	 * The delay given here is replaced by scheduleSpawn before every start.
	 */
	private Timer spawnTimer = new Timer(1000, 1);

	/**
	 * Picks type 2 with chance 0.2, type 1 with chance 0.1 (t from 0.2 to 0.3) and type 0
	 * otherwise.
	 */
	private int randomShipType () {
		float t = (float)Math.random();
		if (t < 0.2) return 2;
		if (t < 0.3) return 1;
		return 0;
	}

	public SeaScene getSeaScene () {
		return (SeaScene)parent;
	}

	@Override
	protected void doPlay(boolean value) {
		spawnTimer.setRunning(value);
		// scheduleSpawn stops the timer first, so pausing leaves it stopped and resuming starts a
		// new random delay.
		scheduleSpawn();
	}

	@Override
	protected boolean isPathMatch(String name) {
		if (ObjectUtil.equals(name, "w")) {
			CutterShip instance = createCutter(-1);
			if (instance != null) instance.launch();
			return true;
		}
		return false;
	}

	private void spawnInitialCutters () {
		float temp = getStageModel().getWeather().temperature.getValue();
		// NaN or below zero gives no initial ships, while exactly 0 still launches two.
		if (Float.isNaN(temp) || temp < 0) return;
		for (int i = 0; i < 2; i++) {
			CutterShip instance = createCutter(-1);
			if (instance != null) {
				instance.launch(true);
			}
		}
	}

	@Override
	protected void doAttach() {
		spawnInitialCutters();
		scheduleSpawn();
		spawnTimer.getOnTick().add(spawnListener);
	}

	@Override
	protected void doDetach() {
		// Every ship is disposed before the timer is unhooked and stopped.
		disposeChildren();
		spawnTimer.getOnTick().remove(spawnListener);
		spawnTimer.stop();
	}

	private void scheduleSpawn () {
		spawnTimer.stop();
		float temp = getStageModel().getWeather().temperature.getValue();
		// NaN fails temp > 0, so an unknown temperature also blocks spawning.
		boolean noSpawn = !(isPlay() && temp > 0);
		if (noSpawn) return;
		// The delay is 5 to 30 seconds in milliseconds; 12.5 gives 12500.
		long delay = (long)(MathUtil.randomBetween(5, 30) * 1000);
		spawnTimer.setDelay(delay);
		spawnTimer.start();
		if(isPlay()) spawnTimer.start();
	}

	void releaseCutter (CutterShip cutter) {
		cutter.dispose();
	}

	/**
	 * Always creates a fresh ship; no ship is reused.
	 */
	private CutterShip findCutter () {
		return createCutter(-1);
	}

	// -1 picks a random ship type
	private CutterShip createCutter (int shipType) {
		int v = shipType;
		if (v == -1) v = randomShipType();
		shipType = v;
		CutterShip cutter = new CutterShip(shipType);
		addChild(cutter);
		// After addChild, a null displayObject means the ship found no view to show, so it is
		// removed and null is returned.
		if (cutter.displayObject == null) {
			removeChild(cutter);
			return null;
		}
		return cutter;
	}
}
