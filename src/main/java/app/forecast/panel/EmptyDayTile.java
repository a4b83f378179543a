/*
 * A placeholder tile with no container; it always shows its up skin and builds nothing on
 * initialize.
 */
package app.forecast.panel;

import rs.lib.gl.view.StateWrapper;
import rs.lib.mp.pixi.DisplayObject;

public class EmptyDayTile extends StateWrapper {
	
	public DisplayObject backgroundLayer;

	public EmptyDayTile() {
		super(null);
	}

	@Override
	protected DisplayObject getCurrentSkin() {
		return upChild;
	}

	@Override
	protected void onInitialize() {

	}

}
