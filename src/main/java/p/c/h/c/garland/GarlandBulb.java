/*
 * Drives one garland bulb by setting the color and alpha of its display object from the owning
 * garland's elapsed time, period, threshold and amplitude. Each bulb starts fully transparent with
 * a random phase, so bulbs blink out of step, and any child named glow is tinted white at the
 * garland's glowFactor.
 */
package p.c.h.c.garland;

import app.render.gl.TextureDisplayObject;

import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;

public class GarlandBulb {

	private Garland garland;
	private DisplayObject view;
	private DisplayObject glowView;
	private int color;
	public float phase;
	private float progress;

	public GarlandBulb(Garland g, DisplayObject bulbContainer, int c) {
		VectorUtils.INSTANCE.createColorTransform();
		phase = 0;
		color = 0xffffff;
		progress = Float.NaN;
		garland = g;
		view = bulbContainer;
		color = c;
		if (view instanceof DisplayObjectContainer) {
			DisplayObjectContainer bc = (DisplayObjectContainer)view; 
			bc.setTouchChildren(false);
			bc.findDob("bulb");
			glowView = bc.findDob("glow");
			if (glowView != null) {
				float[] glowTransform = glowView.getColorTransform();
				VectorUtils.INSTANCE.setColorAndAlpha(glowTransform, 0xffffff, g.glowFactor);
				glowView.applyColorTransform();

			}
		}
		if (view instanceof TextureDisplayObject) {
			TextureDisplayObject bulbTextureSprite = (TextureDisplayObject)view;
			bulbTextureSprite.setCachedFrame(0);
		}
		float[] colorTransform = view.getColorTransform();
		VectorUtils.INSTANCE.setColorAndAlpha(colorTransform, color, 0);
		view.applyColorTransform();
		phase = (float)Math.random();
	}
	
	public void update() {
		// Recalculation waits until garland.step has accumulated to 1: with step 0.25 only every
		// fourth call recalculates, while the first call, with progress NaN, always does.
		if (!Float.isNaN(progress)) {
			progress += garland.step;
			if (progress < 1) return;
		}
		progress = 0;
		// Triangle wave: elapsed 1750 with period 3500 and phase 0 gives fraction 0.5 and alpha 0;
		// fractions near 0 or 1 give alpha near 1.
		float alpha = (float)Math.abs(((double)garland.elapsed/(double)garland.period + (double)phase ) % 1 * 2 - 1);
		if (garland.elapsed == 0) alpha = 1;
		// Values below threshold go dark and the rest are stretched to 0..amplitude: threshold
		// 0.9, amplitude 1 and alpha 0.95 give 0.5.
		if (alpha < garland.threshold) alpha = 0; else alpha = garland.amplitude * (alpha - garland.threshold) / (1 - garland.threshold);
		float[] colorTransform = view.getColorTransform();
		VectorUtils.INSTANCE.setColorAndAlpha(colorTransform, color, alpha);
		view.applyColorTransform();
	}

	public void setScale(float s) {
		view.setScaleX(s);
		view.setScaleY(s);
	}
}
