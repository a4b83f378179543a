/*
 * Mutable flags, all false by default; the one-argument constructor sets only visible.
 */
package yo.host.ui.landscape.organizer2.model.ui;

/**
 * The organizer's "make a landscape from a photo" tip: shown or not, and its hint.
 */
public class DiscoveryState {
	public boolean visible;
	public boolean showHint;
	public boolean hintShown;

	public DiscoveryState() {
	}

	public DiscoveryState(boolean visible) {
		this.visible = visible;
	}
}
