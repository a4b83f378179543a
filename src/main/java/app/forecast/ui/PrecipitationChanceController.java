/*
 * Builds a title-and-value control showing the precipitation probability of the current moment's
 * weather, updated on every moment model change. updateChance decides visibility and text in one
 * pass. The control hides when there is no precipitation data, in quiet mode, during playback, or
 * when the host's retained-live value is not 0. Visibility changes invalidate the host so it can
 * lay out again. dispose removes the model listener.
 */
package app.forecast.ui;

import engine.core.Config;

import app.main.App;

import engine.core.Log2;

import rs.lib.gl.view.ButtonView;
import rs.lib.gl.view.LayoutContainer;
import rs.lib.gl.view.RsControl;
import rs.lib.gl.view.StateWrapper;
import rs.lib.gl.view.layout.GridLayout;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.stage.controller.DisplayController;
import rs.lib.util.ObjectUtil;

import yo.lib.model.weather.model.part.Precipitation;

/**
 * Precipitation chance control
 */
public class PrecipitationChanceController {
	private ButtonView valueLabel;
	private StateWrapper container;
	private StageScreen host;
	private ButtonView titleLabel;
	private final EventListener weatherChangeListener = (EventListener<Event>)(Event event) -> {
		updateChance();
	};
	
	public PrecipitationChanceController(StageScreen host) {
		this.host = host;
		DisplayController scaler = host.getStage().getScaleHelper();
		
		GridLayout l = new GridLayout();
		l.autoWidth = true;
		LayoutContainer container = new LayoutContainer(l);

		ButtonView b ;
		b = new ButtonView();
		b.name = "yo-transparent-button";
		titleLabel = b;
		b.touchEnabled = true;
		b.invalidate();
		b.setOffsetX(0);
		b.getTextStyle().setColorName(scaler.getEvents().getColor());
		container.addChild(b);
		
		b = new ButtonView();
		b.touchEnabled = true;
		b.name = "yo-transparent-button";
		valueLabel = b;
		b.invalidate();
		b.setPaddingBottom(0);
		b.getTextStyle().setColorName(scaler.getEvents().getColor());
	
		container.addChild(b);
		
		this.container = new StateWrapper(container);
		this.container.name = "precipitationChance";
		this.container.touchEnabled = true;
		// Starts hidden and non-interactive; the updateChance call at the end of the constructor
		// shows it if the data allows.
		this.container.setInteractive(false);
		this.container.setVisible3(false);
		host.getApp().getModel().getMomentModel().onChange.add(this.weatherChangeListener);
		this.container.setVisible3(false);
		this.updateChance();
	}

	private void updateChance() {
		App app = host.getApp();
		Precipitation p = app.getModel().getMomentModel().weather.sky.precipitation;
		// NaN marks missing data and feeds the visibility check below.
		float chance = p.have() ? p.probability : Float.NaN;
		boolean visible = !Float.isNaN(chance) && !Config.quiet && !app.getPlayback().isActive() && this.host.getLiveRetained() == 0;
		// Only a real change invalidates the host, so unchanged updates cause no relayout.
		if (this.container.isVisible() != visible) {
			this.container.setVisible3(visible);
			this.host.invalidate();
		}
		
		if (!visible) return;
		// Modes "rain" and "snow" get their own title; any other mode falls back to the general
		// one.
		String text = ObjectUtil.equals(p.mode, "rain") ? LocaleManager.translate("Rain chance") :
			ObjectUtil.equals(p.mode, "snow") ? LocaleManager.translate("Snow chance") : 
				LocaleManager.translate("Precipitation chance");
		text += " ";
		titleLabel.setText(text);
		
		// Probability is scaled by 100 and rounded, e.g. 0.354 gives "35%".
		String percent = Math.round(chance * 100) + "%";
		valueLabel.setText(percent);
	}

	public void dispose() {
		this.host.getApp().getModel().getMomentModel().onChange.remove(this.weatherChangeListener);
	}

	public RsControl getView() {
		return this.container;
	}

	public void refresh() {
		this.updateChance();
	}

	public void update() {
		this.updateChance();
	}
}
