/*
 * Row showing the formatted visibility of the host's moment weather. The label is created once,
 * and its text and host colors are set on refresh and on each layout pass.
 */
package app.weather.details.rows;

import n.a.text.glyph.TextField;

import rs.lib.mp.pixi.DisplayObject;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;

public class VisibilityItem extends DetailItem {
	private TextField visibilityText;

	private void applyLayout () {
		visibilityText.setColor(host.getTextColor());
		visibilityText.setAlpha(host.getTextAlpha());
	}

	@Override
	public void createContent () {
		if (visibilityText != null) return;
		visibilityText = host.createLabel("[visibility]");
	}

	@Override
	public void releaseContent () {
	}

	@Override
	public DisplayObject getDisplayObject () {
		return visibilityText;
	}

	@Override
	public void onLayout() {
		applyLayout();
	}

	@Override
	public void refresh () {
		MomentWeather weather = this.host.getMomentModel().weather;
		// The formatting, including any case without data, is left to WeatherUtil.
		String rows = WeatherUtil.formatVisibility(weather);

		visibilityText.setText(rows);
		applyLayout();
	}
}
