/*
 * Wraps an Android touch event as an engine event named "RsEvent". It exposes the touch's action
 * and coordinates, along with flags that handlers set to consume, cancel or claim the touch, and a
 * target container.
 */
package app.render.gl;

import android.view.MotionEvent;

import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.event.Event;

public class AppMotionEvent extends Event {
	private final MotionEvent motionEvent;
	public boolean consumed = false;
	public boolean cancelled = false;
	public DisplayObjectContainer target;
	/** A handler took the touch as its own (a panel under the touch). */
	public boolean handled = false;

	public AppMotionEvent(MotionEvent e, long time) {
		super("RsEvent");
		this.motionEvent = e;
	}

	public int getAction () {
		return motionEvent.getAction();
	}
	public MotionEvent getEvent(){
		return motionEvent;
	}
	public float getX () {
		return motionEvent.getX();
	}

	public float getY () {
		return motionEvent.getY();
	}

	public boolean isDown () {
		return motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_POINTER_DOWN;
	}

	public boolean isMove () {
		return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
	}

	/**
	 * Treats cancel as an up, so code that ends a touch on up also ends it when the gesture is
	 * cancelled.
	 */
	public boolean isUp () {
		return motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_POINTER_UP;
	}
}
