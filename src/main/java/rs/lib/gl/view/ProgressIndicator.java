/*
 * Shows progress as a full-size background quad with a bar quad drawn inset over it. The bar's
 * width is proportional to the stored percent. setPercent and setPadding store their value and
 * request an update, and onLayout then resizes both quads from the control's current size. The
 * color and alpha setters change the quads directly and skip the work when the value is unchanged.
 */
package rs.lib.gl.view;

import engine.core.Log2;
import app.render.gl.ColorQuad;

/**
 * Simple progress indicator which draws background and bar over it.
 */
public class ProgressIndicator extends RsControl {
    private float padding;
    private ColorQuad background;
    private ColorQuad bar;
    /**
     * Kept between 0 and 100 by setPercent.
     */
    private float percent;

    public ProgressIndicator () {
        this.percent = 0;
        this.padding = 2;
        this.background = new ColorQuad();
        this.background.setColor(0xffffff);
        // Placeholder sizes; onLayout sets the real width and height.
        this.background.setFrameSize(4, 4);
        this.addChild(this.background);
        this.bar = new ColorQuad();
        this.bar.setColor(0x39ee04);
        this.bar.setFrameSize(4, 4);
        this.addChild(this.bar);
        this.setTarget(200, 4);
    }
    

    public void setBackgroundColor (int value) {
        if (this.background.getColor() == value) {
            return;
        }
        this.background.setColor(value);
    }

    public void setBarColor (int value) {
        if (this.bar.getColor() == value) {
            return;
        }
        this.bar.setColor(value);
    }

    @Override
    protected void onLayout () {
        // Converts the 0..100 value to a fraction, for example 50 becomes 0.5.
        float percent = this.percent / 100;
        this.background.setWidth(this.getCurrentWidth());
        this.background.setHeight(this.getCurrentHeight());
        this.bar.setX(this.padding);
        this.bar.setY(this.padding);
        // Example: width 200, 50 percent and padding 2 give 200 * 0.5 - 4 = 96. At 0 percent the
        // raw result is -4, which max clamps to 0.
        this.bar.setWidth(Math.max(0, this.getCurrentWidth() * percent - this.padding * 2));
        // The bar is inset by the padding on top and bottom, so a height of 20 with padding 2
        // leaves 16.
        this.bar.setHeight(this.getCurrentHeight() - this.padding * 2);
    }

    public void setBackgroundAlpha (float value) {
        if (this.background.getAlpha() == value) {
            return;
        }
        this.background.setAlpha(value);
    }

    public void setBarAlpha (float value) {
        if (this.bar.getAlpha() == value) {
            return;
        }
        this.bar.setAlpha(value);
    }

    public void setPadding(float value) {
        if (this.padding == value) {
            return;
        }
        this.padding = value;
        // onLayout reads the padding, so a relayout is needed for the change to show.
        this.requestUpdate();
    }

    /**
     * Sets progress indicator value.
     * @param value percent from 0 to 100, NaN is rejected.
     */
    public void setPercent (float value) {
        float percent = value;
        // A NaN value is logged and the previous percent is kept.
        if (Float.isNaN(percent)) {
            Log2.error("SimpleProgressIndicator.set-progress(), percent is Float.NaN");
            return;
        }
        // Example: -5 becomes 0 and 130 becomes 100.
        if (percent < 0) {
            percent = 0;
        }
        if (percent > 100) {
            percent = 100;
        }
        this.percent = percent;
        this.requestUpdate();
    }
    
}
