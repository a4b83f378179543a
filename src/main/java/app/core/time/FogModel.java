/*
 * Computes the stage's fog: an exponential density derived from weather visibility, a fog colour
 * and a horizon colour driven by sun elevation, cloud colour and the overcast phase, and ARGB or
 * ColorAlpha values whose alpha is 1 - exp(-density * distance). YoStageModel drives it through
 * refresh, onWeatherChanged and updateHorizonColor. Each update step writes only when the value
 * changed and then flags light and air on the stage's pending changes. The fog colour reads
 * horizonColor and density, so both must be updated before updateFogColor for the colour to be
 * current.
 */
package app.core.time;

import app.sky.model.SkyGradient;
import app.sky.model.SkyModel;
import app.sky.model.TwilightGradient;

import engine.core.color.ColorAlpha;
import kit.core.color.ColorUtil;

public final class FogModel {
    private float density;
    private SkyGradient colorCurve;
    private YoStageModel stage;
    /**
     * Density at which the fog factor reaches 0.5 at distance 7000, since 1 - exp(-ln2 / 7000 *
     * 7000) = 0.5; getFogFactor and getFogArgb never use less than this.
     */
    public static float defaultDensity = (float) -Math.log(0.5) / 7000.0F;
    public int fogColor = 16777215;
    public int horizonColor = 16777215;

    public FogModel(YoStageModel stage) {
        this.density = 0.0F;
        this.colorCurve = new SkyGradient();
        this.stage = stage;
    }

    /**
     * Takes the curve colour for the current sun elevation and overlays the horizon ARGB at
     * distance 7000, whose alpha comes from the current density. It then mixes toward the overcast
     * colour (daytime bottom sky times cloud colour) by the overcast phase, so phase 0 keeps the
     * overlaid curve colour and phase 1 gives the overcast colour.
     */
    private int computeFogColor() {
        int cloudColor = this.stage.light.getCloudColor();
        int overcastColor = ColorUtil.multiply(SkyModel.dayColorBottom, cloudColor);
        double sunElevation = this.stage.model.astro.sunMoonState.sunPosition.elevation;
        int curveColor = ((Integer)this.colorCurve.get((float)sunElevation)).intValue();
        int color = ColorUtil.overlay(curveColor, this.getHorizonArgbClamped(7000.0F));
        float phase = this.stage.model.weather.sky.getOvercastTransitionPhase();
        color = ColorUtil.mix(color, overcastColor, phase);
        return color;
    }

    private int computeSunColor() {
        int cloudColor = this.stage.light.getCloudColor();
        int overcastColor = ColorUtil.multiply(SkyModel.dayColorBottom, cloudColor);
        double sunElevation = this.stage.model.astro.sunMoonState.sunPosition.elevation;
        int twilightColor = ((Integer)TwilightGradient.instance.get((float)sunElevation)).intValue();
        int color = ColorUtil.mix(twilightColor, overcastColor, this.stage.model.weather.sky.getOvercastTransitionPhase());
        return color;
    }

    private void updateFogColor() {
        int color = this.computeFogColor();
        if (this.fogColor == color) {
            return;
        } else {
            this.fogColor = color;
            StageChanges changes = this.stage.getPendingChanges();
            changes.light = true;
            changes.air = true;
        }
    }

    /**
     * Visibility becomes a density through densityForDistance, so the fog reaches half strength
     * exactly at the visibility distance; e.g. 1000 gives about 0.000693.
     */
    private void updateDensity() {
        float newDensity = densityForDistance(this.getVisibility());
        if (this.density == newDensity) {
            return;
        } else {
            this.density = newDensity;
            StageChanges changes = this.stage.getPendingChanges();
            changes.light = true;
            changes.air = true;
        }
    }

    /**
     * Fog fraction in 0..1 at the given distance, with density floored at defaultDensity so the
     * fog is never thinner than half at 7000.
     */
    public float getFogFactor(float distance) {
        float minDensity = defaultDensity;
        float currentDensity = this.density;
        return currentDensity > minDensity?(float)((double)1 - Math.exp((double)(-currentDensity * distance))):(float)((double)1 - Math.exp((double)(-minDensity * distance)));
    }

    public float getVisibility() {
        return this.stage.model.weather.visibility.resolveDistance();
    }

    public int getFogArgb(float distance) {
        float effectiveDensity = defaultDensity;
        float currentDensity = this.density;
        if (currentDensity > effectiveDensity) {
            effectiveDensity = currentDensity;
        }

        // Example with the default density: distance 7000 gives 255 * 0.5, truncated to alpha 127;
        // the clamps keep alpha in 0..255, e.g. a negative distance gives 0.
        int alpha = (int)(255.0D * ((double)1 - Math.exp((double)(-effectiveDensity * distance))));
        if (alpha < 0) {
            alpha = 0;
        }

        int clampedAlpha = alpha;
        if (alpha > 255) {
            clampedAlpha = 255;
        }

        return (clampedAlpha << '\u0018') + this.fogColor;
    }

    /**
     * Density goes first because computeFogColor reads it through getHorizonArgbClamped.
     */
    void refresh() {
        this.updateDensity();
        this.updateFogColor();
    }

    /**
     * Air is flagged even when neither colour changes; the horizon is recomputed before the fog
     * colour because the fog colour overlays it.
     */
    void onWeatherChanged() {
        StageChanges changes = this.stage.getPendingChanges();
        changes.air = true;
        this.updateHorizonColor();
        this.updateFogColor();
    }

    public void updateHorizonColor() {
        int color = this.computeSunColor();
        if (this.horizonColor == color) {
            return;
        } else {
            this.horizonColor = color;
            this.stage.getPendingChanges().light = true;
            StageChanges changes = this.stage.getPendingChanges();
            changes.air = true;
        }
    }

    /**
     * Unlike getFogArgb, this uses the raw density with no defaultDensity floor, so density 0
     * gives alpha 0 at any distance.
     */
    public int getHorizonArgbClamped(float distance) {
        int alpha = (int)(255.0D * ((double)1 - Math.exp((double)(-this.density * distance))));
        if (alpha < 0) {
            alpha = 0;
        }

        int clampedAlpha = alpha;
        if (alpha > 255) {
            clampedAlpha = 255;
        }

        return (clampedAlpha << '\u0018') + this.horizonColor;
    }

    public int getHorizonArgb(float distance) {
        return ((int)(((double)1 - Math.exp((double)(-this.density * distance))) * 255.0D) << 24) + this.horizonColor;
    }

    /**
     * Returns ln 2 / distance, the density that gives half fog at that distance; NaN yields 0, and
     * 0 is treated as 1, giving about 0.693 instead of a division by zero.
     */
    public static float densityForDistance(float distance) {
        if (Float.isNaN(distance)) {
            return 0.0F;
        } else {
            float divisor;
            if (distance == 0.0F) {
                divisor = 1.0F;
            } else {
                divisor = distance;
            }

            return (float)(-Math.log(0.5D)) / divisor;
        }
    }

    /**
     * Reuses target when given and allocates otherwise; alpha is the unfloored fog fraction and
     * the colour is the horizon colour.
     */
    public ColorAlpha fillFogState(float distance, ColorAlpha target) {
        ColorAlpha result = target;
        if (target == null) {
            result = new ColorAlpha();
        }

        distance = (float)(1.0D - Math.exp((double)(-this.density * distance)));
        result.color = this.horizonColor;
        result.alpha = distance;
        return result;
    }

    public float getDensity() {
        return this.density;
    }

    public void dispose() {
    }
}
