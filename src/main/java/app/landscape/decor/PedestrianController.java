package app.landscape.decor;

import lib.core.FloatRange;
import app.render.sound.SnortEffect;
import lib.core.task.AnimationTask;
import lib.core.task.DelayTimer;

import app.core.time.YoStageModel;
import app.landscape.room.RoomSet;

import rs.lib.gl.control.DisplayUtil;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.event.EventListener;
import rs.lib.time.Ticker;
import rs.lib.util.RandomUtil;

import yo.lib.gl.stage.landscape.LandscapeView;

/**
 * Overlay for one window that, while visible, keeps a cycle of random delay then random animation
 * running on the room's ticker. A DelayTimer and three reusable animation tasks share one
 * currentAnimation slot, so pausing, resuming or cancelling always targets the single active step.
 * Each finished step schedules the next: the timer spawns an animation, and the animation's finish
 * schedules a new timer. Cancelled tasks break the cycle because both listeners ignore cancelled
 * events.
 */
public class PedestrianController extends LightAwareSprite {
	/**
	 * When true, every scheduled delay is zero.
	 */
	private static boolean skipDelay;
	/**
	 * Delay range used on ordinary days before the next spawn.
	 */
	private static final FloatRange firstDelayRange = new FloatRange(500, 120000);
	private static final FloatRange notableDelayRange = new FloatRange(500, 0);
	private DelayTimer spawnTimer;
	private AnimationTask currentAnimation;
	/**
	 * Fires when the delay timer ends; a cancelled timer spawns nothing.
	 */
	private EventListener onSpawnTimer = e -> {
        if (((AnimationTask.Event)e).task.isCancelled()) return;
        spawnRandomAnimation();
    };
	private static final String[] profileNames = { "ManThinProfile",
			"ManThickProfile", "WomanOnionProfile", "WomanShortHairProfile" };
	private static final String[] frontNames = { "ManThinFront",
			"ManThickFront", "WomanOnionFront", "WomanShortHairFront" };
	private static final String[] skeletonNames = { "Skeleton" };
	private WalkTween walkerAnimation;
	private PersonWalkAnimation personAnimation;
	private CatShadowAnimation shadowAnimation;
	/**
	 * Shared finish listener for all three animations, so any completed animation queues the next
	 * spawn.
	 */
	private EventListener onAnimationFinished = e -> {
        if (((AnimationTask.Event)e).task.isCancelled()) return;
        scheduleNextSpawn();
    };

	public PedestrianController (WindowLightController controller) {
		super(controller);
		// Registering as overlay lets the controller position, size and show this box over the
		// window's night layer.
		controller.setOverlay(this);
		setInteractive(false);
	}

	@Override
	public void getBounds2() {

	}

	/**
	 * Spawns a side-on walker crossing the full box width, reusing one lazily created WalkTween.
	 */
	private Runnable walkerSpawner = new Runnable() {

		@Override
		public void run () {
			RoomSet room = controller.getRoomSet();
			float viewScale = room.getStage().getViewScale();
			// Clip scale from the room scale; for example, a room.scale of 450 gives 0.5.
			float baseScale = 225 / room.scale;
			if (walkerAnimation == null) {
				Ticker ticker = room.getTime();
				walkerAnimation = new WalkTween(PedestrianController.this);
				walkerAnimation.setTicker(ticker);
				walkerAnimation.onFinishSignal.add(onAnimationFinished);
			}
			WalkTween walker = walkerAnimation;
			walker.setPlay(effectiveVisible);
			float startY = 2 * baseScale * viewScale;

			// keep the walker visible when the box is lower than the minimal height
			float minHeight = (getHeight() > 24 * baseScale * viewScale)
					? getHeight()
					: 24 * baseScale * viewScale;
			// With scales of 1 and a box 10 high, startY becomes 2 + 24 - 10 = 16, so the clip
			// sits at Y 26.
			startY += minHeight

			- getHeight();

			String name = profileNames[(int)(profileNames.length * Math
					.random())];

			boolean flipX = false;
			YoStageModel model = room.getLandscape().getStageModel();
			// On a notable date a skeleton walks instead, lifted by up to 10 scaled units and
			// randomly mirrored.
			if (model.getDay().isNotableDate(1)) {
				name = skeletonNames[(int)(skeletonNames.length * Math
						.random())];
				startY -= 10 * baseScale * Math.random() * viewScale;
				flipX = Math.random() < 0.5;
			}

			DisplayObject clip = room.getLandscape().findDob(name);
			clip.name = name;
			clip.setScaleX(baseScale);
			clip.setScaleY(baseScale);
			if (flipX)
				clip.setScaleX(-clip.getScaleX());

            clip.setY(getHeight() + startY);
            walker.setClip(clip);
            // Base speed is 25 times viewScale, or 50 with a 5% chance.
            walker.speed = RandomUtil.randomBetween(25, 25)
                    * viewScale;
            if (Math.random() < 0.05)
                walker.speed = RandomUtil.randomBetween(50, 50)
                        * viewScale;

            walker.startX = 0;
            walker.endX = getWidth();

            // Half the time the walker goes right to left, with a negative speed and a mirrored
            // clip. This mirroring and the notable-date flip can cancel each other out.
            if (Math.random() > 0.5) {
                clip.setScaleX(-clip.getScaleX());
                walker.speed = -walker.speed;
            }

            // For example, speed 25, viewScale 1 and baseScale 0.5 give 12.5 px/s.
            walker.speed *= baseScale;

            currentAnimation = walker;
            currentAnimation.start();
		}

	};

	/**
	 * Spawns a front-facing person who walks in, pauses and walks out, reusing one
	 * PersonWalkAnimation.
	 */
	private Runnable personSpawner = new Runnable() {

		@Override
		public void run () {
			RoomSet room = controller.getRoomSet();

			float viewScale = room.getLandscape().getViewScale();
			float baseScale = 225f / room.scale;

			Ticker ticker = controller.getRoom().getRoomSet().getTime();
			if (personAnimation == null) {
				personAnimation = new PersonWalkAnimation(
						PedestrianController.this);
				personAnimation.setTicker(ticker);
				personAnimation.onFinishSignal.add(onAnimationFinished);
			}
			PersonWalkAnimation person = personAnimation;
			person.setPlay(effectiveVisible);

			float startY = 1 * baseScale * viewScale;
			String name = frontNames[(int)(frontNames.length * Math.random())];
			// Names starting with "Woman" give gender type 2 and all others 1, which selects the
			// sound set in PersonWalkAnimation.
			int profile = (name.indexOf("Woman") == 0) ? 2 : 1;
			person.genderType = profile;

			float minHeight = (getHeight() > 24 * baseScale * viewScale)
						? getHeight()
						: 24 * baseScale * viewScale;
			startY += minHeight
					- getHeight();

			YoStageModel model = controller.getRoom().getRoomSet().getLandscape().getStageModel();
			person.flipped = false;

			if (model.getDay().isNotableDate(1)) {
				name = skeletonNames[(int)(skeletonNames.length * Math
						.random())];
				person.flipped = Math.random() < 0.5 ? true : false;
			}

			DisplayObject clip = room.getLandscape().findDob(name);
			person.baseScale = baseScale;

			person.setClip(clip);
			person.startX = 0;
			person.endX = getWidth();
			// Y is the box bottom plus the height offset.
			person.baseY = getHeight() + startY;
			person.spawnY = person.baseY;

			currentAnimation = person;
			currentAnimation.start();
		}

	};

	/**
	 * Spawns the cat shadow, which starts one clip height below the box bottom and rises to the
	 * bottom edge.
	 */
	private Runnable shadowSpawner = new Runnable() {

        @Override
        public void run () {
            RoomSet room = controller.getRoomSet();
            Ticker ticker = controller.getRoom().getRoomSet().getTime();

            float baseScale = 225f / room.scale;

            CatShadowAnimation shadow = shadowAnimation;
            if (shadow == null) {
                shadow = new CatShadowAnimation(PedestrianController.this);
                shadow.setTicker(ticker);
                shadow.onFinishSignal.add(onAnimationFinished);
                shadowAnimation = shadow;
            }
            // Starts paused if the box is currently hidden.
            shadow.setPlay(effectiveVisible);

            DisplayObject clip = controller.getRoomSet().getLandscape().findDob("CatShadow");

			clip.setScaleX(baseScale);
			clip.setScaleY(baseScale);

			if (Math.random() > 0.5)
				clip.setScaleX(-clip.getScaleX());
			shadow.setShadowClip(clip);

			shadow.startX = 0;
			shadow.endX = getWidth();

			shadow.startAlpha = getHeight()
					+ DisplayUtil.instance.getHeight(clip);
			shadow.endAlpha = getHeight();

			currentAnimation = shadow;
			currentAnimation.start();
		}

	};

	/**
	 * Plays the current person's or shadow's sound when a click is switching the light off. The
	 * stereo pan comes from the box's screen X.
	 */
	private void updateSpeechBubble (boolean effectiveVisible) {

		if (this.currentAnimation == null) return;

		LandscapeView landscape = controller.getRoom().getRoomSet()
				.getStage();

		SnortEffect sounds = landscape.getYostage().getSnortEffect();
		if (sounds == null) return;

		String soundName = null;
		// The argument is the light value the click is about to set, so false means the light is
		// turning off.
		if (!effectiveVisible) {
			AnimationTask animation = currentAnimation;

			if (animation == personAnimation)
				soundName = personAnimation.soundName;
			else if (animation == shadowAnimation) soundName = shadowAnimation.shadowName;
		}

		if (soundName == null) return;

		SnortEffect.SoundEffect e = sounds.getSound("yolib/" + soundName);

		origin.setX(0);
		Point sp = localToGlobal(origin);
		float camPos = sp.getX();
		// pan in [-1, 1] from the horizontal position in the view
		e.pan = Math.min(1, Math.max(-1, camPos / landscape.getLandscape().getViewWidth() * 2 - 1));
		e.volume = Math.min(1, Math.max(0, 0.2f));
		e.play();
	}

	private Point origin = new Point();

	/**
	 * Always returns false, so the controller still toggles the light after the sound.
	 */
	@Override
	public boolean setEffectiveVisible (boolean effectiveVisible) {
		updateSpeechBubble(effectiveVisible);
		return false;
	}

	/**
	 * Stops the cycle. It unhooks the spawn timer and cancels any running task, and the
	 * cancel-aware listeners then skip rescheduling.
	 */
	@Override
	public void propagateEffectiveVisible () {
		if (spawnTimer != null) {
			spawnTimer.onFinishSignal.remove(onSpawnTimer);
			spawnTimer = null;
		}

		if (currentAnimation != null) {
			if (currentAnimation.isRunning()) {
				currentAnimation.cancel();
			}
			// Clearing the slot lets the next onEffectiveVisibleChanged(true) start a fresh cycle.
			currentAnimation = null;
		}
	}

	/**
	 * Arms one lazily created DelayTimer with a newly drawn delay and makes it the active step, so
	 * visibility changes pause it as well.
	 */
	private void scheduleNextSpawn () {
		YoStageModel model = controller.getRoomSet().getLandscape().getStageModel();
		if (spawnTimer == null) {
			Ticker ticker = controller.getRoom().getRoomSet().getTime();
			spawnTimer = new DelayTimer(1000);
			spawnTimer.setTicker(ticker);
			spawnTimer.onFinishSignal.add(onSpawnTimer);
		}
		spawnTimer.setPlay(effectiveVisible);

		long nextDelay = (long)RandomUtil.randomInRange(firstDelayRange);
		if (model.getDay().isNotableDate(1))
			nextDelay = (long)RandomUtil.randomInRange(notableDelayRange);
		if (skipDelay)
			nextDelay = 0;
		spawnTimer.setDelay(nextDelay);
		currentAnimation = spawnTimer;
		currentAnimation.start();
	}

	/**
	 * Probabilities are 70% walker, 20% person and 10% shadow; for example, a roll of 0.85 spawns
	 * a person.
	 */
	private void spawnRandomAnimation () {
		float nextRandom = (float)Math.random();

		if (nextRandom < 0.7) {
			walkerSpawner.run();
		} else if (nextRandom < 0.9) {
			personSpawner.run();
		} else {
			shadowSpawner.run();
		}
	}

	@Override
	protected void onEffectiveVisibleChanged (boolean effectiveVisible) {
		// Starts the cycle the first time the box becomes visible, then only pauses or resumes
		// whatever step is active.
		if (effectiveVisible && currentAnimation == null)
            scheduleNextSpawn();
		if (currentAnimation != null)
			currentAnimation.setPlay(effectiveVisible);
	}
}
