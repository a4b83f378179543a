/*
 * Row showing the UV index as a translated caption followed by the value. It is hidden when there
 * is no weather or no index, and its colors follow the host.
 */
package app.weather.details.rows;

import n.a.text.glyph.TextField;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.locale.LocaleManager;

import yo.lib.model.weather.model.MomentWeather;

public class UvIndexItem extends DetailItem {
	private TextField uvIndexText;

	private void applyLayout () {
		uvIndexText.setColor(host.getTextColor());
		uvIndexText.setAlpha(host.getTextAlpha());
	}

	@Override
	public void createContent () {
		if (uvIndexText != null) return;
		uvIndexText = host.createLabel("[uvIndex]");
	}

	@Override
	public void releaseContent () {
	}

	@Override
	public DisplayObject getDisplayObject () {
		return uvIndexText;
	}

	@Override
	public void onLayout() {
		applyLayout();
	}

	@Override
	public void refresh () {
		MomentWeather weather = this.host.getMomentModel().weather;
		// The row is shown only when weather is present and the index is provided.
		boolean visible = weather.have && weather.ultraVioletIndex.isProvided();

		uvIndexText.setVisible(visible);

		// A hidden row keeps its previous text; only a visible row is rewritten.
		if (visible) {
			int value = weather.ultraVioletIndex.value;
			String rows = LocaleManager.translate("UV index") + " " + value;
			uvIndexText.setText(rows);
		}
		applyLayout();
	}
}
