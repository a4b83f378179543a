/*
 * Shows the feels-like temperature of the host's moment in one text line, formatted by
 * WeatherUtil.formatFeelsLike and hidden while the moment has no weather.
 */
package weather.inspector.parts;

import n.a.text.glyph.TextField;

import rs.lib.mp.pixi.DisplayObject;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;

public class FeelsLikePart extends InfoItem {
	private TextField text;

	public FeelsLikePart() {
	}

	private void updateLayout() {
		this.text.setColor(this.host.getColor());
		this.text.setAlpha(this.host.getAlpha());
	}

	@Override
	public void create() {
		// The guard keeps create idempotent; refresh and relayout need the field it builds.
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
		boolean visible = w.have;
		// Visibility is set first; with have false the previous text stays but is hidden.
		this.text.setVisible(visible);
		if (visible) {
			String s = WeatherUtil.formatFeelsLike(w);
			this.text.setText(s);
		}
		this.updateLayout();
	}
}
