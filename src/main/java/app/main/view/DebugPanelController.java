package app.main.view;

import app.host.FpsDebugView;
import app.main.App;

/**
 * The screen's debug panel: the frame rate over the stage while it is open.
 */
public class DebugPanelController {
	private final App app;
	private FpsDebugView view;
	private boolean open;
	private boolean started;

	public DebugPanelController(App app) {
		this.app = app;
	}

	public void start() {
		started = true;
		update();
	}

	public void setOpen(boolean value) {
		if (open == value) return;
		open = value;
		update();
	}

	private void update() {
		if (!started) return;
		if (open && view == null) {
			view = app.getView().screen.nanoMonitor;
			app.getView().screen.addChild(view);
		} else if (!open && view != null) {
			view.parent.removeChild(view);
			view = null;
		}
	}

	public void dispose() {
		setOpen(false);
		started = false;
	}
}
