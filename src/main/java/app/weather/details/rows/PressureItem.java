/*
 * Row with a pressure label and a trend arrow. createContent builds both once. refresh formats the
 * value, picks the arrow heading and tint from the trend, then applyLayout pushes colors and
 * alpha; onLayout re-applies them.
 */
package app.weather.details.rows;

import engine.core.Log2;
import app.render.gl.TextureDisplayObject;
import app.render.gl.Engine;
import n.a.text.glyph.TextField;

import rs.lib.gl.view.layout.BoxLayout;

import app.session.ThreadSession;
import app.scene.indicator.CompassView;
import rs.lib.gl.view.LayoutContainer;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.locale.LocaleManager;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.Pressure;

public class PressureItem extends DetailItem {
	private LayoutContainer container;
	private TextField pressureText;
	private CompassView arrow;
	/**
	 * Both thresholds are shared by trendAngle and refresh, so the angle step and the red tint
	 * switch on at the same trend size.
	 */
	public static float trendLowThreshold = 0.23333333f;
	public static float trendHighThreshold = 0.6666667f;
	public static float  moderateAngle = 25;
	public static float strongAngle = 70;
	private int textColor = 0xffffff;
	private float scale = 1;

	/**
	 * Maps a trend to degrees, where -90 means level: magnitude above high gives 70, above low
	 * gives 25, else 0, with rising trends turned the other way. Example: 0.5 gives -25-90 = -115;
	 * -0.8 gives 70-90 = -20; 0.1 gives -90.
	 */
	public static float trendAngle (float trendHeading) {
		if (Float.isNaN(trendHeading)) {
			Log2.error("PressureArrow, trend is Float.NaN, trend=" + trendHeading);
			return Float.NaN;
		}
		float absTrendHeading = Math.abs(trendHeading);
		float angle;
		if (absTrendHeading > trendHighThreshold) {
			angle = strongAngle;
		}
		else if (absTrendHeading > trendLowThreshold) {
			angle = moderateAngle;
		}
		else {
			angle = 0;
		}

		float sign = trendHeading > 0 ? -1 : 1;
		return sign * angle - 90;
	}

	private void applyLayout () {
		this.pressureText.setColor(host.getTextColor());
		this.pressureText.setAlpha(this.host.getTextAlpha());
		// The arrow uses textColor and scale set by refresh, while the label always takes the host
		// color.
		this.arrow.getImage().setColor(textColor);
		this.arrow.getImage().setAlpha(scale * host.getTextAlpha());
	}

	@Override
	public void createContent () {
		// Guard keeps a reattach from building a second container.
		if (container != null) return;
		float density = Engine.getInstance().getScreen().getDensity();

		BoxLayout layout = new BoxLayout();
		layout.setAlign(2);

		container = new LayoutContainer(layout);
		container.name = "pressure";

		TextureDisplayObject frame = ThreadSession.current().stage.create("arrow1");
		frame.setCachedFrame(1);

		pressureText = host.createLabel("[pressure]");
		container.addChild(pressureText);

		arrow = new CompassView(frame);
		// The same negative offset is used for both pivot axes.
		float y = density * -2.5f;
		arrow.setPivotX(y);
		arrow.setPivotY(y);
		container.addChild(arrow);
	}

	@Override
	public void releaseContent () {

	}

	@Override
	public DisplayObject getDisplayObject () {
		return this.container;
	}

	@Override
	public void onLayout() {
		applyLayout();
	}

	@Override
	public void refresh () {
		MomentWeather weather = this.host.getMomentModel().weather;
		Pressure p = weather.pressure;
		String rows = LocaleManager.translate("Pressure") + " ";
		textColor = host.getTextColor();
		scale = host.getTextAlpha();
		boolean trendVisible;
		// Without valid data the label ends in "?" and the arrow is hidden.
		if (p.error == null && weather.have) {
			rows += WeatherUtil.formatPressureValue(weather);

			// Valid data resets the arrow to full host alpha; a strong trend then drops it to 0.7
			// of that and tints it red.
			scale = 1;

			float heading = p.trend;

			if (Float.isNaN(heading)) {
				trendVisible = false;
			}
			else {
				trendVisible = true;
				if (Math.abs(heading) > trendHighThreshold) {
					textColor = 0xfc5052;
					scale = 0.7f;
				}
				// trendAngle returns degrees, but setHeading is given radians.
				arrow.setHeading((float)(trendAngle((float)heading) * Math.PI / 180));
			}
		}
		else {
			rows += "?";
			trendVisible = false;
		}

		pressureText.setText(rows);
		arrow.setVisible(trendVisible);
		applyLayout();
		container.invalidate();
	}
}
