/*
 * Teaches the user to tap the temperature. A finger sprite points just below the temperature
 * indicator, a hint label sits below the clock, and a 16 ms timer pulses the moment switcher's
 * alpha. start finds the indicator, subscribes to switcher taps and moment changes, starts the
 * timer, then calls setupTutorial to build the sprites and hook resize, layout, temperature and
 * layout-box visibility events. Those events re-run updateLayout or updateVisibility. A tap logs
 * completion, saves a flag and calls stopTutorial, which unhooks everything and fires doneEvent.
 */
package yo.activity.guide;

import java.util.Map;

import engine.core.Log2;
import rs.lib.mp.event.Signal;

import app.main.App;
import app.forecast.ui.StageScreen;
import app.main.view.AppView;
import app.scene.indicator.TemperatureIndicator;
import app.moment.view.MomentSwitcher;

import rs.lib.gl.control.LayoutBox;
import rs.lib.gl.sprite.SpriteFactory;
import rs.lib.gl.view.ButtonView;
import rs.lib.mp.Analytics;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.stage.controller.DisplayController;
import rs.lib.mp.time.Timer;
import rs.lib.time.Moment;

import yo.host.settings.options.LandscapeOptions;

public class TouchInspectorTutorial {
	private App myHost;
	private MomentSwitcher myIndicatorSprite;
	private TemperatureIndicator myTemperatureIndicator;
	private DisplayObjectContainer myFingerSprite;
	private ButtonView myHintLabel;
	private float myScale;
	private Timer myTimer;
	private boolean isStarted;

	public TouchInspectorTutorial(App host) {
		myHost = host;
	}

	/**
	 * Runs from start after the timer exists. The finger goes on the stage and the hint on the
	 * landscape screen, and stopTutorial removes them from those same parents.
	 */
	private void setupTutorial() {
		AppView hostView = myHost.getView();
		StageScreen landscapeView = hostView.screen;
		Stage stage = hostView.getStage();
		DisplayController pc = stage.getDisplayController();
		float stageScale = pc.getScale();
		myScale = GuideUtil.getFingerScale();
		if (myTemperatureIndicator == null) {
			Log2.info("Temperature indicator not found, \"Touch Inspector\" tutorial skipped");
			return;
		}
		
		SpriteFactory control = myHost.textureManager.getSpriteFactory();

		myFingerSprite = control.createSprite("finger");
		myFingerSprite.setPivotX(72);
		myFingerSprite.setPivotY(0);

		float scale = myScale* stageScale;
		myFingerSprite.setScaleX(scale);
		myFingerSprite.setScaleY(scale);
		stage.addChild(myFingerSprite);

		// hint label
		ButtonView label = new ButtonView();
		label.setAlphaName("alpha");
		label.setColorName("color");
		label.setInteractive(false);
		label.atlas = pc.getTheme().getAtlas();
		label.setStyle(landscapeView.getHintStyle());
		myHintLabel = label;
		landscapeView.addChild(label);
		String text = LocaleManager.translate("Tap the temperature to reveal weather information");
		myHintLabel.setText(text);

		stage.getOnResize().add(myLayoutListener);
		updateLayout();

		landscapeView.getOnLayout().add(mySkyChangeListener);
		
		myTemperatureIndicator.onTemperatureChange.add(myTemperatureChangeListener);
		myTemperatureIndicator.changeSignal.add(myTemperatureShownListener);
		hostView.layoutBox.onVisibilityChange.add(myVisibilityListener);

		// This first call decides right away whether the finger, hint and pulse are active.
		updateVisibility();
	}

	private void updateVisibility() {
		if (myFingerSprite == null) {
			return;
		}
		Moment moment = myHost.getModel().getMomentModel().moment;
		AppView hostView = myHost.getView();
		StageScreen landscapeView = hostView.screen;
		LayoutBox gc = hostView.layoutBox;
		MomentSwitcher timeSwitcher = landscapeView.getIndicatorPanel().getMomentSwitcher();
		// Visible only when the temperature is shown, the moment switcher is collapsed, the moment
		// is live and the layout box is hidden.
		boolean visible = myTemperatureIndicator.isTemperatureShown() && !timeSwitcher.isExpanded() && moment.isLive() && !gc.isVisible();

		// An unchanged result returns early, so layout and the timer are touched only when
		// visibility flips.
		if (myFingerSprite.isVisible() == visible) {
			return;
		}

		myFingerSprite.setVisible(visible);
		myHintLabel.setVisible(visible);
		updateLayout();
		// The pulse runs only while the finger shows; when hiding, the switcher alpha returns to 1
		// so it is not left mid-pulse.
		myTimer.setRunning(visible);
		if (!visible) {
			myIndicatorSprite.setAlpha(1);
		}
	}
	
	public void start() {
		if (isStarted) {
			Log2.debug("TutorialInspectorTouchController.start() for the second time");
		}
		isStarted = true;
		
		Analytics.logEvent("tut_inspector_touch_start", (Map) null);

		AppView hostView = this.myHost.getView();
		StageScreen landscapeView = hostView.screen;
		// Without a temperature indicator start returns before the timer exists, which leaves
		// stopTutorial with nothing to undo.
		myTemperatureIndicator = landscapeView.getIndicatorPanel().getTemperatureIndicator();
		if (myTemperatureIndicator == null)
			return;
		myHost.getModel().getMomentModel().moment.onChange.add(this.myMomentListener);
		myIndicatorSprite = landscapeView.getIndicatorPanel().getMomentSwitcher();
		myIndicatorSprite.onTap.add(myTouchDoneListener);
		
		myTimer = new Timer(16);
		myTimer.getOnTick().add(myPulseListener);
		myTimer.start();
		
		setupTutorial();
	}
	
	private void onTouchDone(){
		Analytics.logEvent("tut_inspector_touch_done", (Map) null);
		// The done flag is saved through the engine's background thread, and teardown continues on
		// the calling thread without waiting for it.
		engine.core.App.getInstance().backgroundThread.post(() -> {LandscapeOptions.setInspectorTouchDone(true); return null;});
		this.stopTutorial();
	}
	
	private void stopTutorial() {
		// A null timer means start() never got past the indicator lookup or teardown already ran,
		// so there is nothing to undo.
		if (myTimer == null) return;

		myTimer.stop();
		myTimer.getOnTick().remove(myPulseListener);
		myTimer = null;
		myIndicatorSprite.setAlpha(1);
		Moment moment = myHost.getModel().getMomentModel().moment;
		myIndicatorSprite.onTap.remove(this.myTouchDoneListener);
		moment.onChange.remove(this.myMomentListener);
		AppView hostView = this.myHost.getView();
		StageScreen landscapeView = hostView.screen;
		LayoutBox gc = hostView.layoutBox;
		Stage theStage = hostView.getStage();
		landscapeView.getOnLayout().remove(this.mySkyChangeListener);
		myTemperatureIndicator.onTemperatureChange.remove(this.myTemperatureChangeListener);
		myTemperatureIndicator.changeSignal.remove(this.myTemperatureShownListener);
		theStage.getOnResize().remove(this.myLayoutListener);
		gc.onVisibilityChange.remove(this.myVisibilityListener);
		
		if (this.myFingerSprite != null) {
			theStage.removeChild(myFingerSprite);
			this.myFingerSprite = null;
		}
		if (this.myHintLabel != null) {
			this.myHintLabel.parent.removeChild(this.myHintLabel);
			this.myHintLabel = null;
		}
		doneEvent.dispatch(null);
	}

	/**
	 * Needs a visible finger and an indicator that is still attached, since the position is taken
	 * through the indicator's parent.
	 */
	private void updateLayout() {
		if (!myFingerSprite.isVisible()) {
			return;
		}
		if (myTemperatureIndicator.parent == null) {
			return;
		}
		AppView hostView = myHost.getView();
		Stage stage = hostView.getStage();
		StageScreen landscapeView = hostView.screen;
		float stageScale = stage.getDisplayController().getScale();

		float x, y;

		myTemperatureIndicator.updateTransform();
		x = myTemperatureIndicator.getX() + myTemperatureIndicator.getWidth() / 2;
		y = myTemperatureIndicator.getY() + myTemperatureIndicator.getHeight();
		// The finger sits at the centre of the indicator's bottom edge plus 2*scale, converted
		// from the indicator's parent into the finger's parent through global coordinates.
		y += stageScale * 2;
		float w = stage.getWidth();

		Point p = new Point(x, y);
		myTemperatureIndicator.parent.localToGlobal(p, p);
		myFingerSprite.parent.globalToLocal(p, p);
		myFingerSprite.setX(p.getX());
		myFingerSprite.setY(p.getY());

		// hint
		ButtonView hintLabel = this.myHintLabel;
		// The hint is validated, capped at min(width - 10*scale, 300*scale), then invalidated and
		// validated again, so its measured width reflects the new wrapping before it is centred.
		hintLabel.validate();
		float rightMargin = (10 * stageScale);
		float maxHintWidth = 300 * stageScale;
		hintLabel.getTextField().setMaxWidth(Math.min(w - rightMargin, maxHintWidth));
		hintLabel.invalidate();
		hintLabel.validate();
		x = (int) (stage.getWidth() / 2 - hintLabel.getWidth() / 2);
		float hintHeight = 50;
		// The hint's y is the clock height plus 75*scale in total. For example, a clock 100 high
		// at scale 2 gives (int)(100 + 50) = 150, plus 50 * 2 = 250.
		y = (int) (landscapeView.getClockControl().getHeight() + 25 * stageScale);
		y = (int) y + hintHeight * stageScale;
		hintLabel.setX((int) x);
		hintLabel.setY((int) y);
	}

	public void stop() {
		stopTutorial();
	}
	
	private EventListener myPulseListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event e) {
			// Alpha follows a one-second triangle wave between 0.2 and 1.0. At 0 ms, |0 - 0.5| *
			// 1.6 + 0.2 = 1.0; at 500 ms it is 0.2.
			float alpha = Math.abs((float)(System.currentTimeMillis() % 1000) / 1000 - 0.5f) * 0.8f * 2 + 0.2f;
			myIndicatorSprite.setAlpha(alpha);
		}
	};
	
	/**
	 * The listeners are kept in fields so that stopTutorial can remove exactly the instances it
	 * added.
	 */
	private EventListener myMomentListener = (EventListener<Event>)(Event event) -> {
		updateVisibility();
	};
	
	private EventListener mySkyChangeListener = (EventListener<Event>)(Event event) -> {
		updateLayout();
	};
	
	private EventListener myTemperatureChangeListener = (EventListener<Event>)(Event event) -> {
		updateLayout();
	};
	
	private EventListener myTemperatureShownListener = (EventListener<Event>)(Event event) -> {
		updateVisibility();
	};
	
	private EventListener myTouchDoneListener = (EventListener<Event>)(Event event) -> {
		onTouchDone();
	};
	
	private EventListener myLayoutListener = (EventListener<Event>)(Event event) -> {
		updateLayout();
	};

	private EventListener myVisibilityListener = (EventListener<Event>)(Event event) -> {
		updateVisibility();
	};

	/**
	 * Fires once per full teardown, whether it came from a tap or from stop().
	 */
	public Signal doneEvent = new Signal();
}
