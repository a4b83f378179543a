/*
 * Draws a water surface whose color, transparency, waves and sun or moon glint follow the weather,
 * light and sky position. doAttach builds a WaveLayer, calls createSprite, adds the layer to the
 * container and subscribes to sky changes. updateAll then runs initSprites, places the glint
 * sheet, and recolors the waves, body gradient and alpha from temperature and wind. Stage updates
 * for weather or light, and sky deltas that move the sun, also rerun updateAll. minValue and
 * maxValue set the value range used for fog, tint and alpha.
 */
package yo.lib.gl.stage.landscape.parts;

import kit.core.color.ColorUtil;
import engine.core.Gradient;
import rs.lib.mp.event.DataEvent;
import app.render.gl.ColorQuad;
import app.render.gl.DisplayUtil;
import app.render.gl.Engine;
import app.render.gl.Texture;

import p.c.h.c.wave.AltColorRamp;
import p.c.h.c.wave.WaveLayer;
import p.c.h.c.wave.WaveSheet;
import app.sky.model.SkyModel;
import app.sky.model.SkyModelDelta;
import app.core.time.StageChanges;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.color.VectorUtils;
import rs.lib.util.MathUtil;
import rs.lib.util.ObjectUtil;

import yo.lib.gl.stage.landscape.LandscapePart;

public class WaterPart extends LandscapePart {
	private EventListener sunMoonListener = (EventListener<Event>)(event) -> {
		SkyModelDelta delta = (SkyModelDelta)((DataEvent)event).data;
		// Only full sky changes or sun changes trigger a full update.
		boolean isPositionUpdate = delta.allChanged || delta.sunChanged;
		if (!isPositionUpdate) {
			return;
		}

		this.updateAll();
	};

	protected boolean enabled = true;
	protected WaveLayer waterSprite;
	/**
	 * When not NaN, replaces the mid-range value used for the alpha color lookup.
	 */
	private float fixedValue = Float.NaN;
	private float minValue = 0.0F;
	private float maxValue = 0.0F;
	private Point tmpPoint = new Point();
	/**
	 * Maps the absolute wind speed to the base water color; setColorScale can replace it.
	 */
	private Gradient colorScale = new AltColorRamp();

	public WaterPart(String name, String layerId) {
		super(name, layerId);
	}

	private void updateAll() {
		this.initSprites();
		this.updateSprite();
		this.updateTemperature();
	}

	private void updateTemperature() {
		float t = this.stageModel.getWeather().temperature.getValue();
		float v = this.stageModel.getSignedWindSpeed();
		// Midpoint of the range: min 100 and max 300 give 200.
		float wl = this.getCurrentValue();
		this.updateWaves(wl, t);
		this.updateColors(t, v);
		this.updateAlpha(wl, t, v);
	}

	private void updateSprite() {
		WaveSheet sprite = this.waterSprite.getMoonSheet();
		if (sprite == null) {
			return;
		}

		boolean isSpriteVisible = true;
		SkyModel sky = this.getView().getSkyModel();
		if (sky == null) {
			return;
		}

		// With the sun above the horizon the glint follows the sun; otherwise it follows the moon.
		if (this.stageModel.getAstro().sunMoonState.sunPosition.elevation > 0.0) {
			sky.getScaledSunLocation(this.tmpPoint);
		} else {
			sky.getScaledMoonLocation(this.tmpPoint);
		}

		DisplayObject matrix = this.getView().skyPart.getScene();
		matrix.localToGlobal(this.tmpPoint, this.tmpPoint);
		// The radius is half the sun brightness scaled into the sky scene; zero visibility of that
		// disc hides the glint.
		float r = matrix.transformDeltaX(sky.getSunBrightness() / 2.0F);
		float a = this.getView().getVisibleFraction(this.tmpPoint.getX(), this.tmpPoint.getY(), r);
		if (a == 0.0F) {
			sprite.setVisible3(false);
			return;
		}

		DisplayObject sunMC = this.waterSprite;
		// The point is converted into the water layer's local space; only its x is used.
		sunMC.globalToLocal(this.tmpPoint, this.tmpPoint);
		float x = this.tmpPoint.getX();
		// The glint hides at -2 or below, and under mostlyCloudy or overcast skies.
		if (this.stageModel.getWeather().temperature.getValue() <= -2.0F) {
			isSpriteVisible = false;
		}

		String clouds = this.stageModel.getWeather().sky.clouds.getValue();
		if (ObjectUtil.equal(clouds, "mostlyCloudy") || ObjectUtil.equal(clouds, "overcast")) {
			isSpriteVisible = false;
		}

		sprite.setVisible3(isSpriteVisible);
		if (!isSpriteVisible) {
			return;
		}

		sprite.setX(x);
		this.configureSprite(sprite);
		VectorUtils.setColor(sprite.matrix4, 16777215, 0);
		sprite.updateColor();
	}

	private void updateColors(float temperature, float windSpeed) {
		float colorFraction = 0.0F;
		if (!Float.isNaN(temperature) && temperature < -2.0F) {
			float minFreezing = -10.0F;
			float maxFreezing = -2.0F;
			// Example: -6 clamps to -6, so (-6 + 10) / 8 = 0.5 and colorFraction is 0.5; at -10 or
			// colder colorFraction is 1.
			float freezingFraction = (Math.max(minFreezing, Math.min(maxFreezing, temperature)) - minFreezing) / (maxFreezing - minFreezing);
			colorFraction = 1.0F - freezingFraction;
		}

		int colorFromWind = (Integer)this.colorScale.interpolate(Math.abs(windSpeed));
		int color = colorFromWind;
		if (colorFraction != 0.0F) {
			color = ColorUtil.mix(colorFromWind, colorFraction, 16777215);
		}

		// The color is multiplied by the light color, and lightning then mixes both it and the fog
		// tint.
		color = ColorUtil.multiply(color, this.stageModel.light.getLightColor());
		int tint = this.stageModel.fog.fogColor;
		if (this.stageModel.thunder.isThundering()) {
			float lightningFraction = this.stageModel.thunder.getIntensity();
			color = ColorUtil.mix(color, lightningFraction, 16777215);
			tint = ColorUtil.mix(tint, lightningFraction, 16777215);
		}

		// The top color uses the fog factor at minValue and the bottom color the factor at
		// maxValue; vertices 0 and 1 get the bottom color, and 2 and 3 the top.
		int topColor = ColorUtil.mix(color, this.stageModel.fog.getFogFactor(this.minValue), tint);
		int bottomColor = ColorUtil.mix(color, this.stageModel.fog.getFogFactor(this.maxValue), tint);
		ColorQuad bounds = this.waterSprite.getBody();
		bounds.setVertexColor(0, bottomColor);
		bounds.setVertexColor(1, bottomColor);
		bounds.setVertexColor(2, topColor);
		bounds.setVertexColor(3, topColor);
	}

	private void updateWaves(float wl, float t) {
		if (this.waterSprite.getMainSheet() == null) {
			return;
		}

		String clouds = this.stageModel.getWeather().sky.clouds.getValue();
		String seasonId = ObjectUtil.equal(clouds, "overcast") ? "ground" : "snow";
		this.stageModel.fillColorForType(this.waterSprite.getMainSheet().matrix4, wl, seasonId);
		boolean isSpriteVisible = true;
		// Waves hide below 2 degrees, while a NaN temperature leaves them visible.
		if (!Float.isNaN(t) && t < 2.0F) {
			isSpriteVisible = false;
		}

		this.waterSprite.getMainSheet().setVisible3(isSpriteVisible);
		if (!isSpriteVisible) {
			return;
		}

		this.waterSprite.getMainSheet().updateColor();
	}

	protected float getCurrentValue() {
		return this.minValue + (this.maxValue - this.minValue) / 2.0F;
	}

	protected boolean isFreezing() {
		float t = this.stageModel.getWeather().temperature.getValue();
		// A NaN temperature counts as not freezing.
		return !Float.isNaN(t) && t < -2.0F;
	}

	@Override
	protected void doPlay(boolean play) {
		this.waterSprite.setPlay(play);
	}

	@Override
	protected void doDispose() {
	}

	@Override
	protected void doInit() {
	}

	protected void createSprite() {
		throw null;
	}

	protected void initSprites() {
		throw null;
	}

	protected void configureSprite(WaveSheet sprite) {
		throw null;
	}

	public void setFixedValue(float value) {
		this.fixedValue = value;
	}

	/**
	 * Creates the sprite, adds it to the container, then subscribes to sky changes;
	 * doDetach undoes these steps in reverse.
	 */
	@Override
	protected void doAttach() {
		this.waterSprite = new WaveLayer();
		this.waterSprite.name = "water_mc";
		this.createSprite();
		this.getContainer().addChild(this.waterSprite);
		// Colors and the glint are set up before play state and the sky subscription.
		this.updateAll();
		this.waterSprite.setPlay(this.isPlay());
		SkyModel sky = this.getView().getSkyModel();
		if (sky != null) {
			sky.dispatcher.add(this.sunMoonListener);
		}

	}

	@Override
	protected void doDetach() {
		this.getContainer().removeChild(this.waterSprite);
		this.waterSprite.dispose();
		this.waterSprite = null;
		SkyModel sky = this.getView().getSkyModel();
		// With no sky model, no listener was added, so none is removed.
		if (sky != null) {
			sky.dispatcher.remove(this.sunMoonListener);
		}

	}

	@Override
	protected void onUpdate(StageChanges changes) {
		if (changes.all || changes.weather || changes.light) {
			this.updateAll();
		}

	}

	private void updateAlpha(float wl, float t, float windSpeed) {
		float a = 1.0F;
		float wl_alpha_fraction = this.fixedValue;
		if (!Float.isNaN(wl_alpha_fraction)) {
			wl = wl_alpha_fraction;
		}

		float morningAlphaFraction;
		if (!Float.isNaN(t) && t < -2.0F) {
			morningAlphaFraction = MathUtil.map(t, -10.0F, -2.0F, 0.2F, 0.2F);
		} else {
			// Above freezing, alpha falls as the absolute wind rises from 4 to 10.
			float windAlphaFraction = MathUtil.map(Math.abs(windSpeed), 4.0F, 10.0F, 1.0F, 0.0F);
			morningAlphaFraction = windAlphaFraction;
		}

		a *= morningAlphaFraction;
		float[] tc = VectorUtils.create();
		// The color comes from the chosen value, is scaled by the alpha, and is pushed down the
		// body's display tree.
		this.stageModel.fillColor(tc, wl);
		VectorUtils.multiplyAlpha(tc, a);
		DisplayUtil.propagateMatrix(this.waterSprite.getBody(), tc);
	}

	public WaveSheet createReflection(WaveSheet sprite) {
		Texture texture = this.getYostage().getTextures().waveTexture.getTexture();
		WaveSheet waveSheet = new WaveSheet(texture);
		waveSheet.name = "moonWaves_mc";
		// The copy takes the source sheet's scale, phase, height, eye distance, depths and
		// density, but its texture is the shared wave texture.
		waveSheet.setScaleFactor(sprite.getScaleFactor());
		waveSheet.phase = sprite.phase;
		waveSheet.phaseSpeed = sprite.phaseSpeed;
		waveSheet.setHeight(sprite.getHeight());
		waveSheet.setEyeDistance(sprite.getEyeDistance());
		waveSheet.setMinDepth(sprite.getMinDepth());
		waveSheet.setMaxDepth(sprite.getMaxDepth());
		waveSheet.setDensity(sprite.getDensity());
		return waveSheet;
	}

	@Override
	protected boolean isPathMatch(String token) {
		// This token toggles the water's visibility and reports the path as handled.
		if (ObjectUtil.equal(token, "waterSwitchVisible")) {
			this.waterSprite.setVisible3(!this.waterSprite.isVisible());
			return true;
		} else {
			return false;
		}
	}

	public void setColorScale(Gradient colorScale) {
		this.colorScale = colorScale;
	}

	public void setValueRange(float minValue, float maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}
}
