/*
 * Listens on the target's child signal for motion events and pairs a down with the next up through
 * the pressed flag. attach replaces any earlier target, and detach unhooks the listener and resets
 * the state.
 */
package rs.lib.gl.control;

import android.view.MotionEvent;

import app.render.gl.AppMotionEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObjectContainer;

/**
 * Reports taps on one container: a press on it followed by a release still over it. A cancelled
 * gesture or a release outside is no tap. While not enabled, touches are ignored.
 */
public class ClickHandler {
	public interface Listener {
		void onClick(AppMotionEvent e);
	}

	public boolean enabled = true;
	private DisplayObjectContainer target;
	private Listener listener;
	private boolean pressed;

	private final EventListener<Event> touchListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			AppMotionEvent e = (AppMotionEvent) event;
			// While disabled, the pressed flag keeps whatever value it had.
			if (!enabled) return;
			if (e.isDown()) {
				pressed = true;
				e.consumed = true;
			} else if (e.isUp()) {
				boolean wasPressed = pressed;
				// The flag is cleared before the checks, so a cancelled release or one outside the
				// container still ends the gesture, and the next up needs a new down.
				pressed = false;
				if (!wasPressed || e.getAction() == MotionEvent.ACTION_CANCEL) return;
				// The dispatcher marks the container mouse-enabled while the pointer is over it.
				if (!target.isMouseEnabled()) return;
				e.consumed = true;
				listener.onClick(e);
			}
		}
	};

	public void attach(DisplayObjectContainer target, Listener listener) {
		// Detaching first means the listener stays on one container at a time.
		detach();
		this.target = target;
		this.listener = listener;
		target.getChildSignal().add(touchListener);
	}

	public void detach() {
		if (target == null) return;
		target.getChildSignal().remove(touchListener);
		target = null;
		listener = null;
		pressed = false;
	}

	public boolean isAttached() {
		return target != null;
	}
}
