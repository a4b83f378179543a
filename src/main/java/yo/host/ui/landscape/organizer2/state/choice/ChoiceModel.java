/*
 * Plain holder of the organizer's choice-line state, set by its callers.
 */
package yo.host.ui.landscape.organizer2.state.choice;

/**
 * The organizer's choice line: shown or not, with the selected label.
 */
public class ChoiceModel {
	public boolean visible;
	public String text;
}
