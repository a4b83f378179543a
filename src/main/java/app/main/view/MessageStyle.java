/*
 * Gives message text a fixed style map, the stage's display events as its font source, and the
 * stage's dpi scale.
 */
package app.main.view;

import java.util.HashMap;

import rs.lib.mp.stage.controller.ControllerEvents;
import rs.lib.mp.pixi.Stage;

/**
 * How the screen's messages look: the stage's skin, white at full opacity, sized by its dpi.
 */
public class MessageStyle {
	private final Stage stage;
	private final HashMap<String, Object> values = new HashMap<>();

	public MessageStyle(Stage stage) {
		this.stage = stage;
		// Only these two keys exist; get returns null for any other key.
		values.put("alpha", 1f);
		values.put("color", 0xffffff);
	}

	public ControllerEvents getFont() {
		return stage.getDisplayController().getEvents();
	}

	public Object get(String key) {
		return values.get(key);
	}

	public float getScale() {
		return stage.getUiManager().getDpiScale();
	}
}
