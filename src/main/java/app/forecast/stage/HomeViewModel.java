/*
 * Tracks one swipe at a time through the swiping flag. Start, move and end calls take effect only
 * in the matching state, and each call that takes effect dispatches its signal with the touch
 * event.
 */
package app.forecast.stage;

import app.render.gl.AppMotionEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.Point;

/**
 * The home screen's vertical swipe (pull to update): where it started, whether it runs, and its
 * start, move and end signals. The screen's touch handling feeds it; the move signal carries the
 * touch event.
 */
public class HomeViewModel {
	public final Signal<Event> swipeStartSignal = new Signal<>();
	public final Signal<Event> swipeSignal = new Signal<>();
	public final Signal<Event> swipeEndSignal = new Signal<>();
	private final Point swipeStart = new Point();
	private boolean swiping;

	/** A vertical swipe begins at the touch point. */
	public void startSwipe(AppMotionEvent e) {
		// A second start during a swipe is ignored, so swipeStart keeps the first touch point.
		if (swiping) return;
		swiping = true;
		swipeStart.setX(e.getX());
		swipeStart.setY(e.getY());
		swipeStartSignal.dispatch(e);
	}

	/** The finger moved during the swipe. */
	public void moveSwipe(AppMotionEvent e) {
		if (!swiping) return;
		swipeSignal.dispatch(e);
	}

	/** The finger lifted: the swipe ends. */
	public void endSwipe(AppMotionEvent e) {
		if (!swiping) return;
		swiping = false;
		swipeEndSignal.dispatch(e);
	}

	/** Where the running (or last) swipe began, in stage coordinates. */
	public Point getSwipeStart() {
		// Returns the live Point rather than a copy, so a holder sees it change at the next swipe
		// start.
		return swipeStart;
	}

	public boolean isSwiping() {
		return swiping;
	}

	/** Back to the idle home view: a swipe in progress ends (the end signal is told). */
	public void reset() {
		if (!swiping) return;
		swiping = false;
		// Listeners of swipeEndSignal must accept a null event, which this path sends.
		swipeEndSignal.dispatch(null);
	}
}
