/*
 * A landscape view for the sky-only landscape, holding a sky part, a land layer and balloons sized
 * 300 to 800. The sky spans the view's width and its height, or down to the horizon level.
 */
package yo.lib.gl.stage.landscape;

import app.sky.model.SkyModel;
import app.sky.scene.SkyLandscape;
import engine.core.Config;
import lib.core.FloatRange;
import yo.lib.gl.stage.landscape.balloon.BalloonLandscape;

public class SkyLandscapeStage extends LandscapeView {
	public SkyLandscapeStage(LandscapeBase delegate) {
		super(delegate);
		createChildren();
	}
	
	@Override
	protected void updateSkyPosition() {
		float w = getLandscape().getViewWidth();
		float h = getLandscape().getViewHeight();
		if (w == -1 || h == -1) return;
		float horizonLevel = getInfo().getInfo().getHorizonLevel();
		// A horizon level caps the sky's height; sizes are then divided by the sky scale, e.g.
		// width 1080 at scale 2 gives 540.
		if (horizonLevel != -1) h = horizonLevel;
		SkyModel skyModel = getSkyModel();
		float scale = skyModel.getScale();
		if (skyModel!= null) {
			skyModel.setOffset(0, 0);
			skyModel.setSize(w / scale, h / scale);
			skyModel.setFixedWidth(w / scale);
		}
	}


	private void createChildren() {
		setSkyPart(new SkyLandscape("sky"));
		setLandPart(new LandLayer("land"));
		BalloonLandscape balloonLandscape = new BalloonLandscape("balloons");
		balloonLandscape.size = new FloatRange(300, 800);
		addChild(balloonLandscape);
	}
	
	@Override
	protected void updateLandPosition() {
	}
	
	@Override
	protected void doLayout() {
		if (!Config.desktop) {
			// Example: 320 dpi gives a sky scale of 320 / 160 * 1.2 = 2.4.
			getSkyModel().setScale(Config.dpi / 160f * 1.2f);
		}
		float w = getLandscape().getViewWidth();
		float h = getLandscape().getViewHeight();
		// Layout waits until the size is known, the landscape is initialized and a context is
		// present.
		if (w == -1 || h == -1) return;
		if (!getLandscape().isInitialized()) return;
		if (getLandscape().getContext() == null) return;
		this.updateSkyPosition();
		
		boolean sizeDirty = getWidth() != w || getHeight() != h;
		if (sizeDirty) {
			this.setSize(w, h);
		}
	}
	
	@Override
	protected float computeVisibleFraction(float skyLevel, float h, float density) {
		// The whole sky always counts as visible.
		return 1;
	}

}
