/*
 * Shows a snowman on winter days while the seasonal decor allows it, and builds it up piece by
 * piece over the days before 24 December. SpriteContentBook loads the sprite tree. createContent
 * wires up the sleep schedule, the blink timer and the decor listener, and onContentDetached
 * removes all three. Day changes recheck whether content is needed. A content refresh picks the
 * visible parts, re-adds the snow layer and starts or stops blinking. Blinks chain: each
 * blinkTimer tick replays both eye clips once and then re-arms the timer with a fresh random
 * delay.
 */
package yo.lib.gl.stage.landscape.parts;

import rs.lib.mp.Debug;

import java.util.ArrayList;

import app.core.time.StageChanges;

import engine.core.Log2;
import app.render.gl.FrameAnimation;

import rs.lib.gl.control.MovieClipPlayer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.time.MpCalendar;
import rs.lib.mp.time.CalendarFactory;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.time.Timer;
import rs.lib.time.TimeScheduleEntry;
import rs.lib.time.TimeSchedule;
import rs.lib.util.ObjectUtil;
import rs.lib.util.RandomUtil;

import rs.lib.gl.sprite.SpriteTree;

import yo.lib.model.location.climate.SeasonMap;

public class SnowmanSeasonBook extends SpriteContentBook {
	/**
	 * When true, the build stage is forced to 7 in every month, so every part shows. In December
	 * the calendar is also rebuilt from the current time.
	 */
	public static boolean forceAll = false;
	private TimeSchedule sleepTimer;

	/**
	 * Both clips play from the start up to frame 11 once, with no loop. rightEyeBlink is created
	 * together with leftEyeBlink, so one null check covers both.
	 */
	private EventListener resetBlinkListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event e) {
			if (leftEyeBlink != null) {
				leftEyeBlink.gotoStart();
				leftEyeBlink.setEndFrame(11);
				leftEyeBlink.setRunning(true);
				leftEyeBlink.setLoop(false);
				rightEyeBlink.gotoStart();
				rightEyeBlink.setEndFrame(11);
				rightEyeBlink.setRunning(true);
				rightEyeBlink.setLoop(false);
			}

			scheduleBlink();
		}
	};

	/**
	 * The schedule switching between its values closes or reopens the eyes.
	 */
	private EventListener sleepListener = e -> updateEyes();

	/**
	 * A change in decor visibility can flip needsContent either way.
	 */
	private EventListener landscapeListener = e -> refreshContentState();

	public float snowmanScale = 1;
	/**
	 * Needed to fire reset blink
	 */
	private Timer blinkTimer = new Timer(1000, 1);
	private MovieClipPlayer leftEyeBlink;
	private MovieClipPlayer rightEyeBlink;

	public SnowmanSeasonBook(String layerName) {
		this(layerName, null);
	}

	public SnowmanSeasonBook(String id, String layerName) {
		super("stage/snowman", id, layerName);
		transformDeltaX(20);
	}

	private void scheduleBlink() {
		// The next blink comes after a pause of 1.5 to 4 seconds. The timer is reset and restarted
		// with this delay.
		long delay = (long) RandomUtil.randomBetween(1500, 4000);
		blinkTimer.setDelay(delay);
		blinkTimer.reset();
		blinkTimer.start();
	}

	private void updateContent() {
		if (content == null) return;

		// Parts are chosen before the blink timer is updated. updateSnowmanParts already applies
		// the sleep state to the eyes.
		updateSnowmanParts();
		updateSnowLayer();
		updateBlinkTimer();
	}

	private void updateEyes() {
		// The schedule value comes from the entries set in createContent.
		boolean sleep = ObjectUtil.isEqual(sleepTimer.getValue(), "sleep");

		if (leftEyeBlink == null) {
			blinkTimer.stop();
			return;
		}

		// Asleep: both eyes are held on frame 11, the frame a blink ends on, and blinking stops
		// until the schedule wakes them.
		if (sleep) {
			leftEyeBlink.getMovieClip().setFrame(11);
			leftEyeBlink.setRunning(false);
			rightEyeBlink.getMovieClip().setFrame(11);
			rightEyeBlink.setRunning(false);
			blinkTimer.stop();
			return;
		}

		// Awake: both eyes are rewound, and the timer restarts only if it was stopped, so a
		// pending blink delay is kept.
		leftEyeBlink.gotoStart();
		rightEyeBlink.gotoStart();

		if (!blinkTimer.isRunning()) {
			blinkTimer.start();
		}
	}

	private void updateSnowmanParts() {
		// The month is zero-based here, so month + 1 == 12 means December.
		long millis = stageModel.moment.getTimeMillis();
		int month = TimeUtil.getMonth(millis);
		// Outside December the stage stays at 7, so the full snowman shows.
		int dayOfMonth = 7;

		if (month + 1 == 12) {
			float timeZone = stageModel.moment.getTimeZone();
			MpCalendar ca = CalendarFactory.create();
			ca.clear();
			ca.setTimeZoneOffset(TimeUtil.getTimeZoneOffset(timeZone));
			ca.setTime(millis);
			ca.set(2, 11);
			ca.set(5, 24);

			if (SnowmanSeasonBook.forceAll || Debug.verbose) {
				ca = CalendarFactory.create();
				ca.set(2, 11);
				ca.set(5, 24);
			}

			// Counts whole days from six days before 24 December of the moment's year, at the
			// moment's time of day; in verbose or forceAll mode the calendar keeps the current time.
			long ms = millis - (ca.getTime() - 6L * 24 * 60 * 60 * 1000);
			// Example: 20 December at the same time of day as 24 December gives ms of 2 days and
			// stage 3. 18 December gives 1, and 24 December gives 7. An earlier day gives 0 or
			// less and is clamped to 1 below.
			dayOfMonth = (int) (ms / (24L * 60 * 60 * 1000) + 1);
		}

		dayOfMonth = Math.min(7, Math.max(1, forceAll ? 7 : dayOfMonth));

		// Stage thresholds: 2 adds a button, 3 adds the head and another button, 4 the third
		// button, 5 the eyes, smile and hands, 6 the nose, 7 the hat. Face parts are looked up
		// inside the head container.
		DisplayObjectContainer dob = (DisplayObjectContainer) content.findDob("head");
		content.findDob("button2").setVisible3(dayOfMonth >= 2);
		dob.setVisible3(dayOfMonth >= 3);
		content.findDob("button1").setVisible3(dayOfMonth >= 3);
		content.findDob("button3").setVisible3(dayOfMonth >= 4);
		dob.findDob("leftEye").setVisible3(dayOfMonth >= 5);
		dob.findDob("rightEye").setVisible3(dayOfMonth >= 5);
		dob.findDob("smile").setVisible3(dayOfMonth >= 5);
		content.findDob("leftHand").setVisible3(dayOfMonth >= 5);
		content.findDob("rightHand").setVisible3(dayOfMonth >= 5);
		dob.findDob("nose").setVisible3(dayOfMonth >= 6);
		content.findDob("hat").setVisible3(dayOfMonth < 7 ? false : true);

		// The eyes may have just become visible, so their sleep or wake state is applied again.
		updateEyes();
	}

	private void updateSnowLayer() {
		if (content == null) return;

		addToLayer(content, widthMeters, "snow");
	}

	private void updateBlinkTimer() {
		if (content == null) {
			return;
		}

		boolean sleep = ObjectUtil.isEqual(sleepTimer.getValue(), "sleep");
		// Blinking runs only while the part plays and the schedule is not at "sleep".
		boolean running = isPlay() && content != null && !sleep;
		if (running) {
			blinkTimer.start();
		} else {
			blinkTimer.stop();
		}
	}

	@Override
	protected void onContentRefresh() {
		updateContent();
	}

	@Override
	protected void onContentDetached() {
		// Removes all three listeners that createContent adds, so content that is created again
		// does not register them twice.
		blinkTimer.getOnTick().remove(resetBlinkListener);
		blinkTimer.stop();
		sleepTimer.onChange.remove(sleepListener);
		stageModel.seasonalDecor.snowmanVisibleChanged.remove(landscapeListener);
	}

	@Override
	protected boolean needsContent() {
		// refreshContentState compares this answer with the previous one and acts only when it
		// flips.
		return this.attached && stageModel.getDay().getSeasonId().equals(SeasonMap.SEASON_WINTER) && stageModel.seasonalDecor.isSnowmanVisible();
	}

	@Override
	protected void doDispose() {
		// sleepTimer stays null if content was never created.
		if (sleepTimer != null) {
			sleepTimer.dispose();
			sleepTimer = null;
		}

		if (leftEyeBlink != null) {
			leftEyeBlink.dispose();
			leftEyeBlink = null;
		}

		if (rightEyeBlink != null) {
			rightEyeBlink.dispose();
			rightEyeBlink = null;
		}

		super.doDispose();
	}

	@Override
	protected void doPlay(boolean value) {
		updateBlinkTimer();
	}

	@Override
	protected void onUpdate(StageChanges changes) {
		// On a day change, content may appear or disappear before the snow layer is re-added.
		// updateSnowLayer does nothing without content.
		if (changes.all || changes.day) {
			this.refreshContentState();
			this.updateSnowLayer();
			return;
		}

		if (content == null) return;

		if (changes.light) {
			this.updateSnowLayer();
		}
	}

	@Override
	protected DisplayObjectContainer createContent(SpriteTree spriteTree) {
		spriteTree.getTextureAtlasDetector().setMode(2);
		DisplayObjectContainer result = (DisplayObjectContainer) spriteTree.findDob("Snowman");
		// Returning null makes SpriteContentBook.attachContent throw.
		if (result == null) {
			Log2.e("SnowmanPart, content is null (Snowman dob not found in SpriteTree), season=" + stageModel.getDay().getSeasonId());
			return null;
		}

		sleepTimer = new TimeSchedule(stageModel.moment);
		ArrayList<TimeScheduleEntry> items = new ArrayList();
		items.add(new TimeScheduleEntry(20, "sleep"));
		items.add(new TimeScheduleEntry(9, "wake"));
		sleepTimer.setEntries(items);
		stageModel.seasonalDecor.snowmanVisibleChanged.add(landscapeListener);
		result.setScaleX(this.snowmanScale);
		result.setScaleY(this.snowmanScale);

		blinkTimer.getOnTick().add(resetBlinkListener);
		sleepTimer.onChange.add(sleepListener);

		DisplayObjectContainer head = (DisplayObjectContainer) result.findDob("head");
		FrameAnimation leftEye = (FrameAnimation) head.findDob("leftEye");
		FrameAnimation rightEye = (FrameAnimation) head.findDob("rightEye");
		// The eye players exist only when the head has a leftEye. The frame rate is 30 divided by
		// Debug.timeScale, so a time scale of 2 gives 15.
		if (leftEye != null) {
			int rate = (int) (30.0F / Debug.timeScale);
			leftEyeBlink = new MovieClipPlayer(leftEye);
			leftEyeBlink.setFrameRate(rate);
			rightEyeBlink = new MovieClipPlayer(rightEye);
			rightEyeBlink.setFrameRate(rate);
		}

		return result;
	}
}
