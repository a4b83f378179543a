/*
 * Holds the shared tuning values read by every Bird, and runs the flock from a Timer. init sizes
 * the box, sets the frame rate and timer and creates an empty list. Each validation kills the old
 * birds and spawns maxBirds new ones. Every timer tick first runs the nest's tick, which spawns
 * after a delay while below maxBirds, then each bird's tick. Visibility starts and stops the timer
 * and pauses birds. Birds that finish a path come back through onPathFinished.
 */
package app.bird;

import rs.lib.mp.Debug;

import java.util.ArrayList;

import engine.core.Log2;
import app.render.gl.FrameAnimation;
import app.render.gl.TextureRegion;
import app.render.sound.EffectSource;
import app.render.sound.SnortEffect;
import rs.lib.gl.control.LayoutBox;
import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;

public class BirdsNest extends LayoutBox {

	private String birdKind = "crow";
	private int maxBirds = 20;
	public float speedScale = 1;
	public long minSpawnDelay = 1000;
	public long maxSpawnDelay = 1000;
	public float flapRate = .05f;
	public long maxPerchTime = 1500;
	public int perchFrame = 3;
	public float speedLimit = 130;
	public float maxTurnAngle = 25;
	public float minSpeed = 60;
	public float maxSpeed = 110;
	public float minHeight = 50;
	public float maxHeight = 100;
	public float minAngle = 30;
	public float maxAngle = 180;
	/**
	 * Depth range: birds draw z from 0 to boundsSize, and size and loudness scale with z over it.
	 */
	public float boundsSize = 200;
	public float margin = 10;

	// members
	private float frameRate = 10;
	private Timer ticker;
	private ArrayList<Bird> birds;
	private long spawnTimer;
	private long lastTickTime;
	/**
	 * Multiplied into each bird's tint in Bird.applyTint.
	 */
	public float[] identityMatrix = VectorUtils.INSTANCE.identity();
	private TextureRegion[] layers;
	private SnortEffect soundManager;

	public BirdsNest (TextureRegion[] layers, EffectSource effectSource) {
		this.layers = layers;
		if (effectSource != null) soundManager = new SnortEffect(effectSource);
	}

	private long randomSpawnDelay() {
		// Milliseconds from minSpawnDelay up to below maxSpawnDelay. With both at 1000 it is
		// always 1000.
		return (long)(Math.floor(Math.random() * (maxSpawnDelay - minSpawnDelay)) + minSpawnDelay);
	}

	private void clearBirds() {
		if (birds == null) return;
		int n = birds.size();
		for (int i = 0; i < n; i++) {
			birds.get(i).kill();
		}
		// A null list marks "no birds"; onEffectiveVisibleChanged returns on it.
		birds = null;
	}

	private void spawnBird () {
		FrameAnimation s = new FrameAnimation(layers);
		s.name = "bird_" + birds.size() + "1";
		Bird bird = new Bird(this, s);
		bird.kind = birdKind;
		// Kinds other than crow and seagull keep the Bird default tint.
		if ("crow".equals(birdKind)) bird.setColor(0);
		else if ("seagull".equals(birdKind)) bird.setColor(0xfffffe);
		bird.setActive(visibleSelf);
		bird.applyTint();
		addChild(bird.getSprite());
		birds.add(bird);
		bird.generate();
	}

	private EventListener<Event> tickListener = new EventListener<Event>() {
		@Override
		public void onEvent (Event event) {
			BirdsNest.this.tick();
			if (birds == null) {Log2.log("myBirds missing"); return;}
			int n = birds.size();
			for (int i = 0; i < n; i++) {
				Bird bird = birds.get(i);
				bird.tick();
				// onPathFinished may have removed this bird from the list. Stepping back keeps the
				// bird that shifted into its slot from being skipped.
				if (bird.dead) {i--; n--;}
			}
		}
	};

	@Override
	protected void onBeforeDispose() {
		clearBirds();
		ticker.getTickSignal().remove(tickListener);
		ticker.stop();
		if (soundManager != null) soundManager.dispose();
	}

	public void setBirdKind (String v) {
		// A new kind reaches only birds spawned afterwards.
		if (birdKind == v) return;
		birdKind = v;
	}

	public void setMaxBirds (int n) {
		maxBirds = n;
	}

	@Override
	protected void onBeforeValidate() {
		// Every validation starts the flock over: old birds are killed and the list is filled to
		// maxBirds at once.
		clearBirds();
		birds = new ArrayList<Bird>();
		spawnTimer = randomSpawnDelay();
		lastTickTime = System.currentTimeMillis();
		spawnAll();
	}

	@Override
	protected void onEffectiveVisibleChanged(boolean value) {
		if (birds == null) return;
		if (value) {
			lastTickTime = System.currentTimeMillis();
			ticker.start();
		} else {
			ticker.stop();
		}
		
		if (birds == null) {Log2.log("BirdHost.doContentPlay(), myBirds is null"); return;}

		int n = birds.size();
		for (int i = 0; i < n; i++) {
			birds.get(i).setActive(value);
		}
	}

	public void applyTint () {
		int n = birds.size();
		for (int i = 0; i < n; i++) {
			birds.get(i).applyTint();
		}
	}

	public float getFrameRate() {
		return frameRate;
	}

	public SnortEffect getSoundEffect() {
		return soundManager;
	}

	public void tick() {
		// When the flock is full this returns before the clock moves. The first check after a bird
		// leaves counts all that time, so it usually spawns at once.
		if (birds.size() >= maxBirds) return;

		long now = System.currentTimeMillis();
		long passed = now - lastTickTime;
		lastTickTime += passed;
		spawnTimer -= passed;
		if (spawnTimer < 0) {
			spawnBird();
			spawnTimer = randomSpawnDelay();
		}
	}

	public void spawnAll() {
		for (int j = 0; j < maxBirds; j++) {
			spawnBird();
		}
	}

	public void init (float width, float height, float boundsSize) {
		// The frame rate is set even on a repeated call.
		frameRate = 40 / Debug.timeScale;
			
		if (birds != null) {
			Log2.log("BirdsNest.Init(), already initialized");
			return;
		}
		// The timer is made after the already-initialized check, so a second init keeps the first
		// one, which dispose stops. Its period in milliseconds: at timeScale 1 the rate is 40, so
		// the period is 25 ms.
		ticker = new Timer((long)(1000 / frameRate));
		ticker.getTickSignal().add(tickListener);

		setSize(width, height);

		// Size is set and the timer created before this check; NaN sizes dispose the nest.
		if (Float.isNaN(width) || Float.isNaN(height)) {
			Log2.log("BirdsNest.Init(), width or height instanceof Float.NaN");
			dispose();
			return;
		}
		
		// margin is scaled only on an init that gets past both checks.
		margin *= speedScale;
		birds = new ArrayList<Bird>();
		spawnTimer = randomSpawnDelay();
		lastTickTime = System.currentTimeMillis();
	}

	// a bird that finished its path is sent on a new one, or dropped when there are too many
	void onPathFinished(Bird b) {
		// Only a flock larger than maxBirds, for instance after setMaxBirds lowered it, loses
		// birds. At exactly maxBirds the bird flies again.
		if (birds.size() > maxBirds) {
			b.kill();
			int i = birds.indexOf(b);
			if (i != -1) birds.remove(i);
		} else {
			b.regenerate();
		}
	}
}
