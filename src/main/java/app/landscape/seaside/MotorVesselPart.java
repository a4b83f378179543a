/*
 * Drives one motor vessel across its channel. startSailing picks a random depth, direction and
 * speed, places the boat just outside its entry edge and starts a ScrubTween that the stage ticker
 * advances each frame. When the tween finishes without being cancelled, the manager disposes the
 * vessel. A separate timer sounds the horn at random intervals, panned by the boat's screen
 * position, and the snow and night-light overlays are refreshed on light changes. doAttachDob must
 * have created the view before startSailing or the horn can run.
 */
package app.landscape.seaside;

import app.render.sound.SnortEffect;
import app.core.time.StageChanges;
import rs.lib.gl.actor.ScrubTween;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;
import rs.lib.util.ObjectUtil;
import rs.lib.util.RandomUtil;
import yo.lib.gl.stage.landscape.LandscapePart;

public class MotorVesselPart extends LandscapePart {
	private EventListener hornTickHandler = (EventListener<Event>) e -> {
		playHorn();
		scheduleHorn();
	};
	private ScrubTween animation;
	private BoatView vessel;
	private EventListener<Event> animationDoneListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			// doDetach cancels the tween, so a finish caused by detaching is ignored rather than
			// reported as a completed crossing.
			if (animation.isCancelled()) return;
			((MotorVesselManager)parent).onVesselFinish(MotorVesselPart.this);
		}
	};
	private EventListener worldTickListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			// The tween advances by the stage ticker's delta, so it follows the ticker's pace.
			long weatherDt = getStageModel().ticker.delta;
			animation.tick(weatherDt);
		}
	};
	private int variantIndex;
	private boolean hornPlayed = false;
	private Timer hornTimer;

	public MotorVesselPart(int variantIndex_) {
		variantIndex = variantIndex_;
		hornTimer = new Timer(1000, 1);
	}

	/**
	 * The magnitude is 2 to 4 and the sign has even odds, so the boat is equally likely to travel
	 * either way.
	 */
	private float randomSign() {
		float v = RandomUtil.range(2f, 4f);
		if (Math.random() < 0.5) v = -v;
		return v;
	}
	
	private void playHorn() {
		hornPlayed = true;
		float scaleFactor = getLandscape().getViewWidth();
		float volume = 0.8f;
		SnortEffect.SoundEffect se = ((MotorVesselManager)parent).getSound().getSound("yolib/motor_vessel_horn_1");
		se.volume = volume;
		// Maps the boat's x from 0..viewWidth onto -1..1. With a width of 1000, an x of 250 gives
		// -0.5, a pan left of centre.
		float pan = (vessel.getX() / scaleFactor) * 2 - 1;
		se.pan = pan;
		se.play();
	}

	/**
	 * The body is looked up as "dob" because doAttachDob names the symbol so; light_mc is optional
	 * and only tinted when shown.
	 */
	private void updateOverlays () {
		DisplayObjectContainer dob = getContainer();
	
		DisplayObjectContainer bodyMc = (DisplayObjectContainer)dob.findDob("dob");
		addToLayer(bodyMc.findDob("body_mc"), vessel.getPosition(), "snow");
		
		DisplayObject lightMc = dob.findDob("light_mc");
		if (lightMc == null) return;
		
		boolean isDark = getStageModel().light.isDark();
		lightMc.setVisible3(isDark);
		
		if (!isDark) return;
		addToLayer(lightMc, vessel.getPosition(), "light");
	}

	private void scheduleHorn() {
		MotorVesselManager scene = (MotorVesselManager)parent;
		SnortEffect sound = scene.getSound();
		// Without the manager's sound no horn is scheduled, which keeps playHorn from being
		// reached by the timer.
		boolean playing = getLandscape().isPlaying() && sound != null;
		hornTimer.stop();
		if (!playing) return;
		// The first horn comes within 0 to 120 s; later ones come 120 to 300 s apart.
		float delay = hornPlayed ? RandomUtil.range(120f, 300f) : RandomUtil.range(0f, 120f);
		delay *= 1000;
		long normalDelay = (long)delay;
		float SMALL_PROBABILITY = 0.02f;
		// About one time in fifty the horn is brought forward to one second.
		if (Math.random() < SMALL_PROBABILITY) {
			delay = 1000;
		}
		else {
			delay = normalDelay;
		}
		hornTimer.setDelay((long)delay);
		hornTimer.reset();
		hornTimer.start();
	}

	public void resetSailing() {
		startSailing(false);
	}

	@Override
	protected boolean isPathMatch(String path) {
		if (ObjectUtil.equal(path, "seasideMotorVesselHorn")) {
			playHorn();
			return true;
		}
		return false;
	}

	public void startSailing(boolean isScattered) {
		float scale = getViewScale();

		VesselSpec props = SeaScene.vesselSpecs[variantIndex];
		float scrubLengthMeters = RandomUtil.range(props.minScrubLength, props.maxScrubLength);
		vessel.setPosition(scrubLengthMeters);
		vessel.resetLayout();
		// The sign of vx also decides which edge the boat enters from below.
		float speed = randomSign() * scale;
		vessel.vx = speed;
		
		updateOverlays();
		
		float x;
		if (isScattered) {
			x = RandomUtil.range(props.minX, props.maxX) * scale;
		}
		else {
			// Starting half the measured width beyond the bound keeps the whole boat off the edge
			// at first. For example, minX 100, scale 2 and width 60 give x = 170 for a rightward
			// trip.
			if (vessel.vx > 0) {
				x = props.minX * scale;
				x -= vessel.getMeasuredWidth() / 2;
			}
			else {
				x = props.maxX * scale;
				x += vessel.getMeasuredWidth() / 2;
			}
		}
		vessel.setX(x);
		vessel.setY(SeaScene.vesselOffsetY * scale);
		animation = new ScrubTween(vessel);
		// The tween range is the scaled minX..maxX whichever way the boat travels.
		animation.fromValue = props.minX * scale;
		animation.toValue = props.maxX * scale;
		animation.onFinishSignal.add(animationDoneListener);
		animation.setPlay(getLandscape().isPlaying());
		animation.start();
		vessel.setVisible3(true);
	}
	
	@Override
	protected void doAttach() {
		// Listeners and the horn are wired here and removed in doDetach; the two must stay
		// paired.
		hornTimer.getOnTick().add(hornTickHandler);
		scheduleHorn();
		getStageModel().ticker.onTick.add(worldTickListener);
	}

	@Override
	protected void doAttachDob() {
		MotorVesselManager scene = (MotorVesselManager)parent;
		// Each variant draws into the channel container SeaScene built for the same index.
		DisplayObjectContainer vessels = scene.getSeaScene().getChannels()[variantIndex];
		DisplayObject boat = findDob("MotorVessel");
		boat.name = "dob";
		vessels.addChild(vessel = new BoatView(boat));
		vessel.setUniformScale(10.5f);
		vessel.setMapper(scene.getSeaScene().getCamera());
		// The manager checks displayObject after addChild to decide whether the vessel was
		// created.
		displayObject = contentContainer = vessel;
	}

	@Override
	protected void doDetach() {
		getStageModel().ticker.onTick.remove(worldTickListener);
		if (animation != null) {
			animation.cancel();
			animation = null;
		}
		hornTimer.getOnTick().remove(hornTickHandler);
		hornTimer.stop();
	}

	@Override
	protected void doPlay(boolean b) {
		if (animation != null) {
			animation.setPlay(b);
		}
	}

	@Override
	protected void onUpdate(StageChanges changes) {
		if (changes.all || changes.light) {
			updateOverlays();
		}
	}

}
