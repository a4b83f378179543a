/*
 * Shows the water (swimming) temperature in one label and hides the label when the moment has no
 * weather or no temperature is provided.
 */
package app.weather.details.rows;

import n.a.text.glyph.TextField;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.locale.LocaleManager;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.yodata.YoNumber;

public class WaterRow extends DetailItem {
	private TextField label;
	
	private void applyColors() {
		label.setColor(host.getLabelColor());
		label.setAlpha(host.getLabelAlpha());
	}
	
	@Override
	public void createContent() {
		if (label == null) {
			label = host.createLabel("[water]");
		}
	}
	
	@Override
	public DisplayObject getDisplayObject() {
		return label;
	}

	@Override	
	public void onLayout() {
		applyColors();
	}
	
	@Override
	public void refresh() {
		MomentWeather weather = host.getMomentModel().weather;
		YoNumber t = weather.water.swimmingTemperature;
		boolean visible = weather.have && t.isProvided();
		// When the row is hidden, the old text is kept and only visibility changes. Visibility is
		// set on every refresh, so the row reappears once data arrives.
		if (visible) {
			String s = LocaleManager.translate("Water") + " " + WeatherUtil.formatTemperature(weather, t, false, false);
			label.setText(s);
		}
		
		label.setVisible(visible);

		applyColors();
	}

	@Override
	public void releaseContent() {
	}
}
