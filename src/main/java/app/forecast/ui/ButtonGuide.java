/*
 * Shows a hint tooltip next to a host's button and ends the hint when the user touches elsewhere,
 * the tooltip closes, or the button's action runs. show() replaces any guide the
 * GuideVisibilityController already holds, installs runAction as the host's finishAction, and
 * subscribes to the stage's touch, render and resize signals. finish() undoes each of those steps
 * and then dispatches a ButtonGuideEvent: RESULT_NEXT for a dismissal, RESULT_SKIP when the
 * button's action ran.
 */
package app.forecast.ui;

import engine.core.Config;
import app.render.gl.AppMotionEvent;
import rs.lib.mp.event.Signal;
import rs.lib.gl.view.ButtonView;
import rs.lib.gl.view.Tooltip;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.Stage;

public class ButtonGuide {
	public static int MODE_SHOW = 1;
	public static int MODE_HIDE = 2;
	public static int RESULT_NEXT = 1;
	public static int RESULT_SKIP = 2;

	/**
	 * True from show() until onStageChanged or finish() removes the touch listener, so the
	 * listener is never removed twice.
	 */
	private boolean subscribed;
	public Signal finishSignal = new Signal();
	public int state = MODE_SHOW;
	private Tooltip guideView;
	private String label;
	private final GuideVisibilityController host;
	private Runnable customAction;
	
	public ButtonGuide(GuideVisibilityController host, Runnable customAction) {
		this.host = host;
		this.customAction = customAction;
	}
	
	/**
	 * The field is cleared before dismiss() so that finish() does not dispose a tooltip that has
	 * already closed; a close without hidePending leaves the guide running.
	 */
	private EventListener<Event> onViewFinished = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			if (guideView.hidePending) {
				guideView = null;
				dismiss();
			}
		}
	};
	
	/**
	 * While the guide is up, the host calls this instead of its tutorial action: it runs the
	 * constructor's action if one was given, otherwise the host's own, and then ends the guide
	 * with RESULT_SKIP.
	 */
	private Runnable runAction = new Runnable() {
		@Override
		public void run() {
			if (customAction != null) {
				customAction.run();
			}
			else {
				host.showTutorialAction.run();
			}
			
			finish(RESULT_SKIP);
		}
	};

	private Point offset = new Point();

	/**
	 * A touch on the guided button itself is ignored so the tap reaches the button. Any other
	 * touch unsubscribes this listener; in MODE_SHOW it then ends the guide, while in MODE_HIDE it
	 * only hides the tooltip and the guide stays registered.
	 */
	private EventListener<Event> onStageChanged = new EventListener<Event>() {

		@Override
		public void onEvent(Event e) {
			if (((AppMotionEvent) e).target == host.getButtonView()) {
				return;
			}
			Stage stage = host.getHostView().getStageRef();
			if (subscribed) {
				stage.getTouchSource().getUpdateSignal().remove(onStageChanged);
				subscribed = false;
			}
			if (state == MODE_HIDE) {
				if (guideView != null) {
					guideView.setVisible3(false);
				}
			} else if (state == MODE_SHOW) {
				dismiss();
			} else {
				throw new RuntimeException("Unexpected action");
			}
		}
	};

	/**
	 * On each render the tooltip is visible only in fast mode or when Config.isEnabled is false,
	 * and a visible tooltip is realigned so it follows the button.
	 */
	private EventListener<Event> onLayoutChanged = new EventListener<Event>() {

		@Override
		public void onEvent(Event event) {
			if (guideView == null) {
				return;
			}
			boolean visible =
				guideView.getStageRef().isFastMode() || !Config.isEnabled ? true : false;
			guideView.setVisible3(visible);
			if (visible) {
				Rectangle bounds = computeBounds();
				guideView.alignTo(bounds);
			}
		}
	};

	private EventListener<Event> onResize = new EventListener<Event>() {

		@Override
		public void onEvent(Event event) {
			if (guideView == null) {
				return;
			}
			Rectangle bounds = computeBounds();
			guideView.alignTo(bounds);
		}
	};

	/**
	 * Reuses the offset field to map the button's local origin to global coordinates. Example: a
	 * 100x30 button at global (40, 10) gives x + width = 140, so y is kept; y 10 is less than 30,
	 * so the height becomes -30.
	 */
	private Rectangle computeBounds() {
		ButtonView target = host.getButtonView();
		offset.setX(0);
		offset.setY(0);
		target.localToGlobal(offset, offset);

		Rectangle bounds = new Rectangle(offset.getX(), offset.getY(), target.getWidth(),
			target.getHeight());
		if (bounds.getX() + bounds.getWidth() < 0) {
			bounds.setY(0 - bounds.getWidth());
		}
		if (bounds.getY() < bounds.getHeight()) {
			bounds.setHeight(0 - bounds.getHeight());
		}
		return bounds;
	}

	public void show() {
		// The earlier guide must be dismissed before this one registers, because its finish() sets
		// the host's guide to null.
		ButtonGuide guide = host.getGuide();
		if (guide != null) {
			guide.dismiss();
		}
		host.setGuide(this);
		
		host.finishAction = runAction;
		host.forceShow();
		host.getHostView().getResizeSignal().add(onResize);
		StageScreen view = host.getHostView();
		Stage stage = view.getStageRef();
		float dpi = stage.getDisplayController().getScale();
		// A tooltip is created only if setLabel ran before show(); its width is capped at 300
		// scaled units, for example 600 at scale 2.
		if (label != null) {

			guideView = new Tooltip();
			guideView.closeSignal.addOnce(onViewFinished);
			guideView.setMaxWidth(300 * dpi);
			guideView.setText(LocaleManager.translate(label));
			view.addChild(guideView);
			Rectangle bounds = computeBounds();
			guideView.alignTo(bounds);
			guideView.fadeTo(stage.isFastMode() || !Config.isEnabled ? true : false);
		}

		subscribed = true;
		stage.getTouchSource().getUpdateSignal().add(onStageChanged);
		stage.getRenderSignal().add(onLayoutChanged);
	}

	private void finish(int result) {
		host.finishAction = host.showTutorialAction;
		host.forceHide();
		
		DisplayObject view = host.getHostView();
		if (guideView != null) {
			guideView.dispose();
		}
		if (subscribed) {
			Stage stage = view.getStageRef();
			stage.getTouchSource().getUpdateSignal().remove(onStageChanged);
			subscribed = false;
		}
		host.getHostView().getResizeSignal().remove(onResize);
		Stage s = view.getStageRef();
		s.getRenderSignal().remove(onLayoutChanged);

		host.setGuide(null);

		// Dispatched last, so listeners already see the host restored and no guide registered.
		finishSignal.dispatch(new ButtonGuideEvent(this, result));
	}

	public void dismiss() {
		finish(RESULT_NEXT);
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public static class ButtonGuideEvent extends Event {

		public final ButtonGuide owner;
		public final int result;

		public ButtonGuideEvent(ButtonGuide owner, int result) {
			super("buttonGuide");
			this.owner = owner;
			this.result = result;
		}
	}

}
