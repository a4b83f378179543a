/*
 * Row that shows a MomentTextView for the host's moment; the view is built once, on first attach,
 * and refresh and release do nothing.
 */
package app.weather.details.rows;

import rs.lib.mp.pixi.DisplayObject;

import app.scene.indicator.MomentTextView;

public class MomentItem extends DetailItem {
	private MomentTextView momentIcon;

	@Override
	public void createContent () {
		if (momentIcon != null) return;
		momentIcon = new MomentTextView(this.host.getMomentModel().moment);
	}

	@Override
	public void releaseContent () {
	}

	@Override
	public DisplayObject getDisplayObject () {
		return momentIcon;
	}

	@Override
	public void refresh () {
	}
}
