/*
 * The one instance is made when the class loads and shared by every caller; this class holds the
 * signal but never dispatches on it.
 */
package base.android.skin;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * The app's one skin manager: onChange tells the views drawn with the current skin that it changed.
 */
public class SkinManager {
	private static final SkinManager instance = new SkinManager();

	public final Signal<Event> onChange = new Signal<>();

	public static SkinManager getInstance() {
		return instance;
	}
}
