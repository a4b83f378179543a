/*
 * Holds the button's press listener from construction until dispose. The button's own visibility
 * is saved on the first forceShow so that forceHide can restore it.
 */
package app.forecast.ui;

import rs.lib.gl.view.ButtonView;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

/**
 * The screen's guide button: a press runs finishAction (the tutorial action unless a guide installs
 * its own); a guide shown over it keeps it visible (forceShow) until forceHide gives back its
 * visibility.
 */
public class GuideVisibilityController {
	public final Runnable showTutorialAction;
	public Runnable finishAction;
	private final StageScreen hostView;
	private final ButtonView buttonView;
	private ButtonGuide guide;
	private boolean forced;
	private boolean wasVisible;

	/**
	 * finishAction is read at press time, so replacing it affects the next press; a null action
	 * makes the press do nothing.
	 */
	private final EventListener<Event> pressListener = e -> {
		if (finishAction != null) {
			finishAction.run();
		}
	};

	public GuideVisibilityController(StageScreen hostView, ButtonView buttonView, Runnable showTutorialAction) {
		this.hostView = hostView;
		this.buttonView = buttonView;
		this.showTutorialAction = showTutorialAction;
		finishAction = showTutorialAction;
		buttonView.pressedSignal.add(pressListener);
	}

	public StageScreen getHostView() {
		return hostView;
	}

	public ButtonView getButtonView() {
		return buttonView;
	}

	public ButtonGuide getGuide() {
		return guide;
	}

	public void setGuide(ButtonGuide guide) {
		this.guide = guide;
	}

	public void forceShow() {
		// Only the first forceShow saves the visibility; otherwise repeated calls would save the
		// forced true value.
		if (!forced) {
			forced = true;
			wasVisible = buttonView.isVisible();
		}
		buttonView.setVisible3(true);
	}

	public void forceHide() {
		// forceHide without a preceding forceShow leaves the button untouched.
		if (!forced) {
			return;
		}
		forced = false;
		buttonView.setVisible3(wasVisible);
	}

	public void dispose() {
		// dispose leaves the button's current visibility as it is.
		buttonView.pressedSignal.remove(pressListener);
		if (guide != null) {
			guide.dismiss();
		}
	}
}
