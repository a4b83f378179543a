/*
 * Wraps one branch display object. It rotates the branch to the angle its tree computes, routes
 * the light matrix to its body part and the snow matrix to its snow part, and drives a garland if
 * one is found inside it.
 */
package p.c.h.c.tree;

import app.render.gl.DisplayUtil;
import p.c.h.c.garland.Garland;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;

public class TreeBranch {

	public float swayAngle = 0;
	public float swaySpeed = 1;
	public float swayWeight = 1;

	private Garland garland;
	private DisplayObject branchView;
	private DisplayObject body;
	private DisplayObject snow;

	public TreeBranch (ChristmasTree holder, DisplayObject branchView, boolean snow) {
		this.branchView = branchView;

		// Only containers are searched for body, snow and garland parts; any other display object
		// is used whole as the body.
		if (branchView instanceof DisplayObjectContainer) {
			DisplayObjectContainer branchContainer = (DisplayObjectContainer)branchView;
			body = branchContainer.findDob("body");
			this.snow = branchContainer.findDob("snow");
			if (this.snow != null) {
				this.snow.setVisible3(snow);
			}
			DisplayObjectContainer garlandHolder = (DisplayObjectContainer)(branchContainer.findDob("garland"));
			if (garlandHolder != null) {
				garland = new Garland(garlandHolder,holder.getClock());
				garland.setScene(holder.getDecorVisibility());
				// The garland starts with the holder's current enabled state and then follows
				// later calls to setEnabled.
				garland.setEnabled(holder.isEnabled());
			}
		}
		if(body == null) body = branchView;
	}

	public void clear () {
		if (garland != null) {
			garland.dispose();
			garland = null;
		}
	}

	public void setAngle (float angle) {
		// The angle arrives in degrees and is set as radians, so 2 becomes about 0.035.
		branchView.setRotation((float)(angle * Math.PI / 180));
	}

	public void setEnabled (boolean value) {
		if (garland != null) {
			garland.setEnabled(value);
		}
	}

	public void transform (float[] lightMatrix, float[] snowCf, float[] cf, boolean overlaying) {
		DisplayUtil.propagateMatrix(body, lightMatrix);
		DisplayUtil.propagateMatrix(snow, snowCf);
		if (garland != null) {
			garland.setLightColors(cf, overlaying);
		}
	}
}
