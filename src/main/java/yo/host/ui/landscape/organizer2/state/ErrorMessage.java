/*
 * An immutable pair of text and kind; the organizer's toast shows only the text.
 */
package yo.host.ui.landscape.organizer2.state;

/**
 * A message the organizer shows: its text and kind (0 an error, 1 a notice).
 */
public class ErrorMessage {
	public final String text;
	public final int type;

	public ErrorMessage(String text, int type) {
		this.text = text;
		this.type = type;
	}
}
