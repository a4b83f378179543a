/*
 * Draws the overcast cloud sheet of the sky scene through one CloudSheetRenderer child, showing it
 * only while the weather's overcast transition phase is non-zero. Model events and stage entry
 * call updateEffectiveVisible, which reads the phase, sets the layer's visibility and invalidates
 * the view. The following onValidate tints the layer from the sky, sun and light colors, sets its
 * two layer speeds from wind speed and fades both layers by the phase. The top of the cover
 * gradient follows the fog color and fog factor, and is rewritten only when these change.
 */
package app.weather.cloud;

import java.util.ArrayList;

import app.core.time.StageChanges;
import app.sky.scene.SkyChildSprite;
import app.sky.scene.SkyScene;
import app.sky.model.SkyModel;
import app.sky.model.SkyModelDelta;
import kit.core.color.HslUtil;
import kit.core.color.ColorUtil;
import kit.core.color.HslColor;
import engine.core.color.gradient.ColorStop;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.Debug;
import rs.lib.util.ObjectUtil;
import yo.lib.model.weather.model.part.WeatherSky;

public class OvercastCloudView extends SkyChildSprite {
	private int colorFrom;
	private int colorTo;
	private CloudSheetRenderer cloudLayer;
	/**
	 * Last overcast transition phase read in updateEffectiveVisible; onValidate clamps it to 0..1
	 * and uses it as the alpha of both layers.
	 */
	private float myOvercastPhase = 1;
	private HslColor colorBlend = new HslColor();
	/**
	 * Fog intensity and color last written into the top gradient stops, kept so onValidate
	 * rewrites the stops and forces a redraw only when they change.
	 */
	private float spotIntensity;
	private int spotColor;

	public OvercastCloudView(SkyScene scene) {
		super(scene);
		cloudLayer = new CloudSheetRenderer();
		cloudLayer.resetDataColor(this.colorFrom);
		cloudLayer.resetDataColorComponent(this.colorTo);
		// The default cover is replaced at the end of the constructor by the scene's own cloud
		// cover gradient; the layer starts hidden and still until the visibility and stage
		// callbacks turn it on.
		cloudLayer.setCoverGradient(cloudLayer.createDefaultCover());
		cloudLayer.setVisible(false);
		cloudLayer.setAnimated(false);
		addChild(cloudLayer);
		cloudLayer.setCoverGradient(((SkyScene) scenePart).getCloudCover());
	}

	/**
	 * Sets layer 0 to 1.5 times the two inputs and layer 1 to a larger speed in the opposite
	 * direction. Example: inputs 4 and 2 give layer 0 (6, 3); with "mostlyCloudy" layer 1 is (-18,
	 * -10.5), otherwise (-36, -6).
	 */
	private void placeClouds(float width, float height) {
		float speedX = width * 1.5f;
		float speedY = height * 1.5f;
		cloudLayer.setLayerSpeed(0, speedX, speedY);
		float l;
		float speedKoef;
		if (ObjectUtil.equal(getStageModel().model.weather.sky.clouds.getValue(), "mostlyCloudy")) {
			speedKoef = 3.5f;
			l = speedX * 3;
		} else {
			speedKoef = 2;
			l = speedX * 6;
		}

		cloudLayer.setLayerSpeed(1, -l, -(speedY * speedKoef));
	}

	private void updateEffectiveVisible() {
		myOvercastPhase = getStageModel().model.weather.sky.getOvercastTransitionPhase();
		// Any non-zero phase counts as visible, but the layer is shown only when this view is
		// visible too; invalidating lets onValidate recolor the layer for the new weather or
		// light.
		boolean wasVisible = myOvercastPhase != 0;
		cloudLayer.setVisible(isVisible() ? wasVisible : false);
		if (wasVisible) {
			invalidate();
		}
	}

	@Override
	protected void handleEvent(DataEvent event) {
		if (!isOnStage()) return;
		SkyModelDelta delta = (SkyModelDelta) event.data;
		StageChanges changes = delta.stageDelta;
		if (changes == null) return;
		// Only full, weather or light changes can alter the overcast phase or the colors, so other
		// deltas are skipped.
		if (changes.all || changes.weather || changes.light) {
			updateEffectiveVisible();
		}

	}

	@Override
	protected void onEffectiveVisibleChanged(boolean effectiveVisible) {
		cloudLayer.setAnimated(effectiveVisible);
	}

	@Override
	protected void onOnStageChanged(boolean onStage) {
		if (!onStage) return;
		// The layer draws into the scene texture, which is fetched once the view is on stage.
		cloudLayer.setContainer(((SkyScene) scenePart).getTexture());
		updateEffectiveVisible();
	}

	@Override
	protected void onValidate() {
		// Colors and speeds are recomputed only for a shown layer; updateEffectiveVisible
		// invalidates again when it becomes visible.
		if (!cloudLayer.isVisible()) return;
		SkyModel sky = scenePart.getModel();
		int skyColor = sky.getSkyColor();
		int sunColor = sky.getSunColor();
		this.colorFrom = skyColor;
		this.colorTo = sunColor;
		WeatherSky weatherSky = getStageModel().model.weather.sky;
		boolean debug = Debug.enabled;
		cloudLayer.setSize((int) getWidth(), (int) getHeight());
		float windSpeed = getStageModel().windSpeed;
		// NaN wind falls back to zero so the layer speeds stay finite.
		if (Float.isNaN(windSpeed)) {
			windSpeed = 0;
		}
		;
		// The second placeClouds input is a random part of half the wind speed; e.g. wind 4 and a
		// random 0.25 give 0.5.
		double rand1 = 0.5f * windSpeed;
		double rand2 = Math.random();
		placeClouds(windSpeed, (float) (rand1 * rand2));
		int mclsColor = getStageModel().light.getLightColor();
		float sunFactor = sky.getSunSize();
		// With a sun present, the light color's HSL lightness is raised to at least the sun size
		// before tinting; a lighter light is left as is.
		if ((double) sunFactor != 0) {
			HslUtil.toHsl(mclsColor, colorBlend);
			if (colorBlend.getLightness() < sunFactor) {
				colorBlend.setLightness(sunFactor);
			}
			;
			mclsColor = HslUtil.toRgb(colorBlend);
		}
		;

		int color1 = ColorUtil.multiply(colorFrom, mclsColor);
		int color2 = ColorUtil.multiply(colorTo, mclsColor);
		// Phase 0.5, for example, gives front alpha 0.45 and background alpha 0.5.
		float overcastAlpha = Math.min(1, Math.max(0, myOvercastPhase));
		float kPart = overcastAlpha;
		float firstLayerAlpha = 0.9f * kPart;
		cloudLayer.setDataColorComponent(color1, firstLayerAlpha);
		float secondLayerAlpha = 1 * kPart;
		cloudLayer.setBackgroundComponent(color2, secondLayerAlpha);
		ArrayList<ColorStop> gradient = cloudLayer.getCoverGradient();
		int cloudsSpotColor = getStageModel().fog.fogColor;
		float cloudsSpotIntensity = getStageModel().fog.getFogFactor(500.0f);
		//used to check if there are difference in color or intensity of cloud light top spot.
		//if there is, reset the spot.
		boolean topSpotChanged = Math.abs(this.spotIntensity - cloudsSpotIntensity) > 0.01f || this.spotColor != cloudsSpotColor;
		// The 0.01 tolerance keeps small fog factor jitter from forcing redraws.
		if (topSpotChanged) {
			this.spotIntensity = cloudsSpotIntensity;
			this.spotColor = cloudsSpotColor;
			// Stops 0 and 1 are rewritten in place, so the cover gradient must hold at least two;
			// the top stop sits at the fog factor with 80% opacity, the next is opaque at position
			// 1.
			ColorStop top = gradient.get(0);
			top.color = cloudsSpotColor;
			top.alpha = 255 * 0.8f;
			top.position = cloudsSpotIntensity;

			ColorStop middle = gradient.get(1);
			middle.color = cloudsSpotColor;
			middle.alpha = 255;
			middle.position = 1;
			cloudLayer.forceRedraw();
		}
		;
	}
}
