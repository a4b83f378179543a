/*
 * Keeps runaway cars driving across the landscape as child parts. On attach it places one or two
 * cars at random x positions already in view. It then arms a timer whose tick adds one car
 * entering from a random edge and re-arms the timer with a new 10–20 s delay. A car whose tween
 * ends calls back onCarFinished, which disposes it. Pausing stops the timer and resuming re-arms
 * it. Detaching stops the timer, drops its listener and disposes every remaining car.
 */
package app.landscape.planes;

import rs.lib.gl.actor.TweenedDisplayObject;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;
import rs.lib.util.RandomUtil;

import app.core.time.StageChanges;
import yo.lib.gl.stage.landscape.LandscapePart;

public class CarsPart extends LandscapePart {

	private Timer spawnTimer = new Timer(1000L, 1);

	private EventListener tickListener = event -> {
		// Timer ticks are only expected between doAttach and doDetach, so a tick reaching a
		// detached part is treated as an error instead of spawning a car.
		if (!attached) throw new RuntimeException("CarsPart is not attached");
		spawnCar();
		scheduleNextSpawn();
	};

	public CarsPart(String name, String layerName) {
		super(name, layerName);
	}

	private RunawayCarPart spawnCar () {
		float s = getViewScale();
		RunawayCarPart carPart = new RunawayCarPart();
		addChild(carPart);
		TweenedDisplayObject carSprite = carPart.getCarSprite();
		// Speed is 20–70 units per second times the view scale, so at scale 2 a car moves at
		// 40–140.
		carSprite.vx = randomSpeed() * s;
		carSprite.setWorldX(-carSprite.getMeasuredWidth() / 2);
		carSprite.setWorldY(5 * s);
		// A coin flip mirrors the car: it starts half a width past the right edge, its velocity is
		// negated and its sprite is flipped.
		if (Math.random() < 0.5) {
			carSprite.setWorldX(getLandscape().getViewWidth() + carSprite.getMeasuredWidth() / 2);
			carSprite.vx = -carSprite.vx;
			carSprite.setFlipped(true);
		}
		carPart.startCarTween();
		return carPart;
	}

	private RunawayCarPart spawnRandomCar () {
		float s = getViewScale();
		RunawayCarPart carPart = new RunawayCarPart();
		addChild(carPart);
		TweenedDisplayObject carSprite = carPart.getCarSprite();
		// When the car could not build its sprite, it is taken off again and null is returned,
		// which spawnCars ignores.
		if (carSprite == null) {
			removeChild(carPart);
			return null;
		}
		carSprite.vx = randomSpeed() * s;
		// The x position is spread over the view plus half a car width on each side. With view 800
		// and width 60 this is -30 + floor(random * 860), which gives -30..829.
		carSprite.setWorldX((float)(-carSprite.getMeasuredWidth() / 2 +
				Math.floor(Math.random() * (getLandscape().getViewWidth() + carSprite.getMeasuredWidth()))));
		carSprite.setWorldY(5 * s);
		if (Math.random() < 0.5) {
			carSprite.vx = -carSprite.vx;
			carSprite.setFlipped(true);
		}
		carPart.startCarTween();
		return carPart;
	}

	private float randomSpeed () {
		return (float)((20 + Math.random() * 50));
	}

	private void scheduleNextSpawn () {
		// The delay is in milliseconds, so the next car comes 10 to 20 seconds later.
		long delay = (long)(RandomUtil.between(10000f, 20000f));
		spawnTimer.setDelay(delay);
		spawnTimer.start();
		spawnTimer.reset();
	}

	private void spawnCars () {
		// floor(random * 2) is 0 or 1, so one or two cars are placed.
		int numCars = (int)(Math.floor(Math.random() * 2) + 1);
		for (int i = 0; i < numCars; i++) {
			spawnRandomCar();
		}
	}

	@Override
	protected void doPlay (boolean flag) {
		if (flag)
			scheduleNextSpawn();
		else
			spawnTimer.stop();
	}

	@Override
	protected void doAttach () {
		spawnCars();
		scheduleNextSpawn();
		spawnTimer.getOnTick().add(tickListener);
	}

	@Override
	protected void doDetach () {
		spawnTimer.stop();
		spawnTimer.getOnTick().remove(tickListener);
		removeAllCars();
	}

	@Override
	protected void onUpdate (StageChanges changes) {
		if (changes.all)
			onCarsStarted();
		else if (changes.light) onCarsStopped();
	}

	/**
	 * Called from a car's tween-finish callback; disposing the car takes it out of this part's
	 * children.
	 */
	void onCarFinished (RunawayCarPart car) {
		car.dispose();
	}

	private void onCarsStarted () {
		onCarsStopped();
	}

	private void onCarsStopped () {
	}


	/** Disposes every car part (each takes itself off this part). */
	private void removeAllCars () {
		while (!myChildren.isEmpty()) {
			myChildren.get(0).dispose();
		}
	}
}
