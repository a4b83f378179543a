/*
 * Layout box that stacks a RainBox and then a SnowView for the given stage. Each validation
 * resizes both views to the box's own size.
 */
package app.stage.view;

import app.stage.LandscapeStage;
import app.weather.rain.RainBox;
import snow.view.SnowView;

import rs.lib.gl.control.LayoutBox;

public class StageViewGroup extends LayoutBox {

	public RainBox skyView;
	public SnowView groundView;

	public StageViewGroup(LandscapeStage stage) {
		skyView = new RainBox(stage);
		this.addChild(skyView);

		groundView = new SnowView(stage);
		this.addChild(groundView);
	}

	@Override
	protected void onBeforeValidate() {
		groundView.setSize(this.getWidth(), this.getHeight());
		skyView.setSize(this.getWidth(), this.getHeight());
	}

	@Override
	protected void onDispose() {
		// The child fields are cleared before the base disposal runs.
		skyView = null;
		groundView = null;
		super.onDispose();
	}

}
