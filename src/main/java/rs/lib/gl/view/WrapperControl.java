/*
 * Hosts one wrapped control, sizes itself to that control's current size (20 by 20 when empty) and
 * places it at its own pivot. Size listeners on the wrapped control request a new layout, except
 * while onLayout runs. During onLayout, updating is set so the control's own refresh does not
 * trigger another layout.
 */
package rs.lib.gl.view;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class WrapperControl extends RsControl {
	private RsControl wrapped;
	
	private EventListener<Event> childListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			if (updating) return;
			requestUpdate();
		}
	};

	private boolean updating = false;

	public WrapperControl(RsControl wrapped) {
		if (wrapped != null) setWrapped(wrapped);
	}
	
	@Override
	protected void onLayout() {
		float w = 20, h = 20;
		updating = true;
		RsControl wrapped2 = wrapped;
		if (wrapped2 != null) {
			// Refreshed first so getCurrentWidth and getCurrentHeight report its laid-out size.
			wrapped2.refresh();
			w = wrapped.getCurrentWidth();
			h = wrapped.getCurrentHeight();
		}
		applySize(w, h, false);
		if (wrapped != null) {
			wrapped.setX(wrapped.getPivotX());
			wrapped.setY(wrapped.getPivotY());
		}
		
		updating = false;
	}
	
	/**
	 * The listener and child move from the old control to the new one, so only the current one can
	 * trigger layouts.
	 */
	public void setWrapped(RsControl control) {
		if (wrapped == control) return;
		if (wrapped != null) {
			wrapped.sizeListeners.remove(childListener);
			removeChild(wrapped);
		}
		wrapped = control;
		if (control != null) {
			addChild(wrapped);
			wrapped.sizeListeners.add(childListener);
		}
		requestUpdate();
	}
	
}
