/*
 * Wraps a back and a front display object as one skin. Each layer that implements Selectable
 * receives the selection state, and both layers are sized to this box's width and layout height
 * when it initializes.
 */
package app.forecast.panel;

import rs.lib.gl.control.DisplayUtil;
import rs.lib.gl.control.LayoutBox;
import rs.lib.gl.view.Selectable;
import rs.lib.mp.pixi.DisplayObject;

public class DayTileLayers extends LayoutBox implements Selectable {
	private DisplayObject backLayer;
	private DisplayObject frontLayer;

	public DayTileLayers(DisplayObject back, DisplayObject front) {
		backLayer = back;
		frontLayer = front;
		// The back layer is added after the front one.
		addChild(frontLayer);
		addChild(backLayer);
	}

	@Override
	public void setSelected(boolean value) {
		if (backLayer instanceof Selectable) {
			((Selectable)backLayer).setSelected(value);
		}
		if (frontLayer instanceof Selectable) {
			((Selectable)frontLayer).setSelected(value);
		}
	}

	@Override
	protected void onInitialize() {
		DisplayUtil.instance.setSize(frontLayer, getWidth(), getLayoutHeight());
		DisplayUtil.instance.setSize(backLayer, getWidth(), getLayoutHeight());
	}
}
