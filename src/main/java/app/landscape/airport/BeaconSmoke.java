/*
 * Attaches an egg view for one scene-object spot to the beacon1_mc container. The view is scaled
 * to 80% of the view scale and inserted at child index 0, below the container's other children.
 * Detaching does nothing.
 */
package app.landscape.airport;

import scene.egg.EggCollection;
import scene.egg.EggSpot;
import scene.egg.EggView;
import rs.lib.mp.pixi.DisplayObjectContainer;
import yo.lib.gl.stage.landscape.LandscapePart;

public class BeaconSmoke extends LandscapePart {

    @Override
    protected void doAttach() {
        EggCollection sceneObjects = this.getStageModel().sceneObjects;
        float scale = this.getViewScale();
        DisplayObjectContainer mc = (DisplayObjectContainer) this.getContainer().findDob("beacon1_mc");

        EggSpot base = sceneObjects.getEgg(3);
        EggView view = new EggView(base, this.getView());
        view.placeAt(mc, 308.35f, 926.75f);
        view.setUniformScale(scale * 0.8f);
        view.width = 50;
        mc.addChildAt(view, 0);
    }

    @Override
    protected void doDetach() {

    }

}
