/*
 * Row showing the sunset time next to a sunset icon. The control is built once and reused on later
 * attaches. refresh formats the day's set time, and applyLayout applies the host text color and
 * alpha after each refresh and layout pass.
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

public class SunsetItem extends DetailItem {
	private LabelControl sunsetLabel;

	private void applyLayout () {
		sunsetLabel.setColor(host.getTextColor());
		sunsetLabel.setAlpha(host.getTextAlpha());
	}

	@Override
	public void createContent () {
		// A second attach reuses the existing control.
		if (sunsetLabel != null) return;
		float density = Engine.getInstance().getScreen().getDensity();
		TextField label = host.createLabel("[sunset]");
		TextureDisplayObject icon = ThreadSession.current().stage.create("sunset");
		sunsetLabel = new LabelControl(icon, label);
		sunsetLabel.setScale(density * 4);
		BoxLayout controlHost = (BoxLayout)sunsetLabel.getLayout();
		controlHost.setAlign(2);
	}

	@Override
	public void releaseContent () {

	}

	@Override
	public DisplayObject getDisplayObject () {
		return sunsetLabel;
	}

	@Override
	public void onLayout() {
		applyLayout();
	}

	@Override
	public void refresh () {
		long sunSet1 = this.host.getMomentModel().day.getSunRiseSetTime().getSetTime();
		String detail;
		// A set time of 0 is shown as the translated "Absent" in lower case, not as a formatted
		// time.
		if (sunSet1 != 0L) {
			detail = App.getInstance().getTimeFormatter().format(sunSet1, false, true);
		}
		else {
			detail = LocaleManager.translate("Absent").toLowerCase(Locale.getDefault());
		}

		this.sunsetLabel.getLabel().setText(detail);
		applyLayout();
	}
}
