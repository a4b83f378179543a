/*
 * Shows the swimming water temperature of the host's moment as the translated "Water" label, a
 * space and the temperature formatted by WeatherUtil, hidden unless the moment has weather and
 * that temperature is provided.
 */
package weather.inspector.parts;

import n.a.text.glyph.TextField;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.locale.LocaleManager;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.yodata.YoNumber;

public class WaterPart extends InfoItem {
	private TextField text;

	public WaterPart() {
	}

	private void updateLayout() {
		this.text.setColor(this.host.getColor());
		this.text.setAlpha(this.host.getAlpha());
	}

	@Override
	public void create() {
		if (this.text != null) return;
		this.text = new TextField(this.host.stage);
		this.text.align = 0;
	}

	@Override
	public void dispose() {
	}

	@Override
	public DisplayObject getView() {
		return this.text;
	}

	@Override
	public void relayout() {
		this.updateLayout();
	}

	@Override
	public void refresh() {
		MomentWeather w = this.host.getMoment().weather;
		YoNumber t = w.water.swimmingTemperature;
		// A moment with weather but no water reading stays hidden, and its old text is kept, not
		// cleared.
		boolean visible = w.have && t.isProvided();
		if (visible) {
			String s = LocaleManager.translate("Water")
					+ " "
					+ WeatherUtil
							.formatTemperature(w, t, false, false);
			this.text.setText(s);
		}
		this.text.setVisible(visible);
		this.updateLayout();
	}
}
