/*
 * active is fixed at construction. Each state gets its own mutable MenuState, in which delete
 * starts visible while edit, props and share start hidden.
 */
package yo.host.ui.landscape.organizer2.state;

/**
 * Whether the organizer's action mode (selecting own landscapes) is on, and which menu items show.
 */
public class ActionModeState {
	public final boolean active;
	public final MenuState menuState = new MenuState();

	public ActionModeState(boolean active) {
		this.active = active;
	}

	public static class MenuState {
		public boolean deleteVisible = true;
		public boolean editVisible;
		public boolean propsVisible;
		public boolean shareVisible;
	}

	@Override
	public String toString() {
		return "[ActionModeState] active=" + active;
	}
}
