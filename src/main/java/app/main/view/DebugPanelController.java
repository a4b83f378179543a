/*
 * Shows the screen's frame-rate monitor in a horizontal panel while open. Calls to setOpen made
 * before start are remembered and applied at start. Closing takes the panel off the screen again.
 */
package app.main.view;

import app.host.FpsDebugView;
import app.main.App;
import rs.lib.gl.view.LayoutContainer;
import rs.lib.gl.view.layout.HorizontalLayout;

/**
 * The screen's debug panel: the frame rate over the stage while it is open.
 */
public class DebugPanelController {
	private final App app;
	private FpsDebugView view;
	/**
	 * Can change before start; update applies it only once started.
	 */
	private boolean open;
	private LayoutContainer panel;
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
			// Uses the screen's own nanoMonitor rather than making a view, so the screen must be
			// set.
			view = app.getView().screen.nanoMonitor;
			panel = new LayoutContainer(new HorizontalLayout());
			panel.addChild(view);
			app.getView().screen.addChild(panel);
		} else if (!open && view != null) {
			panel.removeChild(view);
			// Removes the panel from whatever parent holds it, which is the screen it was added
			// to.
			panel.parent.removeChild(panel);
			panel = null;
			view = null;
		}
	}

	public void dispose() {
		// Closes first, while started is still true, so the panel really leaves the screen.
		setOpen(false);
		started = false;
	}

	/** The open panel, holding the frame rate; null while closed. */
	public LayoutContainer getView() {
		return panel;
	}
}
