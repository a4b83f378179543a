/*
 * Adds a message to a ChoiceState; the organizer shows a delete confirmation only for a visible
 * one.
 */
package yo.host.ui.landscape.organizer2.state;

/**
 * A confirmation dialog: shown or not, with its message.
 */
public class DialogState extends ChoiceState {
	public String message;

	public DialogState(boolean visible) {
		super(visible);
	}
}
