package yo.host.control;

import rs.lib.mp.stage.controller.ControllerEvents;
import rs.lib.mp.stage.controller.DisplayController;

/**
 * The landscape stage's controller events.
 */
public class YoStageEvents extends ControllerEvents {
	private final DisplayController controller;

	public YoStageEvents(DisplayController controller) {
		this.controller = controller;
	}

	/** The stage shows and hides at once: its transitions are only handed to the stage. */
	@Override
	public void play() {
	}
}
