/*
 * Turns raw touches from the surface view into three gestures on the stage thread: a two-finger
 * pinch that zooms and pans the landscape view, a horizontal swipe that can scrub the moment, and
 * a vertical drag handed to the home view model. Each touch is read on the caller's thread and
 * posted. The posted task runs the pinch handler first and, unless that handler claims the event,
 * runs the swipe handler before the vertical one, which reads the verticalDrag choice the swipe
 * handler has just made. Every handler does nothing before start and after dispose.
 */
package app.host;

import app.main.App;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.event.Signal;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.time.TimeUtil;
import app.render.gl.AppMotionEvent;

/**
 * Follows the touches on the screen's stage while it is started.
 */
public class StageTouchController {
	private final App app;
	private final Stage stage;
	/**
	 * Set by start and cleared by dispose. Every handler checks it, so tasks still posted after
	 * dispose change nothing.
	 */
	private boolean started;

	public StageTouchController(App app, Stage stage) {
		this.app = app;
		this.stage = stage;
	}

	public void start() {
		started = true;
		app.getSurfaceView().touchSignal.add(swipeListener);
	}

	public void dispose() {
		if (!started) return;
		started = false;
		app.getSurfaceView().touchSignal.remove(swipeListener);
	}

	/** Dispatched when a horizontal swipe across the stage begins (past the touch slop). */
	public final Signal<Event> onSwipeStart = new Signal<>();

	/** Dispatched when the swipe ends (the finger lifts or the gesture is cancelled). */
	public final Signal<Event> onSwipeEnd = new Signal<>();

	private final EventListener<Event> swipeListener = e -> {
		AppMotionEvent me = (AppMotionEvent) e;
		// The event is read now: Android reuses it once the touch handler returns.
		final boolean down = me.isDown();
		final boolean move = me.isMove();
		final boolean up = me.isUp();
		final float x = me.getX();
		final float y = me.getY();
		// MotionEvent.obtain makes an independent copy, stamped with the current wall-clock time,
		// so the posted task still sees the pointers. Without a thread controller the touch is
		// dropped.
		final AppMotionEvent copy = new AppMotionEvent(android.view.MotionEvent.obtain(me.getEvent()), System.currentTimeMillis());
		rs.lib.mp.thread.ThreadController thread = StageTouchController.this.app.getThreadController();
		if (thread == null) return;
		thread.post(() -> {
			if (onPinchTouch(copy.getEvent())) return;
			onSwipeTouch(down, move, up, x, y);
			onVerticalTouch(copy);
		});
	};
	private boolean pinching;
	/**
	 * This is the finger distance when the pinch began. Zoom is always relative to it and to
	 * pinchScale, while pinchX and pinchY hold the last midpoint for incremental panning.
	 */
	private float pinchDistance;
	private float pinchScale;
	private float pinchX;
	private float pinchY;

	/**
	 * On the stage's thread: a second finger on the stage (no swipe under way) begins a transform of
	 * the landscape view, the screen's transform controller's: the view zooms about the fingers'
	 * midpoint as their distance changes and pans as the midpoint moves; a finger lifting ends it and
	 * keeps the view as the landscape's setting for the orientation. True while the touch is the pinch's.
	 */
	private boolean onPinchTouch(android.view.MotionEvent e) {
		if (!started) return false;
		app.forecast.ui.StageScreen screen = app.getView().screen;
		if (screen == null) return false;
		int action = e.getActionMasked();
		if (!pinching) {
			// Only a second finger going down with exactly two pointers starts a pinch, and never
			// while a horizontal swipe or a home-view swipe runs.
			if (action != android.view.MotionEvent.ACTION_POINTER_DOWN || e.getPointerCount() != 2 || swiping || screen.getHomeViewModel().isSwiping()) return false;
			yo.lib.gl.stage.landscape.LandscapeBase landscape = screen.yostage.getLandscape();
			yo.lib.gl.stage.landscape.LandscapeView view = landscape == null ? null : landscape.getLandscapeView();
			if (view == null || view.landPart == null || view.defaultTransform == null) return false;
			pinching = true;
			// Clearing these makes the swipe and vertical handlers ignore the rest of this gesture
			// until the next first-finger down.
			swipeDown = false;
			verticalDown = null;
			pinchDistance = (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
			pinchScale = view.getActiveScale();
			pinchX = (e.getX(0) + e.getX(1)) / 2;
			pinchY = (e.getY(0) + e.getY(1)) / 2;
			screen.getTransformController().begin();
			return true;
		}
		yo.lib.gl.stage.landscape.LandscapeBase landscape = screen.yostage.getLandscape();
		yo.lib.gl.stage.landscape.LandscapeView view = landscape.getLandscapeView();
		if (action == android.view.MotionEvent.ACTION_MOVE && e.getPointerCount() >= 2) {
			float x = (e.getX(0) + e.getX(1)) / 2;
			float y = (e.getY(0) + e.getY(1)) / 2;
			float distance = (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
			rs.lib.mp.pixi.Point local = landscape.globalToLocal(new rs.lib.mp.pixi.Point(x, y), new rs.lib.mp.pixi.Point());
			// For example, a start distance of 200, a start scale of 1 and a distance now of 300
			// zoom to 1.5 about the midpoint in landscape coordinates. A start distance of 0 skips
			// the zoom and only pans.
			if (pinchDistance > 0) view.zoomAt(pinchScale * distance / pinchDistance, local.getX(), local.getY());
			view.panBy(x - pinchX, y - pinchY);
			// Storing the midpoint makes the next pan a delta from this move.
			pinchX = x;
			pinchY = y;
			return true;
		}
		// Any finger lifting ends the pinch, even with two fingers still down.
		if (action == android.view.MotionEvent.ACTION_POINTER_UP || action == android.view.MotionEvent.ACTION_UP || action == android.view.MotionEvent.ACTION_CANCEL) {
			pinching = false;
			yo.lib.gl.stage.landscape.LandscapeInfo info = landscape.landscapeInfo;
			// Settings slot 1 is used in portrait and 2 otherwise; the slot keeps a copy of the
			// active transform.
			info.getSettings(screen.getStage().isPortrait() ? 1 : 2).data = new yo.lib.gl.stage.landscape.ViewTransform(view.getActiveTransform());
			// Change notification and validation run on the main thread, as the undo's clearing does.
			engine.core.App.getInstance().mainThread.run(() -> {
				info.notifyChanged();
				info.validate();
				return null;
			});
			screen.getTransformController().end();
		}
		// Other actions during a pinch, such as a further finger going down, are swallowed.
		return true;
	}
	private AppMotionEvent verticalDown;

	/**
	 * On the stage's thread: a vertical drag past the touch slop is the home view's vertical swipe
	 * (pull to update), fed to the screen's home view model from the point the finger went down.
	 */
	private void onVerticalTouch(AppMotionEvent e) {
		if (!started) return;
		app.forecast.ui.StageScreen screen = app.getView().screen;
		if (screen == null) return;
		app.forecast.stage.HomeViewModel vm = screen.getHomeViewModel();
		if (e.isDown()) {
			verticalDown = e;
			return;
		}
		// With no stored down, as after a pinch started, events are ignored until the next down.
		if (verticalDown == null) return;
		if (e.isMove()) {
			// The swipe starts only once the swipe handler has marked this drag vertical, and it
			// starts from the stored down event. Moves before that still reach moveSwipe.
			if (!vm.isSwiping() && verticalDrag) vm.startSwipe(verticalDown);
			vm.moveSwipe(e);
			return;
		}
		if (e.isUp()) {
			// An up always clears the down and calls endSwipe, whether a swipe started or not.
			verticalDown = null;
			vm.endSwipe(e);
		}
	}
	private boolean swipeDown;
	private boolean swiping;
	private boolean verticalDrag;
	private float swipeStartX;
	private float swipeStartY;
	private long swipeStartLocalMs;

	/**
	 * On the stage's thread: a horizontal drag past the touch slop is a swipe; while the hud lets
	 * swipes move the moment (its swipe mode 1), the moment follows the finger, the stage width
	 * standing for a day (later to the right, to the left in RTL), times before now going back to
	 * live, as the time bar does.
	 */
	private void onSwipeTouch(boolean down, boolean move, boolean up, float x, float y) {
		if (!started) return;
		rs.lib.time.Moment moment = app.getModel().getMomentModel().moment;
		if (down) {
			swipeDown = true;
			swiping = false;
			verticalDrag = false;
			swipeStartX = x;
			swipeStartY = y;
			return;
		}
		if (!swipeDown) return;
		float dx = x - swipeStartX;
		if (move) {
			// The vertical test runs first, so a move past the slop on both axes in the same event
			// counts as vertical. Once either direction is chosen, the other cannot start before
			// the next down.
			if (!swiping && !verticalDrag && Math.abs(y - swipeStartY) > engine.core.Config.touchSlop) {
				verticalDrag = true;
			}
			if (!swiping && !verticalDrag && Math.abs(dx) > engine.core.Config.touchSlop) {
				swiping = true;
				// The moment's time is taken when the slop is passed, while dx stays measured from
				// the down point.
				swipeStartLocalMs = moment.getLocalTime();
				onSwipeStart.dispatch(null);
			}
			if (swiping && isSwipeMovingMoment()) {
				Stage root = app.getView().getStage();
				float width = root == null ? 0 : root.getWidth();
				// A zero width stops the scrub instead of dividing by zero.
				if (width <= 0) return;
				int dir = LocaleManager.rtl ? -1 : 1;
				// For example, a stage width of 1080 and dx 540 give half of TimeUtil.DAY after
				// the start time, or half a day before in RTL. Any result not later than now
				// switches the moment to live.
				long localMs = swipeStartLocalMs + (long) (dir * dx / width * TimeUtil.DAY);
				if (localMs > TimeUtil.getLocalNow(moment.getTimeZone())) {
					moment.setLocalTimeMs(localMs);
				} else {
					moment.switchToLive();
				}
				moment.apply();
			}
			return;
		}
		if (up) {
			swipeDown = false;
			if (swiping) {
				swiping = false;
				// onSwipeEnd fires only for a drag that became a swipe.
				onSwipeEnd.dispatch(null);
			}
		}
	}

	/** The hud lets swipes move the moment (its swipe controller's mode 1). */
	private boolean isSwipeMovingMoment() {
		app.forecast.ui.StageScreen screen = app.getView().screen;
		return screen != null && screen.getHud().getSwipeController().getMode() == 1;
	}
}
