/*
 * Row showing the sunrise time next to a sunrise icon. The control is built once and reused across
 * attaches. refresh formats the host day's rise time, and applyLayout gives it the host text color
 * and alpha, also on each layout pass.
 */
package app.weather.details.rows;

import java.util.Locale;

import n.a.text.glyph.TextField;

import app.main.App;
import app.render.gl.Engine;
import app.render.gl.TextureDisplayObject;
import app.session.ThreadSession;
import rs.lib.gl.view.LabelControl;
import rs.lib.gl.view.layout.BoxLayout;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.locale.LocaleManager;

public class SunriseItem extends DetailItem {
	private LabelControl sunriseLabel;

	private void applyLayout () {
		sunriseLabel.setColor(host.getTextColor());
		sunriseLabel.setAlpha(host.getTextAlpha());
	}

	@Override
	public void createContent () {
		// Guard keeps a reattach from creating a second control.
		if (sunriseLabel != null) return;
		float density = Engine.getInstance().getScreen().getDensity();
		TextField label = host.createLabel("[sunrise]");
		TextureDisplayObject icon = ThreadSession.current().stage.create("sunrise");
		sunriseLabel = new LabelControl(icon, label);
		// The control is scaled by four times the screen density.
		sunriseLabel.setScale(density * 4);
		BoxLayout controlHost = (BoxLayout)sunriseLabel.getLayout();
		controlHost.setAlign(2);
	}

	@Override
	public void releaseContent () {

	}

	@Override
	public DisplayObject getDisplayObject () {
		return sunriseLabel;
	}

	@Override
	public void onLayout() {
		applyLayout();
	}

	@Override
	public void refresh () {
		long sunRise1 = this.host.getMomentModel().day.getSunRiseSetTime().getRiseTime();
		String detail;
		// A rise time of 0 is shown as the translated word "Absent", lower-cased in the default
		// locale, instead of a formatted time.
		if (sunRise1 != 0L) {
			detail = App.getInstance().getTimeFormatter().format(sunRise1, false, true);
		}
		else {
			detail = LocaleManager.translate("Absent").toLowerCase(Locale.getDefault());
		}

		this.sunriseLabel.getLabel().setText(detail);
		applyLayout();
	}
}
