package yo.activity.guide;

import app.main.App;
import rs.lib.mp.event.EventListener;

/**
 * The screen's tutorial flow: the time swipe tutorial, then the touch inspector tutorial once the
 * first is done; stop() ends whichever runs.
 */
public class TutorialGuide {
	private final App app;
	private TimeSwipeTutorial timeSwipe;
	private TouchInspectorTutorial touchInspector;
	private boolean stopped;

	private final EventListener<Object> timeSwipeDone = e -> {
		timeSwipe = null;
		if (stopped) {
			return;
		}
		touchInspector = new TouchInspectorTutorial(app);
		touchInspector.doneEvent.addOnce(x -> touchInspector = null);
		touchInspector.start();
	};

	public TutorialGuide(App app) {
		this.app = app;
	}

	public void start() {
		if (timeSwipe != null || touchInspector != null) {
			return;
		}
		stopped = false;
		timeSwipe = new TimeSwipeTutorial(app);
		timeSwipe.doneEvent.addOnce(timeSwipeDone);
		timeSwipe.start2();
	}

	public void stop() {
		stopped = true;
		if (timeSwipe != null) {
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
