/*
 * On attach, places two egg views from the stage's scene objects into named containers of the
 * landscape, each at 0.65 times the view scale and 225 wide. Egg 11 goes into "streetLife" just
 * before its "shadow" child and is turned a quarter turn. Egg 12, named "egg2", goes into
 * "secondLine" just before "second_line_house_2". Detaching does nothing, so the eggs stay in
 * those containers.
 */
package app.holiday;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import scene.egg.EggCollection;
import scene.egg.EggSpot;
import scene.egg.EggView;
import yo.lib.gl.stage.landscape.LandscapePart;

public class StreetLifeLayer extends LandscapePart {

	@Override
	protected void doAttach() {
		EggCollection eggCollection = this.stageModel.sceneObjects;
		float scale = getViewScale();
		
		
		DisplayObjectContainer streetLife = (DisplayObjectContainer) getContainer().findDob("streetLife");
		DisplayObject shadow = streetLife.findDob("shadow");
		// The index is read before the insert, so addChildAt puts the egg at the shadow's old slot
		// and moves the shadow one place later in child order.
		int shadowIndex = streetLife.getChildren().indexOf(shadow);
		
		EggSpot egg = eggCollection.getEgg(11);
		EggView eggView = new EggView(egg, getView());
		eggView.placeAt(streetLife, 570.35f, 1078.7f);
		eggView.setUniformScale(0.65f*scale);
		// Minus pi over two radians is a -90 degree turn.
		eggView.setRotation(-(float)Math.PI / 2);
		eggView.width = 225;
		streetLife.addChildAt(eggView, shadowIndex);
		
		DisplayObjectContainer secondLine = (DisplayObjectContainer) getContainer().findDob("secondLine");
		DisplayObject secondHouse = secondLine.findDob("second_line_house_2");
		int secondHouseIndex = secondLine.getChildren().indexOf(secondHouse);
		
		EggSpot egg2 = eggCollection.getEgg(12);
		EggView eggView2 = new EggView(egg2, getView());
		eggView2.name = "egg2";
		eggView2.placeAt(secondLine, 385.15f, 926.4f);
		eggView2.setUniformScale(0.65f*scale);
		eggView2.width = 225;
		secondLine.addChildAt(eggView2, secondHouseIndex);
		
	}

	@Override
	protected void doDetach() {
	}

}
