/*
 * Drives a LIVE button that shows while the moment model is not live, playback is inactive and the
 * host's retained-live value is not 2. The button slides with a 500 ms tween between two x
 * positions. Moment changes and the refresh methods all funnel into refreshLiveState. That method
 * compares the computed state with the stored isLive and, on a change, fades the button and
 * animates it toward liveOffset or idleOffset. Locale changes relabel the button through the
 * host's thread guard. Until createButton runs, refreshLiveState only invalidates the host.
 */
package app.forecast.ui;

import engine.core.Config;

import rs.lib.animator.Animator;
import rs.lib.animator.Tween;
import rs.lib.gl.view.ButtonView;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;

public class LiveButtonController {
	private ButtonView liveButton;
	/**
	 * True while the button should show; it holds the last result of refreshLiveState, not the
	 * moment's own live flag.
	 */
	private boolean isLive;
	private Tween offsetAnimator;
	private StageScreen host;
	/**
	 * Set by requestRefresh so the next state change snaps visibility without fading or sliding;
	 * it stays set until such a change consumes it.
	 */
	private boolean pendingRefresh;
	private EventListener momentListener = (EventListener<Event>)(Event event) -> {
		refreshLiveState();
	};
	
	private EventListener localeListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			host.getThreadGuard().call(() -> {setLiveLabel(); return null;});
		}
	};
	
	Animator.Listener animatorListener = new Animator.Listener() {
		@Override
		public void onAnimationStart(Animator event) {
			// At the start of a slide the button shows only when isLive is true; at the end it is
			// set visible in every case.
			liveButton.setVisible3(isLive);
		}

		@Override
		public void onAnimationEnd(Animator event) {
			liveButton.setVisible3(true);
		}

		@Override
		public void onAnimationPause(Animator event) {
		}

		@Override
		public void onAnimationResume(Animator event) {
		}
	};
	
	private EventListener clickListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			// Pressing resets the home view model and stops playback; with Config.debugLive and
			// the button pressed, it also opens the debug panel.
			host.getApp().getView().screen.getHomeViewModel().reset();
			host.getApp().getPlayback().stop();
			if (Config.debugLive && liveButton.isPressed()) {
				host.getVisibilityHandler().getDebugPanel().setOpen(true);
			}
		}
	};
	private int liveOffset = 0;
	private int idleOffset = 0;
	/**
	 * NaN so the first animateOffset never matches and always runs.
	 */
	private float animatedOffset = Float.NaN;
	private boolean shown = true;

	public LiveButtonController(StageScreen host) {
		this.host = host;
		host.getApp().getModel().getMomentModel().moment.onChange.add(this.momentListener);
		LocaleManager.onChange.add(this.localeListener);
	}
	
	private void setLiveLabel() {
		getButton().getLabel().setText(LocaleManager.translate("LIVE"));
		getButton().requestLayout();
	}
	
	public void refreshLiveState() {
		if (this.liveButton == null) {
			host.invalidate();
			return;
		}
		// E.g. a moment that is not live, no playback and a retained value of 0 give true; a live
		// moment, active playback or a retained value of 2 each give false.
		boolean live = !host.getApp().getModel().getMomentModel().moment.isLive() && !host.getApp().getPlayback().isActive() && host.getLiveRetained() != 2;
		if (this.isLive == live) return;
		this.isLive = live;
		host.invalidate();
		// A pending refresh applies the new visibility instantly and skips the slide.
		if (this.pendingRefresh) {
			this.liveButton.setVisible3(live);
			this.pendingRefresh = false;
			return;
		}
		if (live) {
			this.liveButton.fadeVisible(true);
			// The slide to the shown position runs only once the button has a parent; the slide to
			// idleOffset always runs.
			if (this.liveButton.parent != null) {
				this.animateOffset(this.liveOffset);
			}
			
		} else {
			this.liveButton.fadeVisible(false);
			this.animateOffset(this.idleOffset);
		}
	}

	public ButtonView createButton() {
		this.host.getStage().getScaleHelper().getScale();
		ButtonView button = new ButtonView();
		this.liveButton = button;
		button.setVisible3(false);
		button.name = "yo-live-button";
		button.eventConsumed = true;
		button.invalidate();
		button.setFocusNode(this.host.getFocusLine());
		button.pressedSignal.add(this.clickListener);
		button.setInteractive(this.shown);
		button.getLabel().setText(LocaleManager.translate("LIVE"));
		return button;
	}
	
	public void dispose() {
		ButtonView button = this.liveButton;
		if (button != null) {
			button.pressedSignal.remove(this.clickListener);
		}
		this.host.getApp().getModel().getMomentModel().moment.onChange.remove(this.momentListener);
		LocaleManager.onChange.remove(this.localeListener);
		Animator animator = this.offsetAnimator;
		if (animator != null) animator.removeAllListeners();
	}

	public ButtonView getButton() {
		return this.liveButton;
	}

	public void requestRefresh() {
		this.pendingRefresh = true;
		// If the state is unchanged, refreshLiveState returns before clearing pendingRefresh, so
		// the snap waits for the next real change.
		this.refreshLiveState();
	}

	public void update() {
		this.refreshLiveState();
	}
	
	/**
	 * Stores the x for the shown state; it animates now only while shown, otherwise on the next
	 * switch to shown.
	 */
	public void setLiveOffset(int targetX) {
		if (this.liveOffset == targetX) return;
		this.liveOffset = targetX;
		if (isLive) {
			this.animateOffset(targetX);
		}
	}
	
	private void animateOffset(float targetX) {
		// A repeated target does nothing, so a running slide is not restarted.
		if (this.animatedOffset == targetX) return;
		this.animatedOffset = targetX;
		// The first call creates the tween and jumps straight to the target, so the first
		// placement is not animated.
		if (offsetAnimator == null) {
			offsetAnimator = Tween.create(liveButton, "x", new float[0]);
			offsetAnimator.setDuration(500L);
			liveButton.setX(targetX);
			offsetAnimator.addListener(this.animatorListener);
			return;
		}
		offsetAnimator.setValues(new float[]{targetX});

		// A running slide is cancelled and restarted toward the new target.
		if (offsetAnimator.isPlaying()) {
			offsetAnimator.cancel();
		}
		this.offsetAnimator.start();
	}

	public void setIdleOffset(int idleOffset) {
		if (this.idleOffset == idleOffset) return;
		this.idleOffset = idleOffset;
		
		// While shown, only the stored value changes; it is used when the state next flips to
		// hidden.
		if (this.isLive) return;
		
		animateOffset(idleOffset);
	}

	public ButtonView getView() {
		return getButton();
	}

	public ButtonView createView() {
		return createButton();
	}

	/** The button's x while the moment is not live (the button shows). */
	public void setVisibleX(int x) {
		setLiveOffset(x);
	}

	/** The button's x while the moment is live (the button is out of view). */
	public void setHiddenX(int x) {
		setIdleOffset(x);
	}

	public void updatePosition() {
		refreshLiveState();
	}

	/** The LIVE button (getButton). */
	public ButtonView getLiveButton() {
		return getButton();
	}
}
