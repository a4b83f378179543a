/*
 * Shows the weather description of the host's moment in one label. createContent must run before
 * refresh or onLayout, because both use the label; refresh writes the formatted description and
 * then reapplies the host's label colour and alpha.
 */
package app.weather.details.rows;

import n.a.text.glyph.TextField;

import rs.lib.mp.pixi.DisplayObject;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;

public class DescriptionRow extends DetailItem {
	private TextField label;
	
	private void applyColors() {
		label.setColor(host.getLabelColor());
		label.setAlpha(host.getLabelAlpha());
	}
	
	@Override
	public void createContent() {
		if (label != null) {
			return;
		}
		label = host.createLabel("[description]");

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
		label.setText(WeatherUtil.formatDescription(weather));
		applyColors();
	}

	@Override
	public void releaseContent() {
	}

}
