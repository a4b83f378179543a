/*
 * Places scene egg 4 among the right water stones when attached. It finds the rightWaterStones_mc
 * display object in the container and adds an egg view to it at 322, 865.95, with 0.95 of the view
 * scale and a width of 200.
 */
package app.landscape.bridge;

import scene.egg.EggSpot;
import scene.egg.EggView;
import scene.egg.EggCollection;

import rs.lib.mp.pixi.DisplayObjectContainer;

import yo.lib.gl.stage.landscape.LandscapePart;

public class RightWaterStones extends LandscapePart {

	@Override
	protected void doDetach() {}
	
	@Override
	protected void doAttach() {
		EggCollection objectsManager = this.stageModel.sceneObjects;
		float scale = getViewScale();
		// The cast requires that object to exist and be a container; the bridge landscape adds its
		// rightWaterStones_mc view before this part.
		DisplayObjectContainer parent = (DisplayObjectContainer)this.getContainer().findDob("rightWaterStones_mc");
		EggSpot spot = objectsManager.getEgg(4);
		EggView eggView = new EggView(spot, this.getView());
		eggView.placeAt(parent, 322, 865.95f);
		eggView.setUniformScale(scale * 0.95f);
		eggView.width = 200;
		parent.addChild(eggView);
	}
}
