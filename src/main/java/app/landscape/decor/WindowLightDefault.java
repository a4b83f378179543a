/*
 * Plain WindowLightController that adds nothing to the base class.
 */
package app.landscape.decor;

import app.landscape.room.Room;

public class WindowLightDefault extends WindowLightController {

	public WindowLightDefault (Room room, String name) {
		super(room, name);
	}
}
