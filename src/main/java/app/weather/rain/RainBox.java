/*
 * Keeps a rain sheet and a looping rain sound in step with the stage's weather, light and
 * visibility. The sheet is created the first time the actor goes on stage, and the other handlers
 * use it without a null check, so they depend on onOnStageChanged(true) having run first.
 * updateEffectiveVisible is the central step: it reads the precipitation, shows or hides the
 * sheet, and pushes wind, density and sound intensity. It then sets alpha through
 * propagateOnStage. Landscape change events rerun these steps for weather changes, and rerun only
 * the alpha step for light changes.
 */
package app.weather.rain;

import app.render.sound.LoopEffect;
import app.stage.LandscapeAwareActor;
import app.stage.LandscapeStage;
import app.core.time.StageChanges;

import engine.core.Log2;
import rs.lib.mp.event.DataEvent;
import lib.core.math.Normalizer;
import app.render.sound.EffectSource;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.util.ObjectUtil;

import yo.lib.model.YoStyles;
import yo.lib.model.weather.model.part.Precipitation;

public class RainBox extends LandscapeAwareActor {
	/**
	 * Holds the rain sheet, or null before the first on-stage call and after dispose.
	 */
	private RainSheet sheet;
	private LoopEffect rainSound;
	private String intensity;

	public RainBox(LandscapeStage stage) {
		super(stage);
	}

	/**
	 * Nothing changes until a sound source exists, because the intensity is recorded only after
	 * that check.
	 */
	private void applyIntensity(String intensity) {
		EffectSource effectSource = this.getSoundSource();
		if (effectSource == null) {
			return;
		}

		// A repeated intensity is a no-op, so the volume and play state are not reset on every
		// weather event.
		if (ObjectUtil.equal(this.intensity, intensity)) {
			return;
		}
		this.intensity = intensity;
		// Null stops playback but keeps the LoopEffect, so a later intensity reuses it.
		if (intensity == null) {
			if (this.rainSound != null) {
				this.rainSound.setPlay(false);
			}
			return;
		}
		if (this.rainSound == null) {
			this.rainSound = new LoopEffect(effectSource, "yolib/rain_universal1.ogg");
			this.rainSound.channel = 10;
		}
		// Volume is 0.3 for "light", 0.6 for "regular" and 1.0 for any other value, then clamped
		// to [0, 1].
		float volume = 1.0F;
		if ("light".equals(intensity)) {
			volume = 0.3F;
		} else if ("regular".equals(intensity)) {
			volume = 0.6F;
		}
		this.rainSound.setVolume(0.0F);
		volume *= 1.0F;
		this.rainSound.setVolume(Math.min(1.0F, Math.max(0.0F, volume)));
		// The sound is audible only while the actor is effectively visible;
		// onEffectiveVisibleChanged keeps this in step later.
		this.rainSound.setEnabled(this.effectiveVisible);
		this.rainSound.setPlay(true);
	}

	/**
	 * Alpha is the brightness, normalized and mapped through RainCurve, times the style alpha. For
	 * example, a curve value of 0.9 and a style alpha of 0.5 give 0.45.
	 */
	private void propagateOnStage() {
		float value = this.getStageModel().light.getBrightness();
		float value2 = Normalizer.normalize(value);
		float alpha = (Float) RainCurve.DEFAULT.evaluate(value2);
		String intensity = this.getStageModel().getWeather().sky.precipitation.intensity;
		if (intensity == null) {
			Log2.info("RainBox, intensity = null, skipped");
			return;
		}
		YoStyles.RainStyle style = YoStyles.RAIN.get(intensity);
		// An unknown intensity falls back to the "regular" style instead of failing.
		if (style == null) {
			Log2.warn("Unexpected rain intensity:\"" + intensity + "\"");
			style = YoStyles.RAIN.get("regular");
		}
		this.sheet.setAlpha(alpha * style.alpha);
	}

	private void updateEffectiveVisible() {
		Precipitation precipitation = this.getStageModel().getWeather().sky.precipitation;
		boolean visible = precipitation.isRain();
		this.sheet.setVisible3(visible);
		if (!visible) {
			this.applyIntensity((String) null);
			return;
		}
		String intensity = precipitation.intensity;
		float windSpeed = this.getStageModel().windSpeed;
		// An unknown (NaN) wind speed falls back to 5, the same value the sheet is created with.
		if (Float.isNaN(windSpeed)) {
			Log2.info("RainBox.findRainAngle(), wind speed is unknown.");
			windSpeed = 5.0F;
		}
		this.sheet.setWindSpeed(windSpeed);
		YoStyles.RainStyle style = YoStyles.RAIN.get(intensity);
		// With no style for this intensity, the sheet keeps its previous density.
		if (style != null) {
			float density = style.density;
			this.sheet.setDensity(density);
		}
		this.applyIntensity(intensity);
		this.propagateOnStage();
	}

	@Override
	protected void onLandscapeChanged(DataEvent event) {
		StageChanges changes = (StageChanges)event.data;
		if (changes.all || changes.weather) {
			this.updateEffectiveVisible();
		}
		// Light changes matter only while rain is shown.
		if (!this.sheet.isVisible()) {
			return;
		}
		if (changes.light) {
			this.propagateOnStage();
		}
	}

	@Override
	protected void onBeforeValidate() {
		// The sheet is centred in the actor; RainSheet turns this size into its diagonal.
		this.sheet.setSize((int)this.getWidth(), (int)this.getHeight());
		this.sheet.setX(this.getWidth() / 2.0F);
		this.sheet.setY(this.getHeight() / 2.0F);
	}

	@Override
	protected void onDispose() {
		if (this.rainSound != null) {
			this.rainSound.dispose();
			this.rainSound = null;
		}
		// Clearing the field lets a later on-stage call build a new sheet.
		DisplayObject sheet = this.sheet;
		if (sheet != null) {
			if (!sheet.isDisposed()) {
				this.sheet.dispose();
			}
			this.sheet = null;
		}
		super.onDispose();
	}

	@Override
	protected void onEffectiveVisibleChanged(boolean isVisible) {
		this.sheet.setAnimated(isVisible);
		if (this.rainSound != null) {
			this.rainSound.setEnabled(isVisible);
		}
	}

	@Override
	protected void onOnStageChanged(boolean isOnStage) {
		if (!isOnStage) {
			RainSheet sheet = this.sheet;
			if (sheet != null) {
				sheet.setOnStage(false);
			}
		} else {
			if (this.sheet == null) {
				// The new sheet starts hidden with wind 5; updateEffectiveVisible then decides
				// whether it is shown.
				this.addChild(this.sheet = new RainSheet(this.stage.getTextures().rainTexture.getTexture()));
				this.sheet.setVisible3(false);
				this.sheet.setOnStage(this.isOnStage());
				this.sheet.setWindSpeed(5.0F);
				this.sheet.setAnimated(this.effectiveVisible);
			}
			this.updateEffectiveVisible();
			this.sheet.setOnStage(true);
		}
		
	}
	
}
