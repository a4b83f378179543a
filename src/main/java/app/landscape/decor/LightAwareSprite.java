/*
 * Abstract layout box tied to a WindowLightController, which asks it to handle light clicks, stop
 * its work, and refresh bounds.
 */
package app.landscape.decor;

import rs.lib.gl.control.LayoutBox;

public abstract class LightAwareSprite extends LayoutBox {
	protected WindowLightController controller;

	public LightAwareSprite (WindowLightController controller) {
		this.controller = controller;
	}
	
	public abstract boolean setEffectiveVisible(boolean effectiveVisible);
	public abstract void propagateEffectiveVisible();
	public abstract void getBounds2();
}
