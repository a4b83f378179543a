/*
 * Row showing when the weather was last updated, formatted in the time zone of the host's moment.
 * The label is created once, and its text and colors are set on refresh.
 */
package app.weather.details.rows;

import n.a.text.glyph.TextField;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.time.Timer;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.WeatherUtil;

public class UpdateTimeItem extends DetailItem {
	private TextField updateTimeText;
	/**
	 * This one-second timer is stopped on each refresh and on release.
	 */
	private Timer refreshTimer = new Timer(1000L);

	private void applyLayout() {
		updateTimeText.setColor(host.getTextColor());
		updateTimeText.setAlpha(host.getTextAlpha());
	}

	@Override
	public void createContent() {
		if (updateTimeText != null) return;
		updateTimeText = host.createLabel("[updateTime]");
	}

	@Override
	public void releaseContent() {
		refreshTimer.stop();
	}

	@Override
	public DisplayObject getDisplayObject () {
		return updateTimeText;
	}

	@Override
	public void onLayout() {
		applyLayout();
	}

	@Override
	public void refresh() {
		refreshTimer.stop();

		MomentModel momentModel = this.host.getMomentModel();

		// The moment's time zone is passed so the update time matches the location, not the
		// device.
		String rows = WeatherUtil.formatUpdateTime(momentModel.weather, momentModel.moment.getTimeZone());

		updateTimeText.setText(rows);
		applyLayout();
	}
}
