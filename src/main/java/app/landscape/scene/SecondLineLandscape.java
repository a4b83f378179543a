/*
 * On attach, wraps egg 6 of the stage model's scene objects in an EggView, places it in the
 * secondLine container at fixed coordinates and scales it to 0.65 of the view scale. It is
 * inserted at index 0, so it draws behind that container's other children.
 */
package app.landscape.scene;

import rs.lib.mp.pixi.DisplayObjectContainer;
import scene.egg.EggCollection;
import scene.egg.EggView;

import yo.lib.gl.stage.landscape.LandscapePart;

public class SecondLineLandscape extends LandscapePart {

    @Override
    protected void doAttach() {
        EggCollection eggs = this.getStageModel().sceneObjects;
        float scale = getViewScale();
        DisplayObjectContainer line = (DisplayObjectContainer) getContainer().findDob("secondLine");
        EggView eggView = new EggView(eggs.getEgg(6), getView());
        eggView.placeAt(line, 679.85f, 850.6f);
        eggView.setUniformScale(0.65f * scale);
        eggView.width = 310.0f;
        line.addChildAt(eggView, 0);
    }

    @Override
    protected void doDetach() {
    }
}
