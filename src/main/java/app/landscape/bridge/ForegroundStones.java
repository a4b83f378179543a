/*
 * Builds the foreground: left and right season-aware ground gradients at z 200 and 260, plus four
 * snow-capable stones placed at the same two depths.
 */
package app.landscape.bridge;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.GroundGradientPart;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;

public class ForegroundStones extends LandscapePart {
	
	private static final float[] stoneScales = new float[]{10, 30, 20, 20, 30, 30, 30, 10, 30};
	
	public ForegroundStones() {
		GroundGradientPart h = new GroundGradientPart("leftForeground_mc", 10, 400);
		h.setZ(200);
		this.addChild(h);
		h.seasonAware = true;
		h = new GroundGradientPart("rightForeground_mc", 10, 400);
		h.setZ(260);
		h.seasonAware = true;
		this.addChild(h);
		
		addStone(3, 200);
		addStone(4, 200);
		addStone(5, 260);
		addStone(8, 260);
		
	}
	/**
	 * The index is one-based into stoneScales: stone 5 reads stoneScales[4] = 30 and loads
	 * stone5_mc, and the alpha argument becomes the z value. An index of 0 or above 9 throws.
	 */
	private void addStone(int index, float alpha) {
		float scale = stoneScales[index - 1];
		String name = "stone" + index + "_mc";
		LandscapePart lp = new SnowGroundView(name, scale);
		lp.setZ(alpha);
		this.addChild(lp);
	}
}
