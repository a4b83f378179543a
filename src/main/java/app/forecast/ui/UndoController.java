/*
 * Builds a restore-view button and decides when it shows: during a landscape transform, while the
 * timer started after a transform is running, or while the button is held, and in each case only
 * in UI mode 0. Showing or hiding slides the button's x to pendingTopValue or pendingBottomValue
 * with a 500 ms tween. Pressing the button animates the landscape back to its default transform
 * and clears saved settings for the current orientation. dispose() removes the listeners added
 * across the class and stops the timer and tween.
 */
package app.forecast.ui;

import app.session.ThreadSession;
import app.stage.LandscapeStage;
import engine.core.App;
import engine.core.Log2;
import app.render.gl.TextureDisplayObject;
import rs.lib.animator.Animator;
import rs.lib.animator.Tween;
import rs.lib.gl.view.ButtonView;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.time.Timer;
import yo.lib.gl.stage.landscape.LandscapeBase;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.ViewTransform;

/**
 * Handles visibility of the "restore view" button.
 */
public class UndoController {
	private StageScreen host;
	private ButtonView view;

	public UndoController(StageScreen host)
	{
		this.host = host;
		// Listens for locale and transform changes before the button exists; the final
		// updateVisibility() sets the starting state.
		LocaleManager.onChange.add(restoreClickListener);
		host.getTransformController().onTransformingChange.add(landscapeListener);

		this.view = new ButtonView();
		view.eventConsumed = true;
		view.invalidate();
		view.setDisplay(host.getDisplay());
		TextureDisplayObject displayObject = ThreadSession.current().stage.createDisplayObject("undo");
		view.setAlignment(ButtonView.ALIGN_RIGHT);
		view.setIcon(displayObject);
		view.pressedSignal.add(actionListener);
		// Takes touches, as the screen's other buttons are made to.
		view.setInteractive(true);
		view.changeSignal.add(stateListener);
		view.getOrCreateLabel().setText(LocaleManager.translate("Restore view"));
		updateVisibility();
	}

	private void updateVisibility()
	{
		if (view == null) return;
		boolean visible = false;
		// The button shows only if a transform is active, the post-transform timer is running, or
		// the button is held down, and the UI mode is 0.
		if (host.getTransformController().isTransforming() || (landscapeTimer != null && landscapeTimer.isRunning()) || view.getState() == ButtonView.STATE_DOWN)
		{
			visible = host.getUiMode() == 0;
		}
		// Acts only when the computed visibility changes.
		if (this.undoVisible == visible) return;
		undoVisible = visible;
		host.invalidate();
		LandscapeStage stage = host.getApp().getView().screen.yostage;
		if (visible)
		{
			// While shown, a landscape change stops the timer and checks visibility again.
			stage.landscapeChangedDispatcher.add(timerStopListener);
		}
		else
		{
			stage.landscapeChangedDispatcher.remove(timerStopListener);
		}
		// After requestRefresh() the visibility is set directly, with no slide.
		if (this.forceRefresh)
		{
			this.forceRefresh = false;
			this.view.setVisible(visible);
		}
		else if (visible)
		{
			// The slide-in starts only once the button has a parent.
			if (view.parent != null)
			{
				animateTo(pendingTopValue);
			}
		}
		else
		{
			animateTo(pendingBottomValue);
		}
	}

	private final EventListener landscapeListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event)
		{
			boolean transforming = host.getTransformController().isTransforming();
			if (!transforming && undoVisible)
			{
				// When a transform ends while the button shows, a 10000 ms timer is reset and
				// started; its tick runs the visibility check again, which hides the button once
				// nothing else keeps it shown.
				if (landscapeTimer == null)
				{
					landscapeTimer = new Timer(10000L, 1);
					landscapeTimer.getTickSignal().add(onLandscapeTimerTick);
				}
				landscapeTimer.reset();
				landscapeTimer.start();
			}
			Log2.log("onLandscapeTransformingChange, b=" + transforming);
			updateVisibility();
		}
	};

	private EventListener restoreClickListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event)
		{
			// On a locale change the label is reset through the host's thread guard.
			host.getThreadGuard().run(() -> {
				restoreView();
				return null;
			});
		}
	};

	Animator.Listener animationListener = new Animator.Listener() {

		@Override
		public void onAnimationCancel(Animator object) {
		}

		@Override
		public void onAnimationRepeat(Animator object) {
		}

		@Override
		public void onAnimationEnd(Animator object) {
			// After a slide ends the button keeps only the current visibility, so a finished
			// slide-out hides it; a starting slide makes it visible so the slide-in can be seen.
			view.setVisible(undoVisible);
		}

		@Override
		public void onAnimationStart(Animator object) {
			view.setVisible(true);
		}
	};

	private void restoreView()
	{
		getView().getLabel().setText(LocaleManager.translate("Restore view"));
		getView().validate();
	}

	private boolean undoVisible;
	private Tween alphaAnimation;
	private Timer landscapeTimer;

	public ButtonView getView()
	{
		return view;
	}

	public boolean isUndoVisible()
	{
		return undoVisible;
	}

	private EventListener stateListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event)
		{
			// On release the check runs again, since being held was keeping the button visible.
			if (view.getState() == ButtonView.STATE_UP)
			{
				updateVisibility();
			}
		}
	};

	private EventListener actionListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event)
		{
			Log2.log("action");
			LandscapeBase landscape = host.getApp().getView().screen.yostage.getLandscape();
			LandscapeView landscapeView = landscape.getLandscapeView();
			ViewTransform defaultTransform = landscapeView.defaultTransform;
			// Does nothing when the landscape view has no default transform.
			if (defaultTransform == null) return;
			landscapeView.animateTo(defaultTransform, 0.001f);
			// Settings slot 1 is used in portrait and 2 otherwise; its data is cleared and the
			// change is notified on the main thread.
			int uiMode = landscape.getStageRef().isPortrait() ? 1 : 2;
			LandscapeInfo info = landscape.landscapeInfo;
			info.getSettings(uiMode).data = null;
			App.getInstance().mainThread.run(() -> {
				info.notifyChanged();
				info.validate();
				return null;
			});
			if (landscapeTimer != null)
			{
				// Stopping the timer lets the following check hide the button.
				landscapeTimer.stop();
			}
			updateVisibility();
		}
	};

	private boolean forceRefresh;

	private EventListener onLandscapeTimerTick = new EventListener<Event>() {
		@Override
		public void onEvent(Event event)
		{
			updateVisibility();
		}
	};

	private EventListener timerStopListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event)
		{
			if (landscapeTimer == null) return;
			landscapeTimer.stop();
			updateVisibility();
		}
	};

	private int pendingTopValue = 0;
	private int pendingBottomValue = 0;

	public void requestRefresh()
	{
		forceRefresh = true;
		updateVisibility();
	}

	public void update()
	{
		updateVisibility();
	}

	public void dispose()
	{
		ButtonView view = this.view;
		if (view != null)
		{
			view.pressedSignal.remove(actionListener);
			this.view.changeSignal.remove(stateListener);
		}
		LocaleManager.onChange.remove(restoreClickListener);
		host.getTransformController().onTransformingChange.remove(landscapeListener);
		LandscapeStage stage = host.getApp().getView().screen.yostage;
		if (stage.landscapeChangedDispatcher.has(timerStopListener))
		{
			stage.landscapeChangedDispatcher.remove(timerStopListener);
		}
		if (landscapeTimer != null)
		{
			landscapeTimer.getTickSignal().remove(onLandscapeTimerTick);
			if (landscapeTimer.isRunning())
			{
				landscapeTimer.stop();
			}
			landscapeTimer = null;
		}
		if (this.alphaAnimation != null)
		{
			this.alphaAnimation.end();
		}
	}

	/**
	 * NaN compares unequal to every value, so the first animateTo always goes ahead.
	 */
	private float currentValue = Float.NaN;

	public void setTopValue(int value)
	{
		if (pendingTopValue == value) return;
		pendingTopValue = value;
		// The visible position is applied at once only while the button shows; the hidden position
		// in setBottomValue only while it is hidden.
		if (undoVisible)
		{
			animateTo(value);
		}
	}

	/**
	 * The first call creates the tween and places x directly without starting it; later calls
	 * retarget the tween, cancel it if running and restart it. Repeating the current target
	 * returns early.
	 */
	private void animateTo(float value)
	{
		if (this.currentValue == value) return;
		this.currentValue = value;
		if (this.alphaAnimation == null)
		{
			String propertyName = "x";
			Tween animation = Tween.ofFloat(view, propertyName, new float[0]);
			animation.setDuration(500L);
			alphaAnimation = animation;
			view.setX(value);
			alphaAnimation.addListener(animationListener);
		}
		else
		{
			alphaAnimation.setFloatValues(new float[]{value});
			if (alphaAnimation.isRunning())
			{
				alphaAnimation.cancel();
			}
			alphaAnimation.start();
		}
	}

	public void setBottomValue(int value)
	{
		if(pendingBottomValue == value) return;
		pendingBottomValue = value;
		if(!undoVisible) {
			animateTo(value);
		}
	}

	public ButtonView getButton()
	{
		return getView();
	}

	/** The button shows (a landscape view to restore). */
	public boolean isEnabled()
	{
		return isUndoVisible();
	}

	public void setVisibleX(int value)
	{
		setTopValue(value);
	}

	public void setHiddenX(int value)
	{
		setBottomValue(value);
	}
}
