/*
 * Immutable. The shorter constructors default text to null and cancellable to false.
 */
package yo.host.ui.landscape.organizer2.state;

/**
 * The organizer's progress sheet: shown or not, with its text, and whether it can be cancelled.
 */
public class ProgressState {
	/**
	 * Shared instances. FINISHED and HIDDEN are the same object as DONE, so all three compare
	 * equal by reference, and each is hidden with no text and cannot be cancelled.
	 */
	public static final ProgressState IN_PROGRESS = new ProgressState(true);
	public static final ProgressState DONE = new ProgressState(false);
	public static final ProgressState FINISHED = DONE;
	public static final ProgressState HIDDEN = DONE;

	public final boolean visible;
	public final String text;
	public final boolean cancellable;

	public ProgressState(boolean visible) {
		this(visible, null, false);
	}

	public ProgressState(boolean visible, String text) {
		this(visible, text, false);
	}

	public ProgressState(boolean visible, String text, boolean cancellable) {
		this.visible = visible;
		this.text = text;
		this.cancellable = cancellable;
	}
}
