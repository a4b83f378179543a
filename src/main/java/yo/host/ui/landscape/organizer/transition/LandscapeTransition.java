/*
 * Holds the card's arguments and hands out a new Bundle copy on each call, so a receiver that adds
 * or removes keys leaves the stored Bundle unchanged.
 */
package yo.host.ui.landscape.organizer.transition;

import android.os.Bundle;

/**
 * Going from the organizer to a landscape's card, with the card's arguments.
 */
public class LandscapeTransition {
	private final Bundle args;

	public LandscapeTransition(Bundle args) {
		this.args = args;
	}

	public Bundle createArguments() {
		return new Bundle(args);
	}
}
