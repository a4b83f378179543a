/*
 * Subscribes to a display controller's change signal between start and dispose. On each change it
 * invalidates the landscape stage and, when there is one, its landscape.
 */
package app.main.view;

import app.stage.LandscapeStage;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.stage.controller.DisplayController;

/**
 * Keeps the landscape stage drawn for its display: when the display's scale or styles change, the
 * stage and its landscape are laid out again.
 */
public class LandscapeRenderer {
	private final DisplayController controller;
	private final LandscapeStage stage;
	private final EventListener<Event> changeListener = e -> onChange();
	private boolean started;

	public LandscapeRenderer(DisplayController controller, LandscapeStage stage) {
		this.controller = controller;
		this.stage = stage;
	}

	public void start() {
		started = true;
		// Adds the listener once per call, so each start should be matched by a dispose.
		controller.getChangedSignal().add(changeListener);
	}

	private void onChange() {
		// A change that arrives after the stage is disposed is ignored.
		if (stage.isDisposed()) return;
		stage.invalidate();
		if (stage.getLandscape() != null) {
			stage.getLandscape().invalidate();
		}
	}

	public void dispose() {
		// A renderer that was never started has nothing to remove.
		if (!started) return;
		started = false;
		controller.getChangedSignal().remove(changeListener);
	}
}
