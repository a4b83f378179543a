/*
 * Base for overlay badges: overlayEvents carries BadgeEvents; default inactive, updateState no-op.
 */
package app.ball.ui;

import rs.lib.mp.event.Signal;

import rs.lib.gl.view.RsControl;

public class OverlayItem extends RsControl {

	public final Signal overlayEvents;

	public OverlayItem() {
		overlayEvents = new Signal();
	}

	public boolean isActive() {
		return false;
	}

	public void updateState() {

	}
}
