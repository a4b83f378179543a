/*
 * A down on the attached host records the start, moves past DRAG_SLOP drag the offset within the
 * page range, and an up turns the page when the drag passed a third of a page. Page changes go
 * through setSelectedPage, which clamps, always snaps the offset and fires onSelectionChange only
 * on a real change. Nothing pages until active is set and there are at least two pages with a
 * positive pitch.
 */
package rs.lib.gl.view;

import app.render.gl.AppMotionEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;

/**
 * Pager over a row of equal pages: a drag on the attached control moves the offset (0 shows the
 * first page, -page * (pageWidth + gap) shows a later one), a release snaps to a page.
 */
public class Ticker {
	/** A drag shorter than this (px) is a tap and does not page. */
	private static final float DRAG_SLOP = 10;

	public boolean active;
	public final Signal<Event> onScroll = new Signal<>();
	public final Signal<Event> onSelectionChange = new Signal<>();
	/**
	 * These are the same Signal objects as onScroll and onSelectionChange, so listeners added
	 * under either name share one signal.
	 */
	public final Signal<Event> onScrollChange = onScroll;
	public final Signal<Event> onPageChange = onSelectionChange;
	/** The pages were (re)set: their count is known. */
	public final Signal<Event> initSignal = new Signal<>();
	/** The user turned the pages with a drag (a tap or a programmatic selection is no swipe). */
	public final Signal<Event> onSwipe = new Signal<>();

	private RsControl host;
	private int direction = 0;
	private int step = 1;
	private float offset = 0;
	private float gap = 0;
	private float pageWidth = 0;
	private int pageCount = 0;
	private int selectedPage = 0;
	private boolean down = false;
	private boolean dragging = false;
	private float downPosition;
	private float downOffset;
	private int downPage;

	private final EventListener<Event> touchListener = (Event e) -> onTouch((AppMotionEvent) e);

	public void attach(RsControl host) {
		detach();
		this.host = host;
		// The host takes the touches the pager reads.
		host.setTouchChildren(true);
		host.getChildSignal().add(touchListener);
	}

	public void detach() {
		if (host == null) return;
		host.getChildSignal().remove(touchListener);
		host = null;
		// Reset so a drag cut off by detaching does not carry into the next attach.
		down = false;
		dragging = false;
	}

	public void dispose() {
		detach();
		onScroll.removeAll();
		onSelectionChange.removeAll();
		initSignal.removeAll();
		onSwipe.removeAll();
	}

	private float pitch() {
		return pageWidth + gap;
	}

	private float positionOf(AppMotionEvent e) {
		// Any direction other than 0 reads y.
		return direction == 0 ? e.getX() : e.getY();
	}

	private void onTouch(AppMotionEvent e) {
		// Every touch goes on to the host's parents too; a drag that turned pages ends cancelled.
		e.consumed = true;
		// A positive pitch is also needed because the release divides by it.
		if (!active || pageCount < 2 || pitch() <= 0) return;
		if (e.isDown()) {
			down = true;
			dragging = false;
			downPosition = positionOf(e);
			downOffset = offset;
			downPage = selectedPage;
		} else if (e.isMove() && down) {
			float delta = positionOf(e) - downPosition;
			if (!dragging && Math.abs(delta) < DRAG_SLOP) return;
			dragging = true;
			setOffsetClamped(downOffset + delta);
			e.consumed = true;
		} else if (e.isUp() && down) {
			down = false;
			if (!dragging) return;
			dragging = false;
			// A drag past a third of a page turns by step pages that way, else it snaps back.
			float moved = (downOffset - offset) / pitch();
			int page = downPage;
			if (moved > 1 / 3f) page += step;
			else if (moved < -1 / 3f) page -= step;
			setSelectedPage(page);
			// Dispatched after every released drag, including one that snapped back to the same
			// page.
			onSwipe.dispatch(null);
			e.consumed = true;
			e.cancelled = true;
		}
	}

	private void setOffsetClamped(float value) {
		// Offsets run from 0 for the first page to -(pageCount - 1) * pitch for the last.
		float min = -(pageCount - 1) * pitch();
		setOffset(Math.max(min, Math.min(0, value)));
	}

	public int getCount() {
		return pageCount;
	}

	public float getOffset() {
		return offset;
	}

	public void setOffset(float value) {
		if (offset == value) return;
		offset = value;
		onScroll.dispatch(null);
	}

	public float getScrollPosition() {
		return getOffset();
	}

	public void setScrollPosition(float value) {
		setOffset(value);
	}

	public int getSelectedPage() {
		return selectedPage;
	}

	public int getCurrentPage() {
		return getSelectedPage();
	}

	/** Selects a page (clamped to the pages there are) and scrolls to it. */
	public void setSelectedPage(int value) {
		value = Math.max(0, Math.min(value, Math.max(0, pageCount - 1)));
		// The offset is set even when the page is unchanged, which is what snaps a short drag
		// back.
		setOffset(-value * pitch());
		if (selectedPage == value) return;
		selectedPage = value;
		onSelectionChange.dispatch(null);
	}

	public void setCurrentPage(int value) {
		setSelectedPage(value);
	}

	/** 0: the finger's x movement pages, 1: its y movement. */
	public void setDirection(int value) {
		direction = value;
	}

	/** Pages turned by one swipe. */
	public void setStep(int value) {
		step = Math.max(1, value);
	}

	public void setGap(float value) {
		if (gap == value) return;
		gap = value;
		// While a finger is down the offset is left to the drag; the release will snap it.
		if (!down) setOffset(-selectedPage * pitch());
	}

	public void setPageSpacing(float value) {
		setGap(value);
	}

	public void setPageWidth(float value) {
		if (pageWidth == value) return;
		pageWidth = value;
		if (!down) setOffset(-selectedPage * pitch());
	}

	public void setPageCount(int value) {
		int old = pageCount;
		pageCount = Math.max(0, value);
		// With 0 pages this calls setSelectedPage(-1), which clamps to 0.
		if (selectedPage > pageCount - 1) setSelectedPage(pageCount - 1);
		if (pageCount != old) initSignal.dispatch(null);
	}
}
