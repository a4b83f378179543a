package app.host;

import app.main.App;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.u.Stage;

/**
 * Follows the touches on the screen's stage while it is started.
 */
public class StageTouchController {
	private final App app;
	private final Stage stage;
	private boolean started;
	private final EventListener<Event> touchListener = e -> onTouch();
	private int touchCount;

	public StageTouchController(App app, Stage stage) {
		this.app = app;
		this.stage = stage;
	}

	public void start() {
		started = true;
		app.getSurfaceView().touchSignal.add(touchListener);
	}

	private void onTouch() {
		touchCount++;
	}

	public int getTouchCount() {
		return touchCount;
	}

	public void dispose() {
		if (!started) return;
		started = false;
		app.getSurfaceView().touchSignal.remove(touchListener);
	}
}
