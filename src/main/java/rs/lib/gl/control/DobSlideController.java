/*
 * Animates a display object to or from the nearest edge of a LayoutBox over 450 ms by tweening its
 * x or y. slide() measures the gap from the target to each box edge and picks the smallest. In
 * mode 1 it moves the target just outside that edge and tweens it back to where it was; otherwise
 * it tweens the target out past the edge. onFinish fires when the tween ends, or at once if the
 * target has no stage. A box must be set before slide() is called on a staged target.
 */
package rs.lib.gl.control;

import rs.lib.mp.event.Signal;
import rs.lib.animator.Animator;
import rs.lib.animator.AnimationListener;
import rs.lib.animator.Tween;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.event.Event;

public class DobSlideController {

	public Signal onFinish = new Signal();

	private DisplayObject target;
	/**
	 * 1 slides in from the edge, 2 slides out and hides the target at the end, and any other value
	 * slides out without hiding.
	 */
	private int slideMode = 1;
	private Tween animation;
	private LayoutBox box;
	private boolean sliding = false;

	/**
	 * One event object is reused for every onFinish dispatch.
	 */
	private DobSlideEvent slideEvent = new DobSlideEvent();

	public DobSlideController(DisplayObject target) {
		this.target = target;
	}

	public boolean isSliding() {
		return sliding;
	}

	public void slide() {
		if (this.animation != null && this.animation.isRunning()) {
			this.animation.cancel();
		}
		// With no stage there is nothing to animate, so listeners hear of the finish straight away
		// and sliding is left as it was.
		if (this.target.getStageRef() == null) {
			this.onFinish.dispatch(this.slideEvent);
			return;
		}
		this.sliding = true;
		float x0 = this.target.getX();
		float y0 = this.target.getY();
		float w = DisplayUtil.instance.getWidth(this.target);
		float h = DisplayUtil.instance.getHeight(this.target);
		float x1 = x0 + w;
		float y1 = y0 + h;
		// Example: x0=10 and width 50 in a 200-wide box give dLeft=10 and dRight=140; y0=80 and
		// height 40 in a 300-tall box give dUp=80 and dDown=180, so left wins and toX=-60, which
		// puts the target's right edge at 0.
		float dLeft = x0;
		float dRight = this.box.getWidth() - x1;
		float dUp = y0;
		float dDown = this.box.getHeight() - y1;
		float minDist = dLeft;
		// Slide towards the nearest box edge: 1 left, 2 right, 3 up, 4 down
		int newSlide = 1;
		float toX = -x1;
		float toY = 0.0F;
		// Each test is strict, so ties keep the earlier direction: left beats right, right beats
		// up, and up beats down.
		if (dRight < minDist) {
			minDist = dRight;
			newSlide = 2;
			toX = this.box.getWidth();
		}

		if (dUp < minDist) {
			minDist = dUp;
			newSlide = 3;
			toY = -y1;
		}

		if (dDown < minDist) {
			newSlide = 4;
			toY = this.box.getHeight();
		}

		boolean horizontal = newSlide == 1 || newSlide == 2;

		// Mode 1 slides in from the edge, otherwise the target slides out to it
		if (this.slideMode == 1) {
			if (horizontal) {
				float x = this.target.getX();
				this.target.setX(toX);
				toX = x;
			} else {
				float y = this.target.getY();
				this.target.setY(toY);
				toY = y;
			}
		}

		// Any earlier tween is cancelled here whether or not it is still running, since the first
		// cancel only covered a running one.
		if (this.animation != null) {
			this.animation.cancel();
		}

		float end;
		String property;
		if (horizontal) {
			property = "x";
			end = toX;
		} else {
			property = "y";
			end = toY;
		}

		// The tween drives the named property; its single end value is set just before it starts.
		this.animation = Tween.ofFloat(this.target, property, new float[0]);
		this.animation.setDuration(450L);
		this.animation.addListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animator e) {
				DobSlideController.this.sliding = false;
				DobSlideController.this.onFinish.dispatch(DobSlideController.this.slideEvent);
				if (DobSlideController.this.slideMode == 2) {
					DobSlideController.this.target.setVisible3(false);
				}
			}
		});
		// Shows the target first, so one hidden by an earlier mode-2 slide can slide back in.
		this.target.setVisible3(true);
		this.animation.setFloatValues(new float[]{end});
		this.animation.start();
	}

	public void setSlideMode(int val) {
		this.slideMode = val;
	}

	/** The box the target slides to the edge of (setBox, as the overlay badge names it). */
	public void setTarget(LayoutBox val) {
		this.box = val;
	}

	public void setBox(LayoutBox val) {
		this.box = val;
	}

	/**
	 * Drops the current tween and its listeners; this expects slide() to have created one.
	 */
	public void stop() {
		this.animation.cancel();
		this.animation.removeAllListeners();
		this.animation = null;
	}

	public class DobSlideEvent extends Event {

		public DobSlideEvent() {
			super("DobSlideController");
		}
	}
}
