/*
 * Shows the moon phase as a percentage label followed by a compass arrow, both in one horizontal
 * group. createContent builds the group once. refresh sets the text from the phase fraction and
 * turns the arrow to one of two fixed angles, depending on whether the moon is growing.
 */
package app.weather.details.rows;

import app.session.ThreadSession;
import app.scene.indicator.CompassView;

import base.core.display.AtlasDisplayObject;
import n.a.text.glyph.TextField;

import rs.lib.gl.view.LayoutContainer;
import rs.lib.gl.view.layout.HorizontalLayout;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.locale.LocaleManager;

public class MoonPhaseRow extends DetailItem {
	/**
	 * Arrow headings in degrees, shared by every instance; refresh converts them to radians.
	 */
	public static float growingMoonAngle = -155;
	public static float waningMoonAngle = -25;
	private CompassView arrow;
	private TextField moonPhaseText;
	private LayoutContainer moonPhaseGroup;

	private void applyColors() {
		moonPhaseGroup.setColor(host.getLabelColor());
		moonPhaseGroup.setAlpha(host.getLabelAlpha());
	}

	@Override
	public void createContent() {
		if (moonPhaseGroup != null) {
			return;
		}
		
		HorizontalLayout params = new HorizontalLayout();
		params.setAlign(2);
		moonPhaseGroup = new LayoutContainer(params);
		moonPhaseGroup.name = "moonPhase";
		moonPhaseText = host.createLabel("[moonPhase]");
		moonPhaseGroup.addChild(moonPhaseText);

		AtlasDisplayObject atlasView = ThreadSession.current().stage.createSprite("arrow1");
		atlasView.setCachedFrame(1);
		arrow = new CompassView(atlasView);
		moonPhaseGroup.addChild(arrow);
	}

	@Override
	public DisplayObject getDisplayObject() {
		return moonPhaseGroup;
	}

	@Override
	public void onLayout() {
		applyColors();
	}

	@Override
	public void refresh() {
		String s = LocaleManager.translate("Moon Phase");
		// The phase fraction is scaled to a whole percent, e.g. 0.437 becomes 44%.
		s += " " + Math.round(host.getMomentModel().astro.sunMoonState.moonPhase * 100.0) + "%";
		moonPhaseText.setText(s);
		arrow.setHeading((float) ((host.getMomentModel().day.isMoonGrowing() ? growingMoonAngle : waningMoonAngle) * Math.PI / 180));

		// The text width may have changed, so the group lays itself out again.
		moonPhaseGroup.requestUpdate();
		applyColors();
	}

	@Override
	public void releaseContent() {
	}
}
