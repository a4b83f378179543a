/*
 * The base for the dialog states. The no-argument constructor leaves a state hidden, with index 0
 * and no items.
 */
package yo.host.ui.landscape.organizer2.state;

/**
 * A choice dialog: shown or not, its labels and the selected one.
 */
public class ChoiceState {
	public boolean visible;
	public boolean needsConfirmation;
	public int selectedIndex;
	public CharSequence[] items;

	public ChoiceState() {
	}

	public ChoiceState(boolean visible) {
		this.visible = visible;
	}
}
