/*
 * Runs the planes on two timers while the landscape plays. The spawn timer sends one plane on the
 * take_off layer, either accelerating along the ground or descending from the air. The runway
 * timer sends a smaller plane across the taxi_mc layer. Each task runs only after the preload task
 * has set the sprite atlas. When a spawned plane finishes, its callback disposes it and schedules
 * the next spawn, whereas the runway timer reschedules itself on every tick. doAttach and doDetach
 * add and remove the tick listeners, and doPlay stops or reschedules both timers.
 */
package app.landscape.planes;

import rs.lib.mp.Debug;

import engine.core.Config;

import engine.core.Log2;
import app.render.sound.SnortEffect;
import app.render.gl.SceneRenderer;
import lib.core.script.Script;
import rs.lib.gl.actor.ScrubTween;
import rs.lib.gl.actor.TweenedDisplayObject;
import rs.lib.gl.sprite.SpriteTree;
import rs.lib.gl.sprite.SpriteTreeLoader;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.time.Timer;
import rs.lib.util.MathUtil;
import rs.lib.util.ObjectUtil;
import yo.lib.gl.stage.landscape.LandscapePart;

public class PlanesScene extends LandscapePart {
	/**
	 * Created in doInit only when a sound manager exists, so it may stay null; doPlay and
	 * doDispose check for this.
	 */
	private SnortEffect myPlaneRenderer;
	/**
	 * Static, so it is shared by every scene; the post-increment in addPlane gives each sprite a
	 * distinct name, starting with plane0_mc.
	 */
	private static long ourPlaneCount = 0;
	private SpriteTree myPlaneAtlas;
	private EventListener onSpawnTimer = (e) -> {
		spawnRandomPlane();
	};

	public SnortEffect getPlaneRenderer() {
		return myPlaneRenderer;
	}

	public SpriteTree getPlaneAtlas() {
		return myPlaneAtlas;
	}

	public LandscapePart getTakeoffMc() {
		return takeoffMc;
	}

	/**
	 * Delay is 5 to 20 s, or 20 to 60 s once more than five spawns have happened since the last
	 * attach or reset; e.g. after the sixth spawn, takeoffCount is 6 and the longer range applies.
	 * Disabled, debug and offline modes schedule nothing.
	 */
	private void scheduleSpawn() {
		if (disabled) return;
		if (Debug.isDebug || Config.isOffline) return;
		long delay = (long)MathUtil.randomBetween(5000, 20000);
		if (this.takeoffCount > 5) {
			delay = (long)MathUtil.randomBetween(20000, 60000);
		}
		
		// the first plane shows up almost immediately
		if (this.firstSpawn) {
			this.firstSpawn = false;
			delay = 1000;
		}
		
		this.spawnTimer.setDelay(delay);
		this.spawnTimer.start();
	}
	
	/**
	 * Same spawn count test as scheduleSpawn, but here the later range of 20 to 60 s is shorter
	 * than the normal 30 to 120 s, and offline mode is not checked.
	 */
	private void scheduleRunway() {
		if (disabled) return;
		if (Debug.isDebug) return;
		long delay = (long)MathUtil.randomBetween(30000, 120000);
		if (this.takeoffCount > 5) {
			delay = (long)MathUtil.randomBetween(20000, 60000);
		}
		this.runwayTimer.setDelay(delay);
		this.runwayTimer.start();
	}

	/**
	 * The count goes up before the plane is made, even if the atlas or sprite turns out to be
	 * missing.
	 */
	private void spawnRandomPlane() {
		this.takeoffCount++;
		
		if (Math.random() < 0.5) {
			runWhenReady(this.taxiPlaneTask);
		} else {
			runWhenReady(this.takeoffPlaneTask);
		}

	}

	private Runnable taxiPlaneTask = new Runnable() {
		@Override
		public void run() {
			// Null means the plane had no sprite and was already removed again by addPlane.
			PlanePart plane = pickRandomPlane(takeoffMc);
			if (plane == null) return;
			prepareTaxiPlane(plane);
		}
	};
	/**
	 * pickRandomPlane picks uniformly: floor of random times 4 gives index 0 to 3;
	 * launchTakeoffPlane always uses index 0.
	 */
	public static final String[] planeTypes = new String[]{"Aerobus1", "Aerobus2", "Aerobus3", "Boing1"};
	/**
	 * The event is the finished motion; disposing its plane and then scheduling keeps the spawn
	 * chain going one plane at a time.
	 */
	private Script.Callback onPlaneFinished = (e) -> {
		PlaneMotion m = (PlaneMotion)e;
		m.getPlane().dispose();
		scheduleSpawn();
	};
	
	private Runnable takeoffPlaneTask = new Runnable() {
		@Override
		public void run() {
			PlanePart plane = pickRandomPlane(takeoffMc);
			if (plane == null) return;
			TweenedDisplayObject s = plane.getSprite();
			boolean dark = isDark();
			// When dark, the plane starts past the right edge with pivotX2 mirrored, so it travels
			// the other way. Lift puts the start height 50–120 units above ground, scaled by
			// getViewScale().
			s.setScaleX(-1);
			s.setMappedX(-s.getMeasuredWidth() / 2);
			double lift = Math.random() * 70 + 50;
			s.setMappedY((float) (18 - lift * getViewScale()));
			s.setFlipped(dark);
			// The Boing type moves slower: at view scale 1 that is 262.5 per unit time against 350
			// for the other types.
			s.vx = (plane.isBoing() ? 1.5f : 2) * 250f * 0.7f * getViewScale();
			s.vy = 56 * getViewScale();
			if (dark) {
				s.setMappedX(getLandscape().getViewWidth() + s.getMeasuredWidth() / 2);
				s.vx = -s.vx;
			}
			PlaneLandingMotion m = new PlaneLandingMotion(plane);
			m.getSprite().advance(10);
			// The left bound reaches a further 200 times the view scale beyond the off-screen
			// start, which gives the motion room to finish.
			m.minX = -s.getMeasuredWidth() / 2 - 200 * getViewScale();
			m.maxX = getLandscape().getViewWidth() + s.getMeasuredWidth() / 2;
			m.groundY = 18 * getViewScale();
			
			m.onFinishCallback = onTakeoffFinished;
			plane.attachTween(m);			
		}
	};
	private Script.Callback onTakeoffFinished = (e) -> {
		PlaneMotion m = (PlaneMotion)e;
		m.getPlane().dispose();
		scheduleSpawn();
	};
	/**
	 * Reschedules even when no plane was made, so runway traffic keeps going without a finish
	 * callback.
	 */
	private EventListener onRunwayTimer = new EventListener<Event>() {

		@Override
		public void onEvent(Event e) {
			runWhenReady(runwayPlaneTask);
			
			scheduleRunway();
		}
		
	};
	
	private Runnable runwayPlaneTask = new Runnable() {
		@Override
		public void run() {
			PlanePart plane = pickRandomPlane(taxiMc);
			if (plane == null) return;
			
			TweenedDisplayObject s = plane.getSprite();
			// Two thirds of full size, with the negative X scale mirroring the sprite as the other
			// tasks do.
			s.setScaleX(-0.66666667f);
			s.setScaleY(0.66666667f);
			boolean right = Math.random() < 0.5;
			float m = 100 * getViewScale();
			
			ScrubTween st = new ScrubTween(s);
			// With view width 1000, sprite width 90 and scale 1, the tween runs from -145 to 1145,
			// so the plane starts and ends 100 units beyond either edge and fades over those 100
			// units.
			st.fromValue = -s.getMeasuredWidth() / 2 - m;
			st.toValue = getLandscape().getViewWidth() + s.getMeasuredWidth() / 2 + m;
			st.referenceSize = getLandscape().getViewWidth();
			st.fadeRange = m;
			s.setMappedX(st.fromValue);
			s.vx = 80 * getViewScale();
			// Half the time the plane starts at the right end and moves left, and is flipped to
			// match.
			if (right) {
				s.setMappedX(st.toValue);
				s.vx = -s.vx;
			}
			s.setMappedY(5 * getViewScale());
			s.setFlipped(right);
			st.onFinishCallback = onRunwayFinished;
			plane.attachTween(st);
		}
	};
	
	private Script.Callback onRunwayFinished = (e) -> {
		ScrubTween m = (ScrubTween)e;
		// The plane is found through the tweened sprite's userData; this callback schedules
		// nothing because the runway timer reschedules itself.
		PlanePart plane = (PlanePart)m.getActor().userData;
		plane.dispose();
	};


	/**
	 * Counts every timer spawn since attach or reset, taxi ones included, not only takeoffs.
	 */
	private int takeoffCount = 0;

	/**
	 * Makes the next scheduleSpawn use a 1 s delay; doAttach and reset set it again.
	 */
	private boolean firstSpawn = true;

	private Timer spawnTimer = new Timer(1000, 1);

	private Timer runwayTimer = new Timer(1000, 1);

	private LandscapePart taxiMc;

	private LandscapePart takeoffMc;

	/**
	 * Static, so it stops scheduling for every instance; it is read only when scheduling, so a
	 * timer already started still fires.
	 */
	public static boolean disabled = false;

	public PlanesScene(String id, String parentId) {
		super(id, parentId);
		// taxi_mc holds runway planes and take_off holds spawned and launched planes.
		this.taxiMc = new LandscapePart("taxi_mc");
		addChild(this.taxiMc);
		this.takeoffMc = new LandscapePart("take_off");
		addChild(this.takeoffMc);
	}

	/**
	 * Starts an Aerobus1 takeoff that is already part way along the runway.
	 */
	public void launchTakeoffPlane() {
		String type = planeTypes[0];
		PlanePart plane = addPlane(this.takeoffMc, type);
		TweenedDisplayObject s = plane.getSprite();
		s.setScaleX(-1);
		// Starts on the ground at 400 times the view scale, already at the full 595 speed, so the
		// plane looks part way through its run.
		s.setMappedX(400 * getViewScale());
		s.setMappedY(18 * getViewScale());
		s.vx = 595 * getViewScale();
		s.vy = 0;
		
		PlaneTakeoffMotion m = new PlaneTakeoffMotion(plane);
		m.setLiftThreshold(-400);
		m.getSprite().advance(10);
		m.minX = -s.getMeasuredWidth() / 2;
		m.maxX = getLandscape().getViewWidth() + s.getMeasuredWidth() / 2;
		getViewScale();
		
		// Finishing schedules a spawn through the same callback as a timer plane.
		m.onFinishCallback = onPlaneFinished;
		plane.attachTween(m);
	}

	@Override
	protected void doPlay(boolean value) {
		if (this.myPlaneRenderer != null) {
			this.myPlaneRenderer.setPlay(value);
		}
		if (!value) {
			this.spawnTimer.stop();
			this.runwayTimer.stop();
		} else {
			scheduleSpawn();
			scheduleRunway();
		}
	}

	private boolean isDark() {
		return stageModel.light.isDark();
	}
	
	@Override
	protected void doAttach() {
		// Resets the counters so the first plane after a reattach comes about 1 s later. The
		// listeners are added here and removed in doDetach, and the two calls must stay
		// paired so no listener is added twice.
		this.firstSpawn = true;
		this.takeoffCount = 0;
		if (isPlay()) {
			scheduleSpawn();
			scheduleRunway();
		}
		this.spawnTimer.getTickSignal().add(this.onSpawnTimer);
		this.runwayTimer.getTickSignal().add(this.onRunwayTimer);
	}

	@Override
	protected void doDetach() {
		this.spawnTimer.getTickSignal().remove(this.onSpawnTimer);
		this.runwayTimer.getTickSignal().remove(this.onRunwayTimer);
		this.spawnTimer.stop();
		this.runwayTimer.stop();
	}

	/**
	 * Ground start at height 18 times the view scale, just off the left edge and moving right at
	 * 595 times the view scale; in the dark it mirrors from the right edge moving left.
	 */
	private void prepareTaxiPlane(PlanePart plane) {
		TweenedDisplayObject s = plane.getSprite();
		boolean dark = isDark();
		s.setScaleX(-1);
		s.setMappedX(-s.getMeasuredWidth() / 2);
		s.setMappedY(18 * getViewScale());
		s.setFlipped(dark);
		s.vx = 595 * getViewScale();
		s.vy = -0;
		if (dark) {
			s.setMappedX(getLandscape().getViewWidth() + s.getMeasuredWidth() / 2);
			s.vx = -s.vx;
		}
		
		PlaneTakeoffMotion m = new PlaneTakeoffMotion(plane);
		m.getSprite().advance(10);
		m.minX = -s.getMeasuredWidth() / 2;
		m.maxX = getLandscape().getViewWidth() + s.getMeasuredWidth() / 2;
		getViewScale();
		
		m.onFinishCallback = onPlaneFinished;
		plane.attachTween(m);
	}

	@Override
	protected AsyncTask createPreloadTask() {
		String dir = getLandscape().getLandscapePath() + "/planes";
		SceneRenderer sceneRenderer = getYostage().getContext();
		SpriteTreeLoader task = new SpriteTreeLoader(sceneRenderer, dir);
		task.onFinishCallback = (__) -> {
			this.myPlaneAtlas = task.getTree();
		};
		return task;
	}

	@Override
	protected void doInit() {
		if (getSoundManager() != null) {
			this.myPlaneRenderer = new SnortEffect(getSoundManager());
		}
	}

	@Override
	protected void doDispose() {
		if (this.myPlaneRenderer != null) {
			this.myPlaneRenderer.dispose();
		}
		if (this.myPlaneAtlas != null) {
			this.myPlaneAtlas.dispose();
			this.myPlaneAtlas = null;
		}
	}

	private PlanePart pickRandomPlane(LandscapePart mc) {
		String type = planeTypes[(int)Math.floor((double)Math.random() * planeTypes.length)];
		return addPlane(mc, type);
	}

	/**
	 * The plane is added to the layer before its sprite is checked; with no sprite it is removed
	 * again and null returned, though the name counter has still advanced.
	 */
	public PlanePart addPlane(LandscapePart mc, String type) {
		String name = "plane" + ourPlaneCount++ + "_mc";
		PlanePart plane = new PlanePart(type);
		mc.addChild(plane);
		DisplayObject dob = plane.getSprite();
		if (dob == null) {
			mc.removeChild(plane);
			return null;
		}
		dob.name = name;
		return plane;
	}		

	/**
	 * Does nothing until createPreloadTask's loader has set the atlas, and again once doDispose has cleared
	 * it.
	 */
	private void runWhenReady(Runnable r) {
		if (myPlaneAtlas == null) return;
		r.run();
	}

	@Override
	protected boolean isPathMatch(String hitCode) {
		boolean result = false;
		if (ObjectUtil.isEqual(hitCode, "q")) {
			runWhenReady(this.taxiPlaneTask);
			result = true;
		} else if (ObjectUtil.isEqual(hitCode, "w")) {
			runWhenReady(this.takeoffPlaneTask);
			result = true;
		} else if (ObjectUtil.isEqual(hitCode, "e")) {
			runWhenReady(this.runwayPlaneTask);
			result = true;
		}

		return result;
	}

	/** Takes every plane off the taxi and takeoff layers and starts the spawning afresh. */
	public void reset() {
		clearPlanes(takeoffMc);
		clearPlanes(taxiMc);
		this.spawnTimer.stop();
		this.runwayTimer.stop();
		this.firstSpawn = true;
		this.takeoffCount = 0;
		if (isPlay()) {
			scheduleSpawn();
			scheduleRunway();
		}
	}

	/**
	 * Each dispose has to take the child out of myChildren, or this loop never ends.
	 */
	private void clearPlanes(LandscapePart layer) {
		while (!layer.myChildren.isEmpty()) {
			layer.myChildren.get(0).dispose();
		}
	}
}
