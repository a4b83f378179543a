/*
 * Derives the stage's light colour and related colours from sun and moon elevation and the
 * weather. update recomputes finalColor from a sun colour curve, lets the moon win under clear or
 * fair skies when it is brighter, and blends toward a thunder tint by the overcast phase. It flags
 * light on the stage's pending changes only when the result changes. getCloudColor is computed
 * lazily and cached until invalidateCloudColor or invalidate clears the flag, so it must be
 * invalidated whenever elevation, weather or thunder change. FogModel and YoStageModel read these
 * colours.
 */
package app.core.time;

import app.sky.palette.OpacityStops;
import app.sky.palette.ShortColorStops;
import app.sky.palette.SkyColorStops;
import app.sky.palette.TemperatureColorStops;

import engine.core.Log2;
import kit.core.color.ColorUtil;
import kit.core.color.HslColor;
import kit.core.color.HslUtil;

import rs.lib.mp.twilight.AstroPosition;
import rs.lib.mp.twilight.SunMoonState;
import rs.lib.util.ObjectUtil;

import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.Precipitation;

public final class LightModel {
    private boolean colorComputed;
    private int lightColor;
    private int moonLightColor;
    private int finalColor;
    private float minBrightness;
    private MomentWeather weather;
    private int cachedColor;
    private SkyColorStops sunColorCurve;
    private ShortColorStops moonColorCurve;
    private TemperatureColorStops skyColorCurve;
    private OpacityStops sunIntensityCurve;
    private YoStageModel stage;
    /**
     * Scratch HSL buffer reused by updateLightColor for the lightness adjustment.
     */
    private HslColor gs;
    public static float snowSaturation = 1.5F;
    public static float airSnowSaturation = 2.5F;
    public static int clearSkyTint = 15263999;
    public static int baseLightColor = 16777215;
    public static int thunderstormTint = 8947848;

    public LightModel(YoStageModel stage) {
        this.lightColor = 16777215;
        this.moonLightColor = 16777215;
        this.finalColor = 16777215;
        this.minBrightness = 0.0F;
        this.cachedColor = 16777215;
        this.sunColorCurve = new SkyColorStops();
        this.moonColorCurve = new ShortColorStops();
        this.skyColorCurve = new TemperatureColorStops();
        this.sunIntensityCurve = new OpacityStops();
        this.gs = new HslColor();
        // result is not used
        new HslColor();
        this.stage = stage;
        // Weather is read once from the stage's model, so stage.model must be set before this
        // constructor runs.
        this.weather = stage.model.weather;
    }

    /**
     * With precipitation present, values in the band 0.8..1 are remapped linearly onto 0.8..upper;
     * values outside the band, and all values without precipitation, pass through unchanged.
     * Example: 0.9 with upper 0.8 becomes 0.8, and with upper 1 it stays about 0.9.
     */
    private float adjustForPrecipitation(float value) {
        Precipitation precipitation = this.weather.sky.precipitation;
        if (!precipitation.have()) {
            return value;
        } else {
            float upper;
            if (precipitation.mode != "snow" && precipitation.mode != "hail") {
                upper = 0.8F;
            } else {
                upper = 1.0F;
            }

            if (value < 0.8F) {
                return value;
            } else if (value > 1.0F) {
                return value;
            } else {
                return (value - 0.8F) * (upper - 0.8F) / 0.19999999F + 0.8F;
            }
        }
    }

    /**
     * Picks the thunderstorm tint when a storm is present and the clear-sky tint otherwise, then
     * scales it by the precipitation-adjusted brightness of lightColor, the sun-based colour
     * before any moon substitution.
     */
    private int computeThunderTint() {
        int tint = clearSkyTint;
        float brightness = ColorUtil.getBrightness(this.lightColor);
        if (this.stage.getWeather().sky.thunderstorm.have()) {
            tint = thunderstormTint;
        }

        brightness = this.adjustForPrecipitation(brightness);
        return ColorUtil.scale(tint, brightness);
    }

    private void updateLightColor() {
        SunMoonState sunMoonState = this.stage.getAstro().sunMoonState;
        AstroPosition sun = sunMoonState.sunPosition;
        // With a missing sun or moon position the method only logs, leaving finalColor and the
        // pending changes as they were.
        if (sun == null) {
            Log2.warn("LightModel, myModel.astro.sunPosition missing");
        } else if (sunMoonState.moonPosition == null) {
            Log2.warn("LightModel, moonPosition missing");
        } else {
            double elevation = sun.elevation;
            int sunColor = (Integer)this.sunColorCurve.get((float)elevation);
            HslUtil.toHsl(sunColor, this.gs);
            float lightness = this.gs.getLightness();
            int color = sunColor;
            // Sun colours darker than minBrightness are raised to it in HSL lightness, keeping hue
            // and saturation.
            if (lightness < this.minBrightness) {
                this.gs.setLightness(this.minBrightness);
                color = HslUtil.toRgb(this.gs);
            }

            this.lightColor = color;
            // From here on, elevation holds the moon's elevation, so the check below tests whether
            // the moon is above the horizon, not the sun.
            elevation = sunMoonState.moonPosition.elevation;
            this.moonLightColor = (Integer)this.moonColorCurve.get((float)elevation);
            int resultColor = this.lightColor;
            String clouds = this.weather.sky.clouds.getValue();
            if (elevation > 0.0D && (ObjectUtil.equal(clouds, "clear") || ObjectUtil.equal(clouds, "fair"))) {
                float sunBrightness = ColorUtil.getBrightness(this.lightColor);
                if (ColorUtil.getBrightness(this.moonLightColor) > sunBrightness) {
                    resultColor = this.moonLightColor;
                }
            }

            float phase = this.weather.sky.getOvercastTransitionPhase();
            color = resultColor;
            // Phase 0 skips the thunder-tint work entirely; phase 1 gives the pure tint.
            if (phase != 0.0F) {
                color = ColorUtil.mix(resultColor, this.computeThunderTint(), phase);
            }

            // Only a changed colour flags light, so repeated updates with the same result schedule
            // no change event.
            if (this.finalColor == color) {
                return;
            }

            this.finalColor = color;
            this.stage.getPendingChanges().light = true;
        }
    }

    /** The light's level for the controls over the scene: 0 while the scene is dark (under half brightness), 1 when lit. */
    public int getIndex() {
        return this.getBrightness() < 0.5F ? 0 : 1;
    }

    public float getBrightness() {
        return ColorUtil.getBrightness(this.getLightColor());
    }

    public int getLightColor() {
        return this.finalColor;
    }

    /**
     * When overcast, returns a fixed colour (one for storms, one otherwise) multiplied by the
     * cloud colour; otherwise returns the sky colour curve at the sun's elevation, which requires
     * sunPosition to be set.
     */
    public int getSunlightColor() {
        int color;
        if (this.weather.sky.isOvercast()) {
            if (this.stage.getWeather().sky.thunderstorm.have()) {
                color = 10729932;
            } else {
                color = 12375531;
            }

            int cloudColor = this.getCloudColor();
            return ColorUtil.multiply(color, cloudColor);
        } else {
            double elevation = this.stage.getAstro().sunMoonState.sunPosition.elevation;
            return (Integer)this.skyColorCurve.get((float)elevation);
        }
    }

    /**
     * Once computed, every call returns the same colour until the flag is cleared, even if
     * elevation or thunder changed in the meantime.
     */
    public int getCloudColor() {
        if (this.colorComputed) {
            return this.cachedColor;
        }

        this.colorComputed = true;
        double elevation = this.stage.getAstro().sunMoonState.sunPosition.elevation;
        float intensity = this.adjustForPrecipitation(((Float)this.sunIntensityCurve.get((float)elevation)).floatValue());
        int baseColor = baseLightColor;
        int color;
        if (this.stage.getWeather().sky.thunderstorm.have()) {
            // Above elevation 3 a storm caps intensity at 0.6; at lower elevation the adjusted
            // curve value is used as is.
            color = ColorUtil.scale(baseColor, elevation > 3.0D ? Math.min(0.6F, intensity) : intensity);
            if (this.stage.thunder.isThundering()) {
                // While bolts flash, the colour is blended with 16777215 using weight min(1,
                // thunder intensity + 0.5); e.g. intensity 0.3 gives 0.8.
                color = ColorUtil.lerp(color, Math.min(1.0F, this.stage.thunder.getIntensity() + 0.5F), 16777215);
            }
        } else {
            color = ColorUtil.scale(baseColor, intensity);
        }

        this.cachedColor = color;
        return color;
    }

    public void invalidateCloudColor() {
        this.colorComputed = false;
    }

    /**
     * Uses the same 0.5 threshold as getIndex, so isDark is true exactly when getIndex returns 0.
     */
    public boolean isDark() {
        return ColorUtil.getBrightness(this.finalColor) < 0.5D;
    }

    void update() {
        this.updateLightColor();
    }

    /**
     * Called when the thunder level changes: it drops the cached cloud colour and flags light.
     */
    void invalidate() {
        this.colorComputed = false;
        StageChanges changes = this.stage.getPendingChanges();
        changes.light = true;
    }

    public void dispose() {
    }

    /** The light's final colour, the same as getLightColor. */
    public int getColor() {
        return getLightColor();
    }
}
