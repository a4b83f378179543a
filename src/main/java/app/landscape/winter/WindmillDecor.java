/*
 * On attach, places the scene egg spot at index 5 inside the windMill container, scaled to 0.65 of
 * the view scale and given width 200.
 */
package app.landscape.winter;

import scene.egg.EggCollection;
import scene.egg.EggSpot;
import scene.egg.EggView;
import rs.lib.mp.pixi.DisplayObjectContainer;
import yo.lib.gl.stage.landscape.LandscapePart;

public class WindmillDecor extends LandscapePart {
	@Override
	protected void doAttach() {
		EggCollection eggCollection = this.stageModel.sceneObjects;
		float density = getViewScale();
		DisplayObjectContainer parent = (DisplayObjectContainer)getContainer().findDob("windMill");
		EggSpot spot = eggCollection.getEgg(5);
		EggView view = new EggView(spot, getView());
		view.placeAt(parent, 277.75f, 903.5f);
		// At view scale 2 the uniform scale is 1.3.
		view.setUniformScale(density * 0.65f);
		view.width = 200f;
		parent.addChild(view);
	}
	
	@Override
	protected void doDetach() {
		
	}
}
