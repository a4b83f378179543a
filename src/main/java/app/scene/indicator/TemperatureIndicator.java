/*
 * Shows a moment model's temperature as centered text. An expand mark sits in the lower-left
 * corner, visible only while expanded, and can pulse its alpha while animating. onInitialize
 * builds the text and mark. onStageAdded subscribes to display-controller, model and unit changes
 * and draws the text once; onStageRemoved drops those three listeners. Each text update dispatches
 * onTemperatureChange, reapplies colors and requests an update.
 */
package app.scene.indicator;

import app.session.ThreadSession;

import app.render.gl.FrameAnimation;
import n.a.text.glyph.TextField;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Signal;
import rs.lib.mp.event.Event;
import base.core.units.UnitManager;

import rs.lib.gl.control.DisplayUtil;
import rs.lib.gl.view.StateWrapper;
import rs.lib.mp.Debug;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.display.font.FontStyle;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.stage.controller.DisplayController;
import rs.lib.mp.time.Timer;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.moment.MomentModelDelta;
import yo.lib.model.weather.WeatherUtil;

public class TemperatureIndicator extends StateWrapper {
	private TextField text;
	private Timer animationTimer;
	private boolean animating;
	private int animationPeriod = 1500;
	private boolean expanded = false;
	private DisplayObject mark;
	private DisplayObjectContainer alternateMark;
	private boolean useAlternateMark = false;
	/**
	 * Dispatched by setExpanded only when the expanded flag actually changes.
	 */
	public Signal changeSignal = new Signal<>();
	private MomentModel momentModel;
	public FontStyle layer;

	private EventListener weatherChangeListener = (EventListener<Event>) e -> {
		MomentModelDelta delta = (MomentModelDelta) ((DataEvent) e).data;
		// Ignores model changes that touch neither all data nor the weather.
		if (delta.all || delta.weather) {
			updateText();
		}
	};

	/**
	 * Unit changes rerun updateText through the thread guard's post rather than directly in the
	 * listener.
	 */
	private EventListener threadListener = (EventListener<Event>) e -> getThreadGuard().post(() -> {
		updateText();
		return null;
	});

	public TemperatureIndicator(MomentModel momentModel) {
		super(null);
		this.momentModel = momentModel;
		name = "TemperatureIndicator";
	}

	private void updateColors() {
		DisplayController c = getStage().getDisplayController();
		int color = c.getInt("color");
		float alpha = c.getFloat("alpha");
		// Color and alpha are applied as read, with no -1 or NaN check. While animating, the
		// mark's alpha is left to the tick listener.
		text.setColor(color);
		text.setAlpha(alpha);
		this.mark.setColor(0xffffff);
		if (!animating) {
			this.mark.setAlpha(alpha);
		}
	}

	/**
	 * Needs text built by onInitialize and the view on stage, since updateColors reads the display
	 * controller.
	 */
	private void updateText() {
		String t = WeatherUtil.formatTemperature(momentModel.weather, false);
		text.setText(t);
		onTemperatureChange.dispatch(null);

		updateColors();

		if (this.mark != null) {
			this.mark.setVisible3(expanded);
		}

		requestUpdate();
	}

	@Override
	protected void onInitialize() {
		TextField text = new TextField(layer);
		addChild(text);
		this.text = text;

		// The mark is a frame animation over the stage's "expand-mark" textures. It stays hidden
		// until setExpanded(true) or an updateText while expanded.
		this.mark = new FrameAnimation(ThreadSession.current().stage.getTextures("expand-mark"));
		this.mark.setColor(0xffffff);
		this.mark.setVisible3(false);
		addChild(this.mark);
		boolean debugB = Debug.enabled;
	}

	@Override
	protected void onLayout() {
		if (getStage() == null) {
			return;
		}

		if (this.dirty) {
			validate();
		}
		// Centers the text in the current size, floored to whole pixels.
		text.setX((float) Math.floor(getWidth() / 2.0F - text.getTextWidth() / 2.0F));
		text.setY((float) Math.floor(getHeight() / 2.0F - text.getTextHeight() / 2.0F));
		float scale = getStage().getDisplayController().getScale();
		// The corner inset scales with the display. For example, scale 2 puts the mark 8 pixels
		// from the left and bottom edges.
		float dy = 4 * scale;
		mark.setX((int) (dy));
		mark.setY((int) (currentHeight - DisplayUtil.instance.getHeight(mark) - dy));

		DisplayUtil.instance.setSize(displayed, currentWidth, currentHeight);
	}

	@Override
	protected void onDispose() {
		super.onDispose();

		// After disposal a later setAnimating would build a fresh timer, since the field is
		// cleared.
		if (this.animationTimer != null) {
			this.animationTimer.stop();
			animationTimer = null;
		}
	}

	@Override
	protected void onStageAdded() {
		super.onStageAdded();

		getStage().getDisplayController().getChangedSignal().add(colorListener);
		this.momentModel.onChange.add(weatherChangeListener);
		UnitManager.getInstance().onChange.add(threadListener);

		updateText();
	}

	@Override
	protected void onStageRemoved() {
		super.onStageRemoved();

		getStage().getDisplayController().getChangedSignal().remove(colorListener);
		this.momentModel.onChange.remove(weatherChangeListener);
		UnitManager.getInstance().onChange.remove(threadListener);
	}

	private EventListener colorListener = (EventListener<Event>) e -> updateColors();

	private EventListener timerTickListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			Event tick = (Event) e;
			if (animating && mark != null) {
				// Triangle wave over 1500 ms: alpha is 1 at 0 ms, 0.5 at 375 ms, 0 at 750 ms and
				// back to 1 at 1500 ms.
				long time = animationTimer.getTime() % animationPeriod;
				float f = Math.abs((float) time / animationPeriod - .5f) * 2;
				float alpha = 1 * f;
				mark.setAlpha(alpha);
			}
		}
	};

	public void setExpanded(boolean value) {
		if (this.expanded == value) {
			return;
		}

		this.expanded = value;
		// The mark may not exist before onInitialize; updateText reapplies visibility once it
		// does.
		if (this.mark != null) {
			this.mark.setVisible3(value);
		}

		this.invalidate2();
		changeSignal.dispatch((Object) null);
	}

	@Override
	protected DisplayObject updateFocusListener() {

		// Shows upChild unless useAlternateMark is set, in which case alternateMark is shown.
		DisplayObject child = this.upChild;
		if (this.useAlternateMark) {
			child = this.alternateMark;
		}
		return child;
	}

	public TextField updateFocus() {
		return this.text;
	}

	/** The temperature text, the content the moment switcher slides between panels. */
	public TextField getContent() {
		return updateFocus();
	}

	public boolean isExpanded() {
		return this.expanded;
	}

	public void setAnimating(boolean value) {
		if (this.animating == value) {
			return;
		}

		this.animating = value;
		// Built once and its tick listener added once; later toggles only start or stop it.
		if (this.animationTimer == null) {
			this.animationTimer = new Timer(16L);
			this.animationTimer.getTickSignal().add(timerTickListener);
		}

		// The timer runs only while animating; on stop the mark takes the stage alpha again.
		if (value) {
			this.animationTimer.start();
		} else {
			this.animationTimer.stop();
			// Restores the stage alpha on the mark only when a display controller is reachable.
			if (getStage() != null) {
				updateColors();
			}
		}
	}

	public void setExtendedMode(boolean value) {
		setExpanded(value);
	}

	/** Dispatched when the temperature text changes (its size may change with it). */
	public final Signal<Event> onTemperatureChange = new Signal<>();

	/** The temperature is shown (the indicator is in its extended mode; changeSignal tells changes). */
	public boolean isTemperatureShown() {
		return isExpanded();
	}
}
