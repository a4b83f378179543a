/*
 * Listens to the attached container's child touches. A down records the start, and moves past the
 * slop drag the position within the bounds plus the margin. An up runs release, which applies
 * fling, snap or paging and clamps to the bounds without the margin. Every position change fires
 * onScroll, and release, reset and scrollTo end with onScrollStop.
 */
package rs.lib.gl.view;

import app.render.gl.AppMotionEvent;
import engine.core.Config;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.DisplayObjectContainer;

/**
 * Scrolls a row of equal items horizontally by dragging the attached control. The position is the
 * content's x offset, from 0 (first item at the left edge) down to the end of the row; a drag may
 * pass either end by the margin and the row springs back on release. With snapping the row stops
 * on an item edge, with paging it moves at most a page per gesture, and a fling carries it on.
 */
public class Scroller {
	public final Signal<Event> onScroll = new Signal<>();
	public final Signal<Event> onScrollStop = new Signal<>();
	public boolean pagingEnabled;
	public boolean snapEnabled;
	public boolean flingEnabled;

	private DisplayObjectContainer target;
	private float margin;
	private int itemCount;
	private float itemSize;
	private int pageSize = 1;
	private float offset;
	private float viewportWidth;
	private float position;
	private float startPosition;
	/**
	 * NaN means no press is being tracked, so moves and ups without a prior down are ignored.
	 */
	private float downX = Float.NaN;
	private float lastX;
	private long lastTime;
	private float velocity;
	private boolean dragging;

	private final EventListener<Event> touchListener = event -> {
		AppMotionEvent e = (AppMotionEvent) event;
		if (e.isDown()) {
			downX = e.getX();
			lastX = downX;
			lastTime = e.getEvent().getEventTime();
			startPosition = position;
			velocity = 0;
			dragging = false;
		} else if (e.isMove()) {
			if (Float.isNaN(downX)) return;
			float dx = e.getX() - downX;
			// A drag starts past the touch slop, so taps stay taps.
			if (!dragging && Math.abs(dx) < Config.touchSlop * Config.density) return;
			dragging = true;
			long time = e.getEvent().getEventTime();
			// Pixels per ms, taken from the last two moves; skipped when the time did not advance,
			// which avoids division by zero.
			if (time > lastTime) velocity = (e.getX() - lastX) / (time - lastTime);
			lastX = e.getX();
			lastTime = time;
			setPosition(clamp(startPosition + dx, margin));
			e.consumed = true;
		} else if (e.isUp()) {
			if (Float.isNaN(downX)) return;
			downX = Float.NaN;
			if (dragging) {
				dragging = false;
				release();
				e.consumed = true;
			}
		}
	};

	public void setMargin(float value) {
		margin = value;
	}

	public void setItemCount(int value) {
		itemCount = value;
	}

	public void setItemSize(float value) {
		itemSize = value;
	}

	public void setPageSize(int value) {
		pageSize = Math.max(1, value);
	}

	/**
	 * The part of the viewport at the far edge that shows the next item only partly; an item
	 * there is not counted as visible.
	 */
	public void setOffset(float value) {
		offset = value;
	}

	public void setViewportWidth(float value) {
		viewportWidth = value;
	}

	public float getPosition() {
		return position;
	}

	public void attach(DisplayObjectContainer value) {
		detach();
		target = value;
		target.getChildSignal().add(touchListener);
	}

	public void detach() {
		if (target == null) return;
		target.getChildSignal().remove(touchListener);
		target = null;
	}

	public void dispose() {
		detach();
	}

	/**
	 * -1 when the item lies before the visible part, 1 when after it, 0 when it is fully visible.
	 */
	public float getPageDirection(float index) {
		float left = index * itemSize + position;
		if (left < 0) return -1;
		// An item may overrun the visible width by up to 0.5 px and still count as visible.
		if (left + itemSize > viewportWidth - offset + 0.5f) return 1;
		return 0;
	}

	/** Back to the first item. */
	public void reset() {
		setPosition(0);
		onScrollStop.dispatch(null);
	}

	/** Scrolls the least that shows the item whole. */
	public void scrollTo(int index) {
		float dir = getPageDirection(index);
		if (dir == 0) return;
		// Example: viewport 320, offset 20, items 100, position 0 and index 3. The item ends at
		// 400, past 300, so p = 320 - 20 - 400 = -100, which brings its right edge to 300. For an
		// item before the view, p puts the item at the left edge.
		float p = dir < 0 ? -index * itemSize : viewportWidth - offset - (index + 1) * itemSize;
		setPosition(clamp(p, 0));
		onScrollStop.dispatch(null);
	}

	private void release() {
		float p = position;
		// Example: 2 px/ms at release carries the row 500 px on.
		if (flingEnabled) {
			// The row runs on for a quarter second at the release speed (pixels per ms).
			p += velocity * 250;
		}
		if (itemSize > 0 && (snapEnabled || pagingEnabled)) {
			float first = -p / itemSize;
			float startFirst = -startPosition / itemSize;
			float index = Math.round(first);
			if (pagingEnabled) {
				// Example: items 100, released at -260 after starting at -100, pageSize 1. first
				// is 2.6 and rounds to 3; paging limits it to 0..2, so the row stops at -200 if
				// the bounds allow.
				index = Math.max(Math.round(startFirst) - pageSize, Math.min(Math.round(startFirst) + pageSize, index));
			}
			p = -index * itemSize;
		}
		setPosition(clamp(p, 0));
		onScrollStop.dispatch(null);
	}

	private float clamp(float p, float overscroll) {
		// Example: a viewport of 320 with 5 items of 100 gives min -180, so the position runs from
		// -180 to 0, plus overscroll on each side; content narrower than the viewport gives min 0.
		float min = Math.min(0, viewportWidth - itemCount * itemSize);
		return Math.max(min - overscroll, Math.min(overscroll, p));
	}

	private void setPosition(float value) {
		if (position == value) return;
		position = value;
		onScroll.dispatch(null);
	}
}
