/*
 * Draws the sun disc and its crown in the sky scene. Full, stage or size changes invalidate the
 * box. Validation shows the SunGraphic only when the model reports the sun visible, then places it
 * at the sun location and rescales it to the model's sun size. The crown is sized by sun
 * elevation, and both sprites are coloured from the sun sky colour and the mist at the sun's
 * height. The graphic is created on first stage entry, before any validation can use it.
 */
package celestial;

import app.sky.scene.ScenePart;
import app.sky.scene.SkyChildSprite;
import app.sky.scene.SkyScene;
import app.sky.model.SkyModel;
import app.sky.model.SkyModelDelta;
import app.sky.model.SkyOpacityGradient;

import engine.core.Log2;
import engine.core.color.ColorAlpha;
import kit.core.color.ColorUtil;
import rs.lib.mp.event.DataEvent;

import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Point;

public class SunBox extends SkyChildSprite {
	private ColorAlpha mistHit = new ColorAlpha();
	private SunGraphic sunGraphic;
	private Point sunPoint = new Point();
	
	public SunBox(ScenePart parent) {
		super(parent);
	}
	
	private void updateSun() {
		SkyModel skyModel = this.getModel();
		boolean isVisible = skyModel.isSunVisible();
		sunGraphic.setVisible3(isVisible);
		if (!isVisible) return;
		// getSunLocation fills sunPoint and may return null. In that case a warning is logged and
		// the fixed point (100, 10) is written into sunPoint so placement still proceeds.
		Point sunp = skyModel.getSunLocation(sunPoint);
		if (sunp == null) {
			Log2.warning("SunBox, skyModel.sunPoint not found", "skyModel.width=" + skyModel.getWidth()+ ", sunp=" + skyModel.momentModel.astro.sunMoonState.sunPosition);
			sunp = sunPoint;
			sunp.setX(100);
			sunp.setY(10);
		}
		sunGraphic.setX(sunp.getX());
		sunGraphic.setY(sunp.getY());
		// Scales so the sun sprite's width equals the model's sun size, applied only when the
		// change exceeds 0.01.
		float sunImageScale =  skyModel.getSunSize() / sunGraphic.getSunSprite().getScaledWidth();
		if (Math.abs(sunGraphic.getScaleX() - sunImageScale) > 0.01) {
			sunGraphic.setScaleX(sunImageScale);
			sunGraphic.setScaleY(sunImageScale);
		}
		updateCrown();
		updateSunFlare();
	}
	
	private void updateCrown() {
		double sunAltitude = this.getStageModel().getAstro().sunMoonState.sunPosition.elevation;
		DisplayObject crownSprite = sunGraphic.getCrownSprite();
		// The crown scale is the opacity gradient at the sun's elevation times 0.6, so a gradient
		// value of 1 gives 0.6.
		float f = (Float)SkyOpacityGradient.instance.evaluate((float)sunAltitude) * 0.6f;
		crownSprite.setScaleX(f);
		crownSprite.setScaleY(f);
	}
	
	private void updateSunFlare() {
		int color1 = getModel().getSunSkyColor();
		// The sun location is fetched again here into the same scratch point; its y selects the
		// mist sample.
		Point point = getModel().getSunLocation(sunPoint);
		if (point == null) {
			Log2.error("getModel().getSunLocation2() is null");
			return;
		}
		SkyModel skyModel = getModel();
		if (skyModel == null) {
			Log2.error("SunBox, getModel() is null");
			return;
		}
		if (getModel().getMistCover() == null) {
			Log2.error("SunBox, getModel().getMistCover() is null");
			return;
		}
		ColorAlpha mistHit = getModel().getMistCover().getAlphaColor(point.getY(), this.mistHit);
		
		int color2;
		// No mist, or mist with zero alpha, leaves color2 at 0. Otherwise the mist alpha goes
		// through getSkyBrightness to become the alpha of the mist colour.
		if (mistHit == null || mistHit.alpha == 0) {
			color2 = 0;
		}
		else {
			float brightness = SkyModel.getSkyBrightness(mistHit.alpha);
			color2 = ColorUtil.withAlpha(mistHit.color, brightness);
		}
		float[] colorTransform = getStage().getColorTransform();
		
		// One transform, built from the sun sky colour and the mist colour, is set on both the
		// disc and the crown.
		VectorUtils.apply(colorTransform, color1, color2);
		sunGraphic.getSunSprite().setColorTransform(colorTransform);
		sunGraphic.getCrownSprite().setColorTransform(colorTransform);
	}
	
	@Override
	protected void handleEvent(DataEvent event) {
		SkyModelDelta delta = (SkyModelDelta)event.data;
		// Unlike MoonBox, a size-only change also invalidates the sun.
		boolean hasChanges =  delta.allChanged || delta.stageDelta != null || delta.sizeChanged;
		if (!hasChanges) return;
		invalidate();
	}
	
	@Override
	protected void onValidate() {
		updateSun();
	}
	
	@Override
	protected void onOnStageChanged(boolean value) {
		if (!value) return;
		if (sunGraphic == null) {
			this.name = "SunBox";
			sunGraphic = new SunGraphic(((SkyScene) scenePart).getSkyAtlas());
			addChild(sunGraphic);
		}
		
		invalidate();
	}
}
