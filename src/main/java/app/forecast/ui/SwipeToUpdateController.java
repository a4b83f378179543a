/*
 * Turns a vertical pull on the home view into a weather refresh, showing a PreviewFrame that
 * follows the finger and grows, fades in and turns with the pull. Swipe events from the home view
 * model update dragOffset and dragDistance. applyOffsets then moves the panel directly while
 * swiping, or tweens its y back over 400 ms afterwards. During that tween, a tick listener keeps
 * scale, alpha and rotation in step with the panel's y. Releasing after more than 60 units of pull
 * queues a tracked refresh. setOffsets, through layout or moveTo, sets the rest position the pull
 * is measured from.
 */
package app.forecast.ui;

import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

import app.forecast.stage.HomeViewModel;

import engine.core.App;
import engine.core.Log2;
import lib.core.Tracking;
import app.render.gl.AppMotionEvent;

import rs.lib.animator.Animator;
import rs.lib.animator.AnimationListener;
import rs.lib.animator.Tween;
import rs.lib.gl.view.RsControl;
import rs.lib.mp.EventSender;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.util.MathUtil;

public class SwipeToUpdateController {
	private PreviewFrame panel;
	private Tween offsetAnimator;
	private StageScreen host;
	private Animator.Listener animatorListener = new AnimationListener() {
		
		// Drops the tick listener when a tween starts; applyOffsets adds it again right after
		// start, which keeps it from piling up.
		@Override
		public void onAnimationStart(Animator event) {
			host.getApp().getTimer().getTickSignal().remove(frameListener);
		}
	};
	private EventListener frameListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event event) {
			// Distance of the panel below its rest y, never negative, divided by display density
			// as during the drag.
			float deltaY = Math.max(0, panel.getY() - threshold);
			float deltaInches = deltaY / host.getApp().getHost().getResources().getDisplayMetrics().density;
			applySwipeDistance(deltaInches);
		}
	};
	private EventListener swipeStartListener = (EventListener<Event>)(Event event) -> {
		Log2.debug("onVerticalSwipeStart()");
	};
	private EventListener swipeEndListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event event) {
			Log2.debug("onVerticalSwipeEnd()");
			// Resetting dragOffset first sends the panel back to rest before any refresh is
			// queued.
			dragOffset = 0;
			applyOffsets();
			// 60 is also where applySwipeDistance reaches full scale and full alpha.
			if (dragDistance > 60) {
				requestUpdate();
			}
		}
	};
	private EventListener dragListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			AppMotionEvent e = (AppMotionEvent)event;
			// Pull is the finger's y below the swipe start; upward moves count as 0.
			float y = getHomeVm().getSwipeStart().getY();
	 		float d = Math.max(0, e.getY() - y);
	 		DisplayMetrics dm = host.getApp().getHost().getResources().getDisplayMetrics();
	 		// E.g. 120 px at density 2 gives 60, just short of a refresh.
	 		float deltaInches = d / dm.density;
	 		dragDistance = deltaInches;
			applySwipeDistance(dragDistance);
			dragOffset = d;
			applyOffsets();
		}
	};
	/**
	 * The offsets start as NaN, which never compares equal, so the first setOffsets always
	 * applies; the drag starts at none.
	 */
	private float targetOffset = Float.NaN;
	private float appliedOffset = Float.NaN;
	private float baseOffset = Float.NaN;
	private float threshold = Float.NaN;
	private float dragOffset = 0;
	private float dragDistance = Float.NaN;

	public SwipeToUpdateController(StageScreen host) {
		this.host = host;
		HomeViewModel vm = getHomeVm();
		vm.swipeStartSignal.add(this.swipeStartListener);
		vm.swipeSignal.add(this.dragListener);
		vm.swipeEndSignal.add(this.swipeEndListener);
	}
	
	private void requestUpdate() {
		App.instance().threads.call(() -> {
			// Skips the refresh if the app is disposing by the time the call runs.
			if (host.getApp().isDisposing()) return null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", "pull_update_weather");
			EventSender.send(Tracking.DEFAULT, map);
			host.getApp().refreshWeather();
			return null;
		});
	}

	private HomeViewModel getHomeVm() {
		return host.getApp().getView().screen.getHomeViewModel();
	}

	private void applyOffsets() {
		float x = this.baseOffset;
		float y = this.threshold + this.dragOffset;
		// Nothing happens when neither x nor y changed.
		if (this.appliedOffset == x && this.targetOffset == y) return;
		this.appliedOffset = x;
		this.targetOffset = y;
		// While swiping, or before the panel has a height, both positions apply at once; otherwise
		// only y is tweened and x is left to layout.
		if (getHomeVm().isSwiping() || panel.getHeight() == 0) {
			panel.setX(this.appliedOffset);
			panel.setY(this.targetOffset);
			return;
		}
		
		if (this.offsetAnimator == null) {
			this.offsetAnimator = Tween.create(panel, "y", new float[0]);
			this.offsetAnimator.setDuration(400L);
			this.offsetAnimator.addListener(this.animatorListener);
		}
		
		// One tween is reused, retargeted to the new y and restarted if it is running.
		this.offsetAnimator.setValues(new float[]{y});
		
		if (this.offsetAnimator.isPlaying()) {
			this.offsetAnimator.cancel();
		}
		this.offsetAnimator.start();
		// Keeps the visuals following the tweened y each tick.
		this.host.getApp().getTimer().getTickSignal().add(this.frameListener);
	}
	
	public RsControl getPanel() {
		// The frame is created on the first request; later calls return the same frame.
		if (panel == null) {
			panel = new PreviewFrame();
			panel.invalidate();
		}
		return panel;
	}

	public void dispose() {
		HomeViewModel vm = getHomeVm();
		vm.swipeStartSignal.remove(this.swipeStartListener);
		vm.swipeSignal.remove(this.dragListener);
		vm.swipeEndSignal.remove(this.swipeEndListener);
		if (this.offsetAnimator != null) {
			this.offsetAnimator.removeAllListeners();
			this.offsetAnimator.cancel();
			this.offsetAnimator = null;
			Signal frameSignal = this.host.getApp().getTimer().getTickSignal();
			// Only the tween branch of applyOffsets adds the tick listener, so it is removed only
			// when a tween exists.
			if (frameSignal.has(this.frameListener)) {
				frameSignal.remove(this.frameListener);
			}
		}
	}

	public void setOffsets(float baseOffset, float swipeThreshold) {
		if (this.baseOffset == baseOffset && this.threshold == swipeThreshold) return;
		this.baseOffset = baseOffset;
		this.threshold = swipeThreshold;
		applyOffsets();
	}
	
	protected void applySwipeDistance(float dragDistance) {
	    // Pull from 5 to 60 maps scale from 0 to 1 and alpha from 0 to 0.7, e.g. 32.5 gives 0.5
	    // and 0.35; past 60, alpha is 1.
	    float g = MathUtil.map(dragDistance, 5, 60, 0, 1.0f);
	    panel.setScaleX(g);
	    float a = MathUtil.map(dragDistance, 5, 60, 0, 0.7f);
	    if (dragDistance > 60) {
	        a = 1.0f;
	    }
	    // The stage's alpha setting scales the result.
	    a *= panel.getStage().getScaleHelper().getFloat("alpha");
	    panel.foregroundSprite.setAlpha(a);
	    // Rotation is dragDistance times pi over 60, so a pull of 60 gives pi.
	    panel.setRotation((float) (dragDistance * Math.PI / 60.0));
	}

	public RsControl getView() {
		return getPanel();
	}

	/** Centres the pull panel across the screen, its rest position at {@code top}. */
	public void layout(float top) {
		RsControl p = getPanel();
		// An unsized panel with NaN width counts as 0 wide, e.g. a host width of 400 and a panel
		// width of 100 give x 150.
		float width = Float.isNaN(p.getWidth()) ? 0 : p.getWidth();
		setOffsets((host.getWidth() - width) / 2f, top);
		// Only the y is animated back to rest; the x is the centre at once.
		p.setX(this.baseOffset);
	}

	/** Centres the pull panel on {@code x}, its rest position at {@code top}. */
	public void moveTo(float x, float top) {
		RsControl p = getPanel();
		float width = Float.isNaN(p.getWidth()) ? 0 : p.getWidth();
		// E.g. x 200 and width 80 give a left edge of 160.
		setOffsets(x - width / 2f, top);
	}
}
