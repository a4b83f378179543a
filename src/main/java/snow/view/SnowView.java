/*
 * Keeps a SnowSheet child in step with the landscape's weather and light. The sheet is created the
 * first time the actor reaches the stage, and every other callback here relies on it existing.
 * updateSnow maps the precipitation to visibility, density, mode, wind and color. onBeforeValidate
 * sizes the sheet and centers its pivot, and effective visibility switches the sheet's clock.
 */
package snow.view;

import app.stage.LandscapeAwareActor;
import app.stage.LandscapeStage;
import app.core.time.StageChanges;

import engine.core.Log2;
import rs.lib.mp.event.DataEvent;

import rs.lib.mp.ErrorReporter;
import rs.lib.mp.color.VectorUtils;
import rs.lib.util.ObjectUtil;

import yo.lib.model.YoStyles;
import yo.lib.model.weather.model.part.Precipitation;

public class SnowView extends LandscapeAwareActor {
	private float[] windVector = VectorUtils.create();
	private SnowSheet sheet;
	
	public SnowView(LandscapeStage stage) {
		super(stage);
	}
	
	private float findSnowWindSpeed() {
		// An unknown (NaN) wind speed falls back to 5.
		float windSpeed = getStageModel().windSpeed;
		if (Float.isNaN(windSpeed)) {
			Log2.log("SnowView.findSnowWindSpeed(), wind speed is unknown.");
			windSpeed = 5;
		}
		return windSpeed;
	}
	
	private void updateColor() {
		// windVector is reused as scratch space for the "air_snow" color. The RGB values go
		// straight into the sheet's live color array, which is read at every draw, and alpha is
		// left as it is.
		getStageModel().fillColorForType(windVector, 0, "air_snow");
		float[] color2 = sheet.getColor2();
		color2[0] = windVector[0];
		color2[1] = windVector[1];
		color2[2] = windVector[2];
	}

	private void updateSnow() {
		Precipitation precipitation = getStageModel().getWeather().sky.precipitation;
		boolean visible = precipitation.isSnow() || precipitation.isHail();
		sheet.setVisible3(visible);
		// When there is no snow or hail, the other sheet settings keep their previous values.
		if (!visible) return;

		String intensity = precipitation.intensity;
		// Both a missing intensity and "unknown" fall back to "regular".
		if (intensity == null) {
			Log2.log("Snow intensity is missing");
			intensity = "regular";
		}
		if (ObjectUtil.areEqual(intensity, "unknown")) {
			intensity = "regular";
		}

		Float density = YoStyles.SNOW_DENSITIES.get(intensity);
		// An intensity missing from YoStyles.SNOW_DENSITIES is reported and replaced with the
		// "regular" density.
		if (density == null) {
			ErrorReporter.report(new IllegalStateException("Unexpected intensity, intensity=" + intensity));
			intensity = "regular";
			density = YoStyles.SNOW_DENSITIES.get(intensity);
		}
		
		// A NaN density becomes 0.5.
		if (Float.isNaN(density)) {
			Log2.log("SnowBox.update(), invalid intensity. intensity = \"" + intensity + "\"");
			density = 0.5f;
		}
		sheet.setDensity(density);
		
		sheet.setSnowType(precipitation.mode);
		
		float windStrength = findSnowWindSpeed();
		sheet.setWindStrength(windStrength);

		updateColor();
	}

	@Override
	protected void onLandscapeChanged(DataEvent e) {
		StageChanges delta = (StageChanges)e.data;
		// A full or weather change reapplies everything, color included. A light-only change
		// refreshes just the color.
		if (delta.all || delta.weather) {
			updateSnow();
		} else if (delta.light) {
			updateColor();
		}
	}
	
	@Override
	protected void onBeforeValidate() {
		sheet.setSize((int)getWidth(), (int)getHeight());
		sheet.setPivotX(getWidth() / 2);
		sheet.setPivotY(getHeight() / 2);
	}
	
	@Override
	protected void onDispose() {
		if (sheet != null) {
			if (!sheet.isDisposed()) sheet.dispose();
			sheet = null;
		}
		super.onDispose();
	}

	@Override
	protected void onEffectiveVisibleChanged(boolean effectiveVisible) {
		sheet.setTimeEnabled(effectiveVisible);
	}

	@Override
	protected void onOnStageChanged(boolean isOnStage) {
		if (!isOnStage) {
			// Leaving the stage only stops animation, which drops the sheet's buffers, and the
			// sheet itself is kept.
			if (sheet == null) {
				ErrorReporter.setValue("myIsDisposed", isDisposed());
				ErrorReporter.report(new NullPointerException("mySheet is null"));
			} else sheet.setAnimated(false);
			return;
		} else {
			if (sheet == null) {
				sheet = new SnowSheet(stage.getTextures().snowTexture.getTexture());
				// hidden until updateSnow() below applies the weather
				sheet.setVisible3(false);
				sheet.setAnimated(isOnStage());
				sheet.setTimeEnabled(effectiveVisible);
				addChild(sheet);
			}
			// Runs on every arrival on the stage, so a reused sheet also picks up the current
			// weather.
			updateSnow();
			// Animation is turned on only after updateSnow has set visibility and density.
			sheet.setAnimated(true);
		}
	}
}
