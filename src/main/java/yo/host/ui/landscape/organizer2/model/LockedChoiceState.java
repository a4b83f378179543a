/*
 * A ChoiceState that also carries the id of the locked landscape; the organizer opens the unlock
 * dialog only for a visible one.
 */
package yo.host.ui.landscape.organizer2.model;

import yo.host.ui.landscape.organizer2.state.ChoiceState;

/**
 * The dialog of a locked landscape, with the landscape's id.
 */
public class LockedChoiceState extends ChoiceState {
	public final String landscapeId;

	public LockedChoiceState(boolean visible, String landscapeId) {
		super(visible);
		this.landscapeId = landscapeId;
	}
}
