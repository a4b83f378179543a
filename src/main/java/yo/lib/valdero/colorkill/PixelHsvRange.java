/*
 * Turns a sample color into an HSV match range. update converts the color with Android's
 * Color.colorToHSV, then widens hue, saturation and value by amounts chosen from the pixel's
 * saturation and clamps each bound to its valid range. The getters return the arrays from the
 * latest update; they are null until update is first called, and each call replaces them.
 */
package yo.lib.valdero.colorkill;

import android.graphics.Color;

import java.util.Arrays;

import engine.core.Log2;

public class PixelHsvRange {
    private float[] maxHsv;
    private float[] minHsv;
    private final float rangeFactor;

    public PixelHsvRange(int rangePercent) {
        this.rangeFactor = ((float) rangePercent) / 100.0f;
    }

    private void computeRange(int color) {
        // Default hue tolerance of ±20 degrees, used for pixels with saturation of 0.2 or more.
        float hueRange = 20.0f;
        float saturationRange;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float hue = hsv[0];
        float saturation = hsv[1];
        float brightness = hsv[2];
        Log2.debug("pixel h=" + hue + ", s=" + saturation + ", v=" + brightness);
        double s = (double) saturation;
        int comparison = s < 0.3d ? -1 : s == 0.3d ? 0 : 1;
        // Below saturation 0.2, hue widens to ±40 while saturation narrows to ±0.05; otherwise
        // saturation uses ±0.2.
        if (s < 0.2d) {
            hueRange = 40.0f;
            saturationRange = 0.05f;
        } else {
            saturationRange = 0.2f;
        }
        float maxSaturation = Float.NaN;
        float minSaturation;
        // Nearly grey pixels match any hue
        if (s < 0.06d) {
            saturationRange = 0.06f;
            minSaturation = 0.0f;
            hueRange = 360.0f;
        } else {
            minSaturation = Float.NaN;
        }
        // For s = 0.5 the band is 0.3..0.7, for s = 0.1 it is 0.05..0.15, and for s = 0.03 it is
        // 0..0.09.
        float low = Float.isNaN(minSaturation) ? saturation - saturationRange : minSaturation;
        float high = Float.isNaN(Float.NaN) ? saturation + saturationRange : maxSaturation;
        this.minHsv = new float[3];
        // Hue bounds are clamped rather than wrapped, so hue 350 with range 20 gives 330..360.
        this.minHsv[0] = Math.max(0.0f, hue - hueRange);
        this.minHsv[1] = Math.max(0.0f, low);
        // Brightness always gets ±0.15, clamped to 0..1.
        this.minHsv[2] = Math.max(0.0f, brightness - 0.15f);
        this.maxHsv = new float[3];
        this.maxHsv[0] = Math.min(360.0f, hue + hueRange);
        this.maxHsv[1] = Math.min(1.0f, high);
        this.maxHsv[2] = Math.min(1.0f, brightness + 0.15f);
        Log2.debug("myMinHsv=" + Arrays.toString(this.minHsv));
        Log2.debug("myMaxHsv=" + Arrays.toString(this.maxHsv));
    }

    public void update(int color) {
        computeRange(color);
    }

    public float[] getMaxHsv() {
        return this.maxHsv;
    }

    public float[] getMinHsv() {
        return this.minHsv;
    }
}
