/*
 * Fills the wind block from the moment's wind data and decides which parts show. refresh has four
 * cases: missing weather or a wind error hides all text; calm shows only a translated title; a
 * variable direction shows the speed and unit under a "Variable" title; otherwise the arrow points
 * along the direction, with the speed, compass name and unit shown.
 */
package app.weather.details.rows;

import java.util.Objects;

import base.core.units.UnitManager;
import base.core.units.UnitNames;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.locale.LocaleManager;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.Wind;
import yo.lib.model.weather.model.part.WindDirection;

public class WindRow extends DetailItem {
	public WindLayout windView;

	private void applyColors() {
		int c = host.getLabelColor();
		float alpha = host.getLabelAlpha();
		// The arrow image is always white and takes only the host's alpha.
		windView.arrow.getImage().setColor(0xffffff);
		windView.arrow.getImage().setAlpha(alpha);

		windView.speedText.setColor(c);
		windView.speedText.setAlpha(alpha);
		windView.titleText.setColor(c);
		windView.titleText.setAlpha(alpha);
		windView.directionText.setColor(c);
		windView.directionText.setAlpha(alpha);
	}

	@Override
	public void createContent() {
		if (windView == null) {
			windView = new WindLayout(host);
		}
	}

	@Override
	public DisplayObject getDisplayObject() {
		return windView;
	}

	@Override
	public void onLayout() {
		applyColors();
	}

	@Override
	public void refresh() {

		// Controls only the arrow, which is set after the branches.
		boolean visible;
		MomentWeather weather = host.getMomentModel().weather;
		Wind wind = weather.wind;
		float wvalue = wind.speed.getValue();
		if (wind.error != null || !weather.have) {
			windView.speedText.setVisible(false);
			windView.titleText.setVisible(false);
			windView.directionText.setVisible(false);
			visible = false;
		} else {
			windView.titleText.setVisible(true);
			if (wind.speed.calm) {
				windView.speedText.setVisible(false);
				windView.directionText.setVisible(false);
				visible = false;
				windView.titleText.setText(LocaleManager.translate("Calm"));
			}
			else {
				String s = UnitManager.getInstance().format("wind_speed", Math.abs(wvalue), false);
				float g = wind.gustsSpeed.getValue();
				// Gusts are added as a range only when they differ from the speed by more than
				// 0.01 and also format to different text; otherwise only the speed shows.
				if (!Float.isNaN(g) && Math.abs(Math.abs(wvalue) - Math.abs(g)) > 0.01) {
					String k = UnitManager.getInstance().format("wind_speed", Math.abs(g), false);
					if (!Objects.equals(k, s)) {
						s += "-" + k;
					}
				}
				String unitName = UnitManager.getInstance().getUnitSystem().getUnit("wind_speed");
				WindDirection direction = wind.direction;
				if (direction.variable) {
					windView.speedText.setVisible(false);
					visible = false;
					windView.directionText.setText(s + " " + UnitNames.localize(unitName));
					windView.directionText.setVisible(true);
					windView.titleText.setText(LocaleManager.translate("Variable"));
				}
				else {
					float value = direction.getValue();
					// The direction in degrees becomes a heading in radians.
					windView.arrow.setHeading((float)(value * Math.PI / 180));
					windView.directionText.setText(UnitNames.localize(unitName));
					windView.directionText.setVisible(true);
					visible = true;
					windView.titleText.setText(WeatherUtil.formatWindDirection(value, true, false));
					windView.speedText.setText(s);
					windView.speedText.setVisible(true);				
				}
			}
		}
		windView.arrow.setVisible(visible);
		
		applyColors();
		// Visibility and text widths may have changed, so the block lays out again.
		windView.requestUpdate();
	}

	@Override
	public void releaseContent() {
	}

}
