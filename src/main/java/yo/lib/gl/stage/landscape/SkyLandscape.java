/*
 * Builds a sky-only landscape: an info whose manifest is named "Sky", loaded at construction. Its
 * view is a SkyLandscapeStage, created when loading reaches doLandscapeLoad.
 */
package yo.lib.gl.stage.landscape;

import app.stage.LandscapeStage;

public class SkyLandscape extends LandscapeBase {
	public SkyLandscape(LandscapeStage model) {
		landscapeInfo = new LandscapeInfo("com.yowindow.sky");
		LandscapeManifest m = new LandscapeManifest();
		m.setName("Sky");
		landscapeInfo.setManifest(m);
		name = "SkyLandscape";
		loadLandscape(model, landscapeInfo);
	}
	
	@Override
	protected void doLandscapeLoad() {
		SkyLandscapeStage stage = new SkyLandscapeStage(this);
		setLandscapeView(stage);
	}

	@Override
	public String toString() {
		return "SkyLandscape";
	}

}
