/*
 * Shows the UV index of the host's moment as the translated "UV index" label, a space and the
 * integer value, hidden unless the moment has weather and the index is provided.
 */
package weather.inspector.parts;

import n.a.text.glyph.TextField;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.locale.LocaleManager;

import yo.lib.model.weather.model.MomentWeather;

public class UvIndexPart extends InfoItem {
	private TextField text;

	public UvIndexPart() {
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
		// Both conditions are needed: a moment with weather but no UV reading hides the line. With
		// value 7 the text is the translated label, a space and 7.
		boolean visible = w.have && w.ultraVioletIndex.isProvided();
		this.text.setVisible(visible);
		if (visible) {
			int value = w.ultraVioletIndex.value;
			String s = LocaleManager.translate("UV index") + " " + value;
			this.text.setText(s);
		}
		this.updateLayout();
	}
}
