/*
 * Shows the day length of the host's moment model in one label: createContent builds the label
 * once and must run first, refresh writes the formatted text, and both refresh and onLayout
 * reapply the host's label colour and alpha.
 */
package app.weather.details.rows;

import n.a.text.glyph.TextField;

import rs.lib.mp.pixi.DisplayObject;

import yo.lib.model.location.moment.MomentModelUtil;

public class DayLengthRow extends DetailItem {
	private TextField label;
	
	private void applyColors() {
		label.setColor(host.getLabelColor());
		label.setAlpha(host.getLabelAlpha());
	}
	
	@Override
	public void createContent() {
		if (label == null) {
			label = host.createLabel("[dayLength]");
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
		String s = MomentModelUtil.formatDayLength(host.getMomentModel());
		label.setText(s);

		applyColors();
	}

	@Override
	public void releaseContent() {
	}
}
