/*
 * Smoke whose parameters all derive from the absolute current wind and the temperature.
 */
package app.smoke;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.render.gl.TextureRegion;
import lib.core.FloatRange;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.util.MathUtil;

public final class SmokeDefault extends Smoke {
    public SmokeDefault(TextureRegion[] textures, DisplayObjectContainer parent, int mask, DefaultConstructorMarker marker) {
        // Bit 2 in mask drops the parent, so puffs are added to the smoke itself.
        this(textures, (mask & 2) != 0 ? null : parent);
    }

    public SmokeDefault(TextureRegion[] textures, DisplayObjectContainer parent) {
        super(textures, parent);
    }

    public SmokeDefault(TextureRegion[] textures) {
        this(textures, null, 2, null);
    }

    @Override
    protected void updateParams() {
        float value = Math.abs(this.windCurrent);
        // Higher temperature shrinks the distance factor from 0.7 toward 0.1.
        float f = (float)MathUtil.map(getTemperature(), -20.0f, 30.0f, 0.7f, 0.1f);
        // At temperature 5 and wind 5, f = 0.4 and f2 ≈ 0.79, so maxDistance ≈ 0.32; fade-in and
        // hold are both 3000 ms and fadeRate is 0.05.
        float f2 = (float)MathUtil.map(value, 1.0f, 20.0f, 1.0f, 0.0f);
        this.maxDistance = f2 * f;
        this.fadeInMs = (long)MathUtil.map(value, 5.0f, 15.0f, 3000.0f, 200.0f);
        this.holdMs = (long)MathUtil.map(value, 5.0f, 15.0f, 3000.0f, 200.0f);
        this.fadeRate = (float)MathUtil.map(value, 5.0f, 15.0f, 0.05f, 0.4f);
        float value2 = (float)MathUtil.map(value, 1.0f, 15.0f, 0.1f, 0.15f);
        // The scale range is ±25% around the base, so a base of 0.12 gives 0.09 to 0.15.
        float value4 = value2 / 100 * 25;
        float value5 = value2 - value4;
        value4 = value2 + value4;
        this.puffScaleRange = new FloatRange(value5, value4);
        this.puffSize = (float)MathUtil.map(value, 0.0f, 15.0f, 0.04f, 0.1f);
        this.puffIntensity = (float)MathUtil.map(value, 1.0f, 15.0f, 0.9f, 4.0f);
        float value3 = (float)MathUtil.map(value, 1.0f, 12.0f, 800.0f, 1.0f);
        // Both ends are equal, so the interval is fixed: about 509 ms at wind 5.
        this.emitInterval = new FloatRange(value3,value3);
    }

}
