/*
 * Shows the humidity of the host's moment weather in one label. createContent builds it once
 * before any refresh; refresh writes the formatted humidity and reapplies the host's label colour
 * and alpha, as onLayout also does.
 */
package app.weather.details.rows;

import n.a.text.glyph.TextField;

import rs.lib.mp.pixi.DisplayObject;

import yo.lib.model.weather.WeatherUtil;

public class HumidityRow extends DetailItem {
	private TextField label;
	
	private void applyColors() {
		label.setColor(host.getLabelColor());
		label.setAlpha(host.getLabelAlpha());
	}
	
	@Override
	public void createContent() {
		if (label == null) {
			label = host.createLabel("[humidity]");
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
		String s = WeatherUtil.formatHumidity(host.getMomentModel().weather);
		label.setText(s);
		applyColors();
	}

	@Override
	public void releaseContent() {
	}

}
