/*
 * Shows the weather description of the host's moment in one text line, hidden while the moment has
 * no weather (have is false). create must run before refresh or relayout, since both dereference
 * the field it builds.
 */
package weather.inspector.parts;

import n.a.text.glyph.TextField;

import rs.lib.mp.pixi.DisplayObject;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.SkyDescription;

public class DescriptionPart extends InfoItem {
	private TextField text;

	public DescriptionPart() {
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
		SkyDescription desc = w.sky.description;
		boolean visible = w.have;
		// With have false the old text is kept and only hidden; the next refresh with weather
		// overwrites it.
		if (visible) {
			String s = WeatherUtil.formatDescription(w);
			this.text.setText(s);
		}
		this.text.setVisible(visible);
		this.updateLayout();
	}
}
