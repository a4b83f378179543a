/*
 * start runs the time swipe tutorial unless the options mark it done. Its done event starts the
 * inspector tutorial unless stop was called. stop detaches that listener and stops whichever
 * tutorial runs.
 */
package yo.activity.guide;

import app.main.App;
import rs.lib.mp.event.EventListener;
import yo.host.settings.options.LandscapeOptions;

/**
 * The screen's tutorial flow: the time swipe tutorial, then the touch inspector tutorial once the
 * first is done; stop() ends whichever runs. A tutorial gone through to its end is remembered in
 * the options and not shown again.
 */
public class TutorialGuide {
	private final App app;
	private TimeSwipeTutorial timeSwipe;
	private TouchInspectorTutorial touchInspector;
	private boolean stopped;

	private final EventListener<Object> timeSwipeDone = e -> {
		// A done event whose tutorial is not finished records nothing, so the tutorial is offered
		// again on a later start.
		boolean finished = timeSwipe != null && timeSwipe.isFinished();
		timeSwipe = null;
		if (finished) {
			engine.core.App.getInstance().backgroundThread.post(() -> {LandscapeOptions.setTimeSwipeDone(true); return null;});
		}
		if (stopped) {
			return;
		}
		startTouchInspector();
	};

	public TutorialGuide(App app) {
		this.app = app;
	}

	public void start() {
		// A start while either tutorial runs does nothing, so repeated calls don't stack
		// tutorials.
		if (timeSwipe != null || touchInspector != null) {
			return;
		}
		// Cleared so that a start after stop lets the chain reach the inspector again.
		stopped = false;
		if (LandscapeOptions.isTimeSwipeDone()) {
			startTouchInspector();
			return;
		}
		timeSwipe = new TimeSwipeTutorial(app);
		timeSwipe.doneEvent.addOnce(timeSwipeDone);
		timeSwipe.start2();
	}

	/** The touch inspector tutorial, unless it was done before (it records that itself). */
	private void startTouchInspector() {
		if (LandscapeOptions.isInspectorTouchDone()) {
			return;
		}
		touchInspector = new TouchInspectorTutorial(app);
		touchInspector.doneEvent.addOnce(x -> touchInspector = null);
		touchInspector.start();
	}

	public void stop() {
		stopped = true;
		if (timeSwipe != null) {
			// Removed before stopping, so a done event raised by stop neither records the swipe
			// nor starts the inspector.
			timeSwipe.doneEvent.remove(timeSwipeDone);
			timeSwipe.stop();
			timeSwipe = null;
		}
		if (touchInspector != null) {
			touchInspector.stop();
			touchInspector = null;
		}
	}
}
