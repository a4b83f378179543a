/*
 * Wraps a MomentTextView and sets its target width from the display scale, the 12/24-hour setting
 * and compact mode, leaving the height NaN. The width is computed on stage entry and, only when
 * Debug.enabled, again on each app change.
 */
package app.scene.indicator;

import engine.core.App;
import engine.core.Config;

import rs.lib.gl.view.StateWrapper;
import rs.lib.mp.Debug;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.time.Moment;

public class TimeIndicatorView extends StateWrapper {
	private DisplayObjectContainer display;
	private boolean useCustomDisplay = false;

	public TimeIndicatorView(Moment moment) {
		super(new MomentTextView(moment));
		name = "timeIndicator";
	}

	private EventListener updateListener = (EventListener<Event>) e -> updateText();

	private void updateText() {
		float scale = getStage().getDisplayController().getScale();
		// Base width is 100 per unit of scale, plus 20 for 12-hour time, then ×1.5 outside compact
		// mode. For example, scale 2 with 12-hour time gives (200+40)*1.5=360.
		float size = 100 * scale;
		if (!App.getInstance().getTimeFormat().is24Hour()) {
			size += 20 * scale;
		}

		if (!Config.compactMode) {
			boolean testNarrowB = Config.testNarrow;
			size *= 1.5f;
		}

		setTarget((int) (size), Float.NaN);
	}

	public void setDisplay(DisplayObjectContainer display) {
		if (this.display == display) {
			return;
		}

		// Stored and invalidated; it is shown only while useCustomDisplay is set.
		this.display = display;
		this.invalidate2();
	}

	@Override
	protected void onStageAdded() {
		super.onStageAdded();

		if (Debug.enabled) {
			App.getInstance().onChange.add(updateListener);
		}

		updateText();
	}

	@Override
	protected void onStageRemoved() {
		if (Debug.enabled) {
			App.getInstance().onChange.remove(updateListener);
		}

		super.onStageRemoved();
	}

	@Override
	protected DisplayObject updateFocusListener() {
		// Picks the custom display when useCustomDisplay is set, else upChild.
		DisplayObject child = null;
		if (this.useCustomDisplay) {
			child = this.display;
		} else {
			child = this.upChild;
		}

		return child;
	}

	public MomentTextView updateFocus() {
		// The cast holds because the constructor always wraps a MomentTextView.
		return (MomentTextView) getWrapped();
	}
}
