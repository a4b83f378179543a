/*
 * Shows the wind of the host's moment as a horizontal row of speed text, a compass arrow and
 * direction text. create builds the row once; refresh picks one of four cases (error, calm,
 * variable direction, steady direction), sets the texts and which pieces show, then updateLayout
 * reapplies the host's colour and alpha.
 */
package weather.inspector.parts;

import java.util.Locale;

import app.scene.indicator.CompassView;
import app.session.ThreadSession;
import app.weather.skyicon.ValueFormatter;

import engine.base.text.Sprite;
import n.a.text.glyph.TextField;
import engine.base.text.render.Renderer;
import engine.base.units.UnitText;
import base.core.units.UnitManager;

import rs.lib.gl.view.LayoutContainer;
import rs.lib.gl.view.layout.HorizontalLayout;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.locale.LocaleManager;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.Wind;

public class WindPart extends InfoItem {
	private TextField speedText;

	private TextField directionText;

	private CompassView arrowIcon;

	private LayoutContainer container;

	private void updateLayout() {
		int color = this.host.getColor();
		float alpha = this.host.getAlpha();
		// The arrow always gets this fixed colour while both texts take the host's; all three
		// share the host's alpha.
		this.arrowIcon.getArrow().setColor(16777215);
		this.arrowIcon.getArrow().setAlpha(alpha);
		this.speedText.setColor(color);
		this.speedText.setAlpha(alpha);
		this.directionText.setColor(color);
		this.directionText.setAlpha(alpha);
	}

	@Override
	public void create() {
		// The guard keeps create idempotent, so the three children are built only once.
		if (this.container != null) return;
		float g = Renderer.getInstance().getUiManager().getDpiScale();
		HorizontalLayout layoutAlgorithm = new HorizontalLayout();
		layoutAlgorithm.setGap(7.5F * g);
		layoutAlgorithm.setVerticalAlign(2);
		this.container = new LayoutContainer(layoutAlgorithm);
		this.speedText = new TextField(this.host.stage);
		this.speedText.align = 0;
		this.container.addChild(this.speedText);
		Sprite arrow = ThreadSession.current().stage.createSprite("arrow1");
		arrow.setCachedFrame(1);
		this.arrowIcon = new CompassView(arrow);
		// Initial heading until a refresh with a steady direction sets the real one.
		this.arrowIcon.setHeading(0.5235988F);
		this.container.addChild(this.arrowIcon);
		this.directionText = new TextField(this.host.stage);
		this.directionText.align = 0;
		this.container.addChild(this.directionText);
	}

	@Override
	public void dispose() {
	}

	@Override
	public DisplayObject getView() {
		return this.container;
	}

	@Override
	public void relayout() {
		this.updateLayout();
	}

	@Override
	public void refresh() {
		ValueFormatter valueFormatter = ThreadSession.current().loader;
		String speedPrefix = LocaleManager.translate("Wind");
		String speedText = "";
		MomentWeather w = this.host.getMoment().weather;
		Wind wind = w.wind;
		float mainSpeed = wind.speed.getValue();
		boolean visible = w.have;
		boolean arrowVisible = false;
		String notProvidedError = null;
		if (visible) {
			notProvidedError = wind.error;
			// An error the formatter counts as not provided hides the whole row; any other error
			// is shown as formatted text with the Wind prefix, without an arrow.
			if (notProvidedError != null) {
				if (valueFormatter.isNotProvided(notProvidedError)) {
					visible = false;
				} else {
					speedText = valueFormatter.formatValue(speedPrefix,
							notProvidedError);
				}
				arrowVisible = false;
			} else {
				arrowVisible = visible;
			}
		}
		this.container.setVisible(visible);
		if (visible) {
			boolean showDirection;
			if (notProvidedError == null) {
				// Calm wind shows the prefix, two spaces and the translated "Calm", with no
				// direction text or arrow.
				if (wind.speed.calm) {
					speedText = speedPrefix + ":  " + LocaleManager.translate("Calm");
					this.directionText.setVisible(false);
					showDirection = false;
				} else {
					String speed = UnitManager.getInstance().format("wind_speed",
							Math.abs(mainSpeed), false);
					float gustsSpeed = wind.gustsSpeed.getValue();
					// Gusts are appended as a range only when present and more than 0.01 from the
					// main speed in magnitude: speed 5 with gusts 8 gives the formatted 5, a
					// hyphen and the formatted 8, while gusts 5.005 add nothing.
					if (!Float.isNaN(gustsSpeed)
							&& Math.abs(Math.abs(mainSpeed) - Math
									.abs(gustsSpeed)) > 0.01D) {
						speed = speed
								+ "-"
								+ UnitManager.getInstance().format("wind_speed", Math.abs(gustsSpeed),
										false);
					}
					String units = UnitManager.getInstance().getUnitSystem().getUnit("wind_speed");
					String dirPrefix = speedPrefix + "  " + speed + " "
							+ UnitText.formatUnit(units);
					this.directionText.setVisible(false);
					// A variable direction keeps the full prefix and appends the lowercased
					// translated "Variable"; a steady direction drops the prefix and lets the
					// direction text and arrow carry the rest.
					if (wind.direction.variable) {
						showDirection = false;
						speedText = dirPrefix
								+ " "
								+ LocaleManager.translate("Variable").toLowerCase(
										Locale.getDefault());
					} else {
						this.directionText.setVisible(true);
						showDirection = arrowVisible;
						float dironSpeed = wind.direction.getValue();
						if (arrowVisible) {
							// Degrees become radians, e.g. 90 gives about 1.5708.
							this.arrowIcon
									.setHeading((float) (3.1415926535897931D
											* dironSpeed / 180.0D));
						}
						speedText = speed + " " + UnitText.formatUnit(units);
						this.directionText.setText(WeatherUtil
								.formatWindDirection(dironSpeed, true, false));
					}
				}
			} else {
				showDirection = arrowVisible;
			}
			this.speedText.setText(speedText);
			// The container relayouts because text widths and child visibility may have changed.
			this.container.requestUpdate();
			this.arrowIcon.setVisible(showDirection);
			this.updateLayout();
		}
	}
}
