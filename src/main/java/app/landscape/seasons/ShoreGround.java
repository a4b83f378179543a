package app.landscape.seasons;

import scene.egg.EggCollection;
import scene.egg.EggSpot;
import scene.egg.EggView;
import rs.lib.gl.control.DisplayUtil;
import rs.lib.mp.pixi.DisplayObjectContainer;
import yo.lib.gl.stage.landscape.LandscapePart;

/**
 * Places egg number 2 from the scene objects onto the front ground clip when this part runs
 * doAttach.
 */
public class ShoreGround extends LandscapePart {

	@Override
	protected void doAttach() {
		EggCollection eggs = stageModel.sceneObjects;
		float scale = getViewScale();
		// The path is built as "frontLand_mc/ground_mc" and the result is cast without a null
		// check.
		DisplayObjectContainer addTo = (DisplayObjectContainer)DisplayUtil.instance.findByPath(getContainer(), "frontLand_mc" + '/' + "ground_mc");
		EggSpot eggInfo = eggs.getEgg(2);
		EggView egg = new EggView(eggInfo, getView());
		egg.placeAt(addTo, 503.7f, 891.35f);
		// 0.65 is multiplied by the view scale, so a scale of 2 gives a scale of 1.3.
		egg.setUniformScale(0.65f * scale);
		egg.setRotation(0f);
		egg.width = 200f;
		// Index 0 puts the egg behind the other children of the ground clip.
		addTo.addChildAt(egg, 0);
	}

	@Override
	protected void doDetach() {
	}
}
