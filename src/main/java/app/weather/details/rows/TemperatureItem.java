/*
 * Row showing the formatted temperature of the host's moment weather. The text field is created
 * once and is recolored from the host after each refresh and layout pass.
 */
package app.weather.details.rows;

import n.a.text.glyph.TextField;

import rs.lib.mp.pixi.DisplayObject;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;

public class TemperatureItem extends DetailItem {
	/**
	 * The field is public, so other code can reach the text directly.
	 */
	public TextField temperatureText;

	private void applyLayout () {
		temperatureText.setColor(host.getTextColor());
		temperatureText.setAlpha(host.getTextAlpha());
	}

	@Override
	public void createContent () {
		if (temperatureText != null) return;
		// This text field is built on the host's tertiaryParent instead of through createLabel
		// like the other rows.
		temperatureText = new TextField(host.tertiaryParent);
	}

	@Override
	public void releaseContent () {

	}

	@Override
	public DisplayObject getDisplayObject () {
		return temperatureText;
	}

	@Override
	public void onLayout() {
		applyLayout();
	}

	@Override
	public void refresh () {
		MomentWeather weather = this.host.getMomentModel().weather;
		String rows = WeatherUtil.formatTemperature(weather, false);
		temperatureText.setText(rows);
		applyLayout();
	}
}
