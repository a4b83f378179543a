/*
 * Shows the day length of the host's moment as one text line formatted by MomentModelUtil; refresh
 * writes the text and then reapplies the host's colour and alpha, the same styling relayout
 * applies.
 */
package weather.inspector.parts;

import n.a.text.glyph.TextField;

import rs.lib.mp.pixi.DisplayObject;

import yo.lib.model.location.moment.MomentModelUtil;

public class DayLengthPart extends InfoItem {
	private TextField text;

	public DayLengthPart() {
	}

	private void updateLayout() {
		this.text.setColor(this.host.getColor());
		this.text.setAlpha(this.host.getAlpha());
	}

	@Override
	public void create() {
		// A repeated create returns early, so the first field stays and is never replaced.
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
		String s = MomentModelUtil.formatDayLength(this.host.getMoment());
		this.text.setText(s);
		this.updateLayout();
	}
}
