/*
 * An entry of a choice list: the id and title are fixed, while the subtitle and checked state can
 * be set.
 */
package lib.android.ui;

/**
 * A line of a choice list: its id and title, an optional subtitle, checked or not.
 */
public class ChoiceItem {
	public final String id;
	public final String title;
	public String subtitle;
	public boolean checked;

	public ChoiceItem(String id, String title) {
		this.id = id;
		this.title = title;
	}

	@Override
	public String toString() {
		// The text form is the title alone.
		return title;
	}
}
