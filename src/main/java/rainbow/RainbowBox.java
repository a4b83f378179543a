/*
 * Decides whether a rainbow arc appears and fades it in and out. Whether precipitation is expected
 * is recomputed on stage entry and on full or weather changes. Validation combines that with sun
 * visibility, stage readiness, a temperature of 5 to 25, and a dice roll seeded per location and
 * per hour (under 0.1 wins). The ArcShadowEffect is created the first time a rainbow is wanted. A
 * ticker listener then moves fadeProgress toward 1 or 0 and unregisters itself when it gets there,
 * and isListening keeps that listener added at most once.
 */
package rainbow;

import java.util.List;
import java.util.Random;

import app.sky.scene.ScenePart;
import app.sky.scene.SkyChildSprite;
import app.sky.model.SkyModel;
import app.sky.model.SkyModelDelta;

import rs.lib.mp.event.DataEvent;
import app.render.gl.Texture;

import rs.lib.gl.effect.ArcShadowEffect;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.astro.SunRiseSetTime;
import rs.lib.time.Moment;
import rs.lib.util.MathUtil;

import yo.lib.model.location.LocationUtil;
import yo.lib.model.location.weather.CurrentWeather;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.LocationWeather;
import yo.lib.model.location.weather.WeatherInterval;
import yo.lib.model.weather.model.MomentWeather;

public class RainbowBox extends SkyChildSprite {
	private ArcShadowEffect rainbow;
	private float rotationOffset = 0;
	private float rainbowScale = 1;
	private long lastUpdateTime = 0;
	boolean hasPrecipitationSoon = false;
	private boolean wantsRainbow = false;
	private float fadeProgress = 0;
	private boolean isListening = false;
	/**
	 * Each tick moves fadeProgress by the ticker delta × 0.001 toward the wanted end. Reaching 0
	 * hides the effect, and reaching either end removes the listener.
	 */
	private EventListener<Event> timeListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			long delta = getStageModel().ticker.delta;
			boolean isComplete = false;
			if (wantsRainbow) {
				fadeProgress += delta * 0.001f;
				if (fadeProgress > 1) {
					fadeProgress = 1;
					isComplete = true;
				}
			}
			else {
				fadeProgress -= delta * 0.001f;
				if (fadeProgress < 0) {
					fadeProgress = 0;
					rainbow.setVisible3(false);
					isComplete = true;
				}
			}
			updateRainbowAlpha();
			if (isComplete) {
				isListening = false;
				getStageModel().ticker.onTick.remove(this);
			}
			
		}
	};
	private Random random = new Random();
	
	public RainbowBox(ScenePart parent) {
		super(parent);
	}
	
	/**
	 * Does nothing when the wish is unchanged. The effect is shown at once when wanted so the
	 * fade-in is visible; hiding waits for the fade-out to finish in the listener.
	 */
	private void setWantsRainbow(boolean value) {
		if (wantsRainbow == value) return;
		wantsRainbow = value;
		
		if (value) rainbow.setVisible3(true);
		
		if (isListening) return;
		isListening = true;
		getStageModel().ticker.onTick.add(timeListener);
		updateRainbowAlpha();
	}
	
	private boolean findPrecipitationSoon() {
		// precipitation now, or in the forecast between sunrise and sunset
		
		LocationWeather w = getStageModel().getLocation().weather;
		CurrentWeather cw = w.current;
		// Current precipitation only counts when the moment is now.
		if (getStageModel().moment.isNow() && cw.have() && cw.weather.sky.precipitation.isPrecipitation()) return true;
		
		ForecastWeather fw = w.forecast;
		if (!fw.have()) return false;
		
		SunRiseSetTime riseSet = getStageModel().getDay().getSunRiseSetTime();
		
		// Rise and set times are turned from milliseconds into hours, e.g. 23400000 becomes 6.5.
		// They are then placed on the moment's local day and converted to GMT with its time zone.
		double sunrise = riseSet.getRiseTime() / 3600000.0;
		double sunset = riseSet.getSetTime() / 3600000.0;
		Moment m = getStageModel().moment;
		float tz = m.getTimeZone();
		long millis = m.getLocalTime();
		long riseMillis = TimeUtil.atHour(millis, (float)sunrise);
		long setMillis = TimeUtil.atHour(millis, (float)sunset);
		
		long riseGmtMillis = TimeUtil.localToGmt(riseMillis, tz);
		long setGmtMillis = TimeUtil.localToGmt(setMillis, tz);
		
		List<WeatherInterval> list = fw.getForecastIntervals();
		
		int startIndex = fw.findForecastPointIndexForGmt(riseGmtMillis);
		// A missing start point falls back to the first interval. The loop covers the intervals
		// from start through end inclusive, so an end index of -1 scans none.
		if (startIndex == -1)  startIndex = 0;
		
		int endIndex = fw.findForecastPointIndexForGmt(setGmtMillis);

		int count = endIndex + 1;
		for (int i = startIndex; i < count; i++) {
			WeatherInterval item =  list.get(i);
			if (item.getWeather().sky.precipitation.isPrecipitation()) return true;
		}
		return false;
	}
	
	private void updatePrecipitationSoon() {
		hasPrecipitationSoon = findPrecipitationSoon();
	}
	
	private void updateRainbowAlpha() {
		rainbow.setY(getHeight() + rotationOffset);
		
		// day alpha
		double gt = getStageModel().getAstro().sunMoonState.sunPosition.elevation;
		float sgt = 1 - getStageModel().getWeather().sky.getOvercastTransitionPhase();
		
		float oa = 1f - getStageModel().fog.getFogFactor(1500f);
		
		float dgt = MathUtil.interpolate((float)gt, 5, 10, 0, 1);
		
		float a = fadeProgress * rainbowScale * dgt * sgt * oa;
		
		rainbow.setAlpha(a);
	}
	
	@Override
	protected void onValidate() {
		
		SkyModel skyModel = this.getModel();
		
		Moment t = getStageModel().moment;
		long millis = t.getLocalTime();
		
		boolean couldHaveRainbow = false;
		
		couldHaveRainbow = skyModel.isSunVisible() && isOnStage() && getStageModel().isReady();
		
		// The rainbow is hidden immediately, without a fade, and the wish is cleared directly.
		if (!couldHaveRainbow) {
			if (rainbow != null) {
				rainbow.setVisible3(false);
				wantsRainbow = false;
			}
			return;
		}
		
		// The seed is 1111151 × (numeric location id + GMT hours since epoch), so every validation
		// within one GMT hour at one location rolls the same dice.
		long hours = getStageModel().moment.getGmt()/3600000;

		String id = getStageModel().getLocation().getResolvedId();
		long n = LocationUtil.getLong(id);
		
		if (TimeUtil.isNaN(n)) {
			// The seed needs a numeric location id, so a non-numeric resolved id throws.
			throw new IllegalStateException("Unexpected locationId, not a long, id=" + id);
		}
		// the same dice for one location within one hour
		random.setSeed(1111151 * (n+hours));
		
		boolean wantsRainbow = false;
		
		float dice = random.nextFloat();
		
		MomentWeather mw = getStageModel().getWeather();
		float temp = mw.temperature.getValue();
		if (mw.have && temp >= 5 && temp <= 25 && hasPrecipitationSoon) {
			if (dice < 0.1f) wantsRainbow = true;
		}

		// The effect is only built once a rainbow is wanted; until then validation stops at the
		// null check.
		if (wantsRainbow && rainbow == null) {
			name = "RainbowBox";
			Texture texture = scenePart.getLandscapeStage().getTextures().rainbowTexture.getTexture();
			rainbow = new ArcShadowEffect(texture);
			addChild(rainbow);
		}
		if (rainbow == null) return;
		
		setWantsRainbow(wantsRainbow);
		
		if (!rainbow.isVisible()) return;
		
		// The arc is re-randomised when lastUpdateTime is unset, or when a live moment's local
		// time differs from the last setup.
		boolean setupNeeded = TimeUtil.isNaN(lastUpdateTime) || (t.isLive() && lastUpdateTime != millis);
		if (setupNeeded) {
			lastUpdateTime = millis;
			setupRainbow(rainbow);
		}
		updateRainbowAlpha();
	}
	
	@Override
	protected void onDispose() {
		// Removes the ticker listener if a fade is still running.
		if (isListening) {
			isListening = false;
			getStageModel().ticker.onTick.remove(timeListener);
		}
		super.onDispose();
	}
	
	@Override
	protected void onOnStageChanged(boolean value) {
		if (!value) return;
		updatePrecipitationSoon();
		invalidate();
	}
	
	@Override
	protected void handleEvent(DataEvent event) {
		SkyModelDelta delta = (SkyModelDelta)event.data;
		if (!delta.allChanged && delta.stageDelta == null && !delta.sizeChanged) return;
		// Precipitation is recomputed only for full or weather changes; size and other stage
		// changes just invalidate.
		if (delta.allChanged || (delta.stageDelta != null && (delta.stageDelta.all || delta.stageDelta.weather))) {
			updatePrecipitationSoon();
		}
		invalidate();
	}
	
	private void setupRainbow(ArcShadowEffect rainbow) {
		float dice1 = (float)Math.random();
		float dice2 = (float)Math.random();
		float dice3 = (float)Math.random();
		float dice4 = (float)Math.random();
		
		// The radius is 350 to 550. The horizontal offset is up to ±0.6 of the stage width from
		// the centre.
		float radius = (float)(350 + Math.random() * 200);
		float alpha = (float)(Math.random() * 0.6);
		float alphaPosNeg = Math.random() < 0.5 ? -alpha : alpha;
		
		float downMargin = 0;
		
		float stageWidth = getWidth();
		
		rainbow.setRadius(radius);
		
		// ay = radius - 198.0829..., and beta = acos(ay / radius). The arc runs from -pi + start
		// to -start, where start = pi/2 - beta. For radius 350, ay ≈ 151.9, beta ≈ 1.122 and start
		// ≈ 0.449.
		float ay = radius - 198.08290632279917f;
		double beta = (float)Math.acos(ay /  radius);
		
		float start = (float)(1.5707963267948966 - beta);
		float end = -start;
		
		float mpi = -3.1415927f;
		rainbow.setAngles(mpi + start, end);
		rainbow.setThickness(120);
		
		rainbow.setX(getWidth()/2 + alphaPosNeg * stageWidth);
		
		// The arc centre sits ay below the box height through updateRainbowAlpha, e.g. about 151.9
		// for radius 350.
		rotationOffset = downMargin + ay;
		
		rainbowScale = 0.23338552663415686f;

		updateRainbowAlpha();
	}
}
