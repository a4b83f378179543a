/*
 * Runs an on-screen lesson on swiping through time over the landscape screen. A finger slides
 * along a pulsing arrow, and a hint label explains each step. start2 builds the sprites and
 * subscribes to swipe start and end, moment and locale changes, and screen layout; its 16 ms timer
 * ticks animate the finger. state moves from SWIPE to AGAIN to LIVE to DONE, and each step changes
 * the hint text and where updateArrowPosition places things. stopTutorial removes every
 * subscription and sprite and fires doneEvent.
 */
package yo.activity.guide;

import engine.core.Config;
import engine.core.Log2;
import rs.lib.mp.event.Signal;
import app.render.gl.TextureDisplayObject;

import app.main.App;
import app.host.StageTouchController;
import app.forecast.ui.StageScreen;
import app.main.view.AppView;
import app.temperature.TimeBar;

import rs.lib.gl.sprite.SpriteFactory;
import rs.lib.gl.view.ButtonView;
import rs.lib.gl.view.Highlighter;
import rs.lib.gl.view.RsControl;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.stage.controller.DisplayController;
import rs.lib.mp.time.Timer;
import rs.lib.time.Moment;

public class TimeSwipeTutorial {
	/**
	 * These are the state codes. A new instance has state 0, which is STATE_NONE, and start2 runs
	 * only from that state.
	 */
	private static int STATE_NONE = 0;
	private static int STATE_SWIPE = 1;
	private static int STATE_AGAIN = 2;
	private static int STATE_LIVE = 3;
	private static int STATE_DONE = 4;

	private App host;
	private TextureDisplayObject fingerSprite;
	private TextureDisplayObject arrowSprite;
	private ButtonView hintLabel;
	private float scale;
	private Timer timer;
	private boolean started;
	private long startTime;
	/**
	 * lastChangeTime is the moment time taken when a swipe starts. It stays 0 until the first
	 * swipe, and timeChangedListener uses that to ignore swipe ends with no start.
	 */
	private long lastChangeTime;

	public TimeSwipeTutorial(App host) {
		EventListener onDone = (EventListener<Event>) e -> stopTutorial();
		doneEvent = new Signal<>();
		this.host = host;
	}

	/**
	 * Every state other than SWIPE, AGAIN and LIVE shows the closing text.
	 */
	private void updateHint() {
		String s;
		if (state == STATE_SWIPE) {
			s = LocaleManager.translate("Swipe the screen to see weather changes over time");
		} else if (state == STATE_AGAIN) {
			s = LocaleManager.translate("And one more time");
		} else if (state == STATE_LIVE) {
			s = LocaleManager.translate("Press the 'LIVE' button to return to current time");
		} else {
			s = LocaleManager.translate("Watch weather with pleasure");
		}
		hintLabel.setText(s);
	}

	/**
	 * Runs when the moment returns to live during the LIVE step. It removes the finger, marks the
	 * lesson finished and fades the hint after 1000 ms. It then re-arms the timer with a 2000 ms
	 * delay, so a later tick reaches updateFrame in DONE and calls stopTutorial.
	 */
	private void showAgainStep() {
		AppView hostView = host.getView();
		StageScreen landscapeView = hostView.screen;
		Highlighter highlighter = (Highlighter) landscapeView.getTimeControls().getLiveButton().getSkin();
		highlighter.stopHighlight();
		if (fingerSprite != null) {
			fingerSprite.parent.removeChild(fingerSprite);
			fingerSprite = null;
		}
		finished = true;
		state = STATE_DONE;
		landscapeView.showMessage(LocaleManager.translate("Watch weather with pleasure"));

		hintLabel.setTargetAlpha(0);
		hintLabel.setFadeDelay(1000);
		updateArrowPosition();
		timer.stop();
		timer.setDelay(2000);
		timer.start();
	}

	/**
	 * Reached after the second long swipe when the moment is not live. The 16 ms animation stops,
	 * the finger is unrotated at base scale, and the LIVE button is highlighted until
	 * momentListener sees live time.
	 */
	private void showLiveStep() {
		AppView hostView = host.getView();
		StageScreen landscapeView = hostView.screen;
		Stage stage = hostView.getStage();
		DisplayController pc = stage.getDisplayController();
		float stageScale = pc.getScale();

		timer.stop();

		landscapeView.setLiveMode(true);
		
		state = STATE_LIVE;
		fingerSprite.setRotation(0);
		fingerSprite.setScaleX(scale * stageScale);
		fingerSprite.setScaleY(scale * stageScale);
		
		Highlighter highlighter = (Highlighter) landscapeView.getTimeControls().getLiveButton().getSkin();
		highlighter.startHighlight();
		updateHint();
		updateArrowPosition();
	}

	private EventListener frameListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event e) {
			updateFrame();
		}
	};

	private EventListener skyChangeListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event e) {
			// The hint refresh is posted to the host's thread controller instead of running inside
			// the locale callback.
			host.getThreadController().post(new Runnable() {

				@Override
				public void run() {
					updateHint();
					updateArrowPosition();
				}
			});
		}
	};

	private EventListener momentListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event event) {
			// Only the LIVE step reacts here, so reaching live time during the swipe steps does
			// not end the lesson.
			if (state == STATE_LIVE) {
				Moment moment = host.getModel().getMomentModel().moment;
				if (moment.isLive()) {
					showAgainStep();
				}
			}
		}
	};

	private EventListener timeChangeListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event e) {
			// The finger is hidden while the user swipes and shown again when the swipe ends.
			fingerSprite.setVisible(false);
			Moment moment = host.getModel().getMomentModel().moment;
			lastChangeTime = moment.getGmt();
		}
	};

	private int liveCount;

	private EventListener timeChangedListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event e) {
			if (lastChangeTime == 0) {
				// we are still at start stage
				return;
			}
			fingerSprite.setVisible(true);
			Moment moment = host.getModel().getMomentModel().moment;
			// The shift is counted in whole hours by integer division. For example, 7,000,000 ms
			// becomes 7000 s and then 1 h, which is below 2, so that swipe is ignored. A backwards
			// swipe gives zero or less and is ignored too.
			if ((moment.getCurrentTimeMs() - lastChangeTime) / 1000 / 3600 < 2) {
				return;
			}
			
			// liveCount counts the swipes of two hours or more. The first switches the hint to
			// AGAIN. The second leads to LIVE, or ends the lesson if the moment is already live.
			if (liveCount == 0) {
				state = STATE_AGAIN;
				updateHint();
				updateArrowPosition();
			}
			liveCount++;
			if (liveCount >= 2) {
				if (!moment.isLive()) {
					removeTimeListeners();
					showLiveStep();

				} else {
					// skip the "live" step
					Log2.error("TutorialTimeSwipeController, live step missing");
					stopTutorial();
				}
			}
		}
	};
	private EventListener touchListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event event) {
			updateArrowPosition();
		}

	};
	public Signal doneEvent;
	private boolean finished;
	public boolean mirrored;
	private int state;

	/**
	 * arrowSprite must still be attached here. Both callers reach this only from the SWIPE or
	 * AGAIN states, after which the state leaves them.
	 */
	private void removeTimeListeners() {
		AppView hostView = host.getView();
		StageScreen landscapeView = hostView.screen;
		StageTouchController tc = landscapeView.getTouchController();
		tc.onSwipeStart.remove(timeChangeListener);
		tc.onSwipeEnd.remove(timeChangedListener);

		arrowSprite.parent.removeChild(arrowSprite);
		arrowSprite = null;
	}

	private void stopTutorial() {
		// state is cleared before the null check, and the timer marks whether teardown is still
		// needed, so a second call does nothing more.
		int oldState = state;
		state = STATE_NONE;
		if (timer == null) {
			return;
		}

		timer.stop();
		timer.getOnTick().remove(frameListener);
		timer = null;
		
		AppView hostView = host.getView();
		StageScreen landscapeView = hostView.screen;
		landscapeView.getOnLayout().remove(touchListener);
		// In LIVE and DONE the swipe listeners and arrow are already gone, so only the swipe
		// states remove them.
		if (oldState == STATE_SWIPE || oldState == STATE_AGAIN) {
			removeTimeListeners();
		}

		if (fingerSprite != null) {
			fingerSprite.parent.removeChild(fingerSprite);
			fingerSprite = null;
		}

		if (hintLabel != null) {
			hintLabel.parent.removeChild(hintLabel);
			hintLabel = null;
		}

		Moment moment = host.getModel().getMomentModel().moment;
		moment.onChange.remove(momentListener);
		LocaleManager.onChange.remove(skyChangeListener);

		// doneEvent fires on every full teardown, whether the lesson finished or stop() cut it
		// short.
		doneEvent.dispatch(null);
	}

	/**
	 * Lays out the finger, hint and arrow for the current state. The hint is validated, given a
	 * new wrap width, then invalidated and validated again, so getWidth and getHeight reflect the
	 * new wrapping before positions are computed.
	 */
	private void updateArrowPosition() {
		AppView hostView = host.getView();
		StageScreen landscapeView = hostView.screen;
		Stage stage = hostView.getStage();
		DisplayController pc = stage.getDisplayController();
		float stageWidth = stage.getWidth();
		float w = stage.getWidth();
		float h = stage.getHeight();
		float stageScale = pc.getScale();
		float x = 0;
		float y = 0;
		float margin = 5 * stageScale;

		boolean isPortrait = w < h;

		// In LIVE the finger points just below the live button. The point 35*scale along in the
		// button's parent, at the button's bottom edge, is converted through global space into the
		// finger parent's space, then moved down by the margin.
		if (state == STATE_LIVE) {
			ButtonView liveButton = landscapeView.getTimeControls().getLiveButton();
			fingerSprite.setVisible(liveButton != null);
			if (fingerSprite.isVisible()) {
				liveButton.updateTransform();
				x = 35 * stageScale;
				y = (liveButton.getY() + liveButton.getHeight());

				Point p = new Point(x, y);
				liveButton.parent.localToGlobal(p, p);
				p = fingerSprite.parent.toLocal(p);
				fingerSprite.setX(p.getX());
				fingerSprite.setY(p.getY() + margin);
			}
		}
		hintLabel.validate();
		// The width cap is min(width - 10*scale, 300*scale); at scale 2 on a 500-wide stage that
		// is min(480, 600) = 480.
		float rightMargin = (10 * stageScale);
		float maxHintWidth = 300 * stageScale;
		hintLabel.getTextField().setMaxWidth(Math.min(w - rightMargin, maxHintWidth));
		hintLabel.invalidate();
		hintLabel.validate();
		// In the swipe steps the hint is centred horizontally under the clock control. In
		// landscape with Config.showTimeBar it goes instead 25*scale below the time bar, before
		// the shared margins are added.
		if (state == STATE_SWIPE || state == STATE_AGAIN) {
			x = (int) (stage.getWidth() / 2 - hintLabel.getWidth() / 2);
			RsControl clockControl = landscapeView.getClockControl();
			float controlMargin = landscapeView.getClockControl().getDisplayController().getScale();
			y = (int) clockControl.getHeight();
			if (Config.showTimeBar && !isPortrait) {
				TimeBar momentInfo = landscapeView.getTimePanel().getTimeBar();
				float timeHeight = 25 * stageScale;

				y = (int) (momentInfo.getY() + momentInfo.getHeight()) + (int) timeHeight;
			}
			y = (int) ((int) (y + controlMargin) + margin);
			if (mirrored) {
				y = (int) (y - margin);
			}
		}
		// In LIVE the hint starts at the finger's left edge (x minus pivot times scale). It sits
		// below the finger in portrait and to the finger's right in landscape.
		if (state == STATE_LIVE) {
			x = (int) (fingerSprite.getX() - fingerSprite.getPivotX() * fingerSprite.getScaleX());
			y = (int) (fingerSprite.getY() + fingerSprite.getBoundsHeight() + margin);
			if (!isPortrait) {
				x = (int) (fingerSprite.getX() - fingerSprite.getPivotX() * fingerSprite.getScaleX() + fingerSprite.getBoundsWidth());
				y = (int) fingerSprite.getY();
			}
		}
		// In DONE the hint keeps its place while it fades out.
		if (state != STATE_DONE) {
			hintLabel.setX((int) x);
			hintLabel.setY((int) y);
		}

		// The arrow goes one margin below the hint, centred on the stage, and updateFrame moves
		// the finger onto it immediately.
		y = (int) (y + (hintLabel.getHeight() + margin));
		if (state == STATE_SWIPE || state == STATE_AGAIN) {
			arrowSprite.setY(y);
			arrowSprite.setX(stageWidth / 2);

			updateFrame();
		}
	}

	/**
	 * Runs on each tick. In DONE it ends the lesson, only the swipe steps animate, and ticks in
	 * other states do nothing.
	 */
	private void updateFrame() {
		if (state == STATE_DONE) {
			timer.stop();
			stopTutorial();
			return;
		}
		if (state != STATE_SWIPE && state != STATE_AGAIN) return;

		animateArrow();
	}

	private void animateArrow() {
		Stage stage = host.getView().getStage();
		DisplayController pc = stage.getDisplayController();
		int w = (int) stage.getWidth();
		float stageScale = pc.getScale();
		float arrowScale;
		// Arrow alpha follows a one-second triangle wave between 0.5 and 1. At 250 ms, |0.25 -
		// 0.5| = 0.25 gives 0.75; at 500 ms it gives 0.5. Mirrored mode holds it at 1.
		float alpha = Math.abs((float)(System.currentTimeMillis() % 1000) / 1000 - 0.5f) * 2 * 0.5f + 0.5f;
		alpha = mirrored ? 1 : alpha;
		arrowSprite.setAlpha(alpha);
		float x1, y1, x2;
		long time = System.currentTimeMillis() - startTime;
		if (fingerSprite.isVisible()) {
			// The finger repeats a 4 s cycle with f in [0, 1). Until 0.05 it presses at scale 1.3
			// on the arrow's left end, then shrinks to 1 by 0.1. It slides to the right end until
			// 0.7 (f = 0.4 is the midpoint), grows back to 1.3 by 0.75, and holds. Mirrored mode
			// fixes f at 0.7: right end, scale 1.
			float f = Math.abs((float) (time % 4000) / 4000);
			if (mirrored)
				f = 0.7f;
			x1 = arrowSprite.getX() - arrowSprite.getBoundsWidth() / 2;
			float fingerMargin = 20 * stageScale;
			x1 += fingerMargin;
			x2 = arrowSprite.getX() + arrowSprite.getBoundsWidth() / 2;
			x2 += fingerMargin;
			y1 = arrowSprite.getY() + arrowSprite.getBoundsHeight() / 2;
			if (f < 0.05) {
				arrowScale = 1.3f;
			} else if (f < 0.1) {
				arrowScale = 1.3f - (f - 0.05f) / 0.05f * 0.3f;
			} else if (f < 0.7){
				arrowScale = 1;
				x1 = (x1 + (x2 - x1) * (f - 0.1f) / 0.6f);
			} else if (f < 0.75){
				arrowScale = 1 + (f - 0.7f) / 0.05f * 0.3f;
				x1 = x2;
			} else {
				arrowScale = 1.3f;
				x1 = x2;
			}
			// Right-to-left locales mirror the finger's x across the stage width, matching the
			// arrow flipped in start2.
			if (LocaleManager.rtl) {
				x1 = w - x1;
			}
			
			fingerSprite.setX(x1);
			fingerSprite.setY(y1);
			fingerSprite.setScaleX(scale * arrowScale* stageScale);
			fingerSprite.setScaleY(scale * arrowScale* stageScale);
		}
	}

	public void start2() {
		// A repeated call is only logged. A lesson that is still running is left as is, since
		// state is not NONE.
		if (started) {
			Log2.debug("TutorialTimeSwipeController start() for the second time");
		}
		started = true;
		
		if (state != STATE_NONE) {
			Log2.info("TutorialTimeSwipeController is running");
			return;
		}
		AppView hostView = host.getView();
		StageScreen landscapeView = hostView.screen;
		Stage stage = hostView.getStage();
		DisplayController pc = stage.getDisplayController();
		float stageScale = pc.getScale();
		scale = GuideUtil.getFingerScale();

		SpriteFactory control = host.textureManager.getSpriteFactory();

		// finger
		fingerSprite = control.createSprite("finger");
		fingerSprite.setPivotX(72);
		fingerSprite.setPivotY(7.0f);
		fingerSprite.setRotation(0.5235988F);

		fingerSprite.setScaleX(scale * stageScale);
		fingerSprite.setScaleY(scale * stageScale);
		landscapeView.addChild(fingerSprite);

		// arrow
		arrowSprite = control.createSprite("swipe_arrow");
		arrowSprite.setPivotX(arrowSprite.getBoundsWidth() / 2);
		arrowSprite.setScaleX(scale * stageScale);
		// A negative x scale flips the arrow for right-to-left text.
		if (LocaleManager.rtl) {
			arrowSprite.setScaleX(-scale * stageScale);
		}
		arrowSprite.setScaleY(scale * stageScale);
		landscapeView.addChild(arrowSprite);

		// hint label
		ButtonView label = new ButtonView();
		label.setAlphaName("alpha");
		label.setColorName("color");
		label.setInteractive(false);
		label.atlas = pc.getTheme().getAtlas();
		label.setStyle(landscapeView.getHintStyle());
		hintLabel = label;
		landscapeView.addChild(label);

		landscapeView.getOnLayout().add(touchListener);

		state = STATE_SWIPE;
		liveCount = 0;
		updateHint();
		hintLabel.setAlpha(0);
		hintLabel.setTargetAlpha(1);

		StageTouchController tc = landscapeView.getTouchController();
		tc.onSwipeStart.add(timeChangeListener);
		tc.onSwipeEnd.add(timeChangedListener);

		Moment moment = host.getModel().getMomentModel().moment;
		moment.onChange.add(momentListener);
		LocaleManager.onChange.add(skyChangeListener);
		
		updateArrowPosition();
		
		// startTime is the origin of the 4 s finger cycle in animateArrow.
		startTime = System.currentTimeMillis();

		timer = new Timer(16);
		timer.getOnTick().add(frameListener);

		updateFrame();
		
		// In mirrored mode the timer never ticks, so the finger moves only through this call and
		// layout updates.
		if (!mirrored) timer.start();
	}

	/**
	 * True only after the LIVE step has seen live time; stopping earlier leaves it false.
	 */
	public boolean isFinished() {
		return finished;
	}

	public void stop() {
		stopTutorial();
	}
}
