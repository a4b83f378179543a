/*
 * Shows one lantern. Its body goes on the ground layer, and its light is visible and moved to the
 * light layer only while the stage light model reports dark. It refreshes on attach and on full or
 * light stage changes.
 */
package app.village;

import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.DisplayObject;
import yo.lib.gl.stage.landscape.LandscapePart;
import app.core.time.StageChanges;

public class LanternView extends LandscapePart {
    public LanternView(String name) {
        super(name);
    }

    private void updateLight() {
        boolean isLight = this.stageModel.light.isDark();
        DisplayObjectContainer pivot = getContainer();
        DisplayObject body = pivot.findDob("body_mc");
        DisplayObject light = pivot.findDob("light_mc");
        addToLayer(body, 200, "ground");
        // Visibility is set before the early return, so in daylight the light is hidden but left
        // on its current layer.
        light.setVisible3(isLight);
        if (!isLight) return;
        addToLayer(light, 200, "light");
    }

    @Override
    protected void onUpdate(StageChanges changes) {
        if (changes.all || changes.light) {
            updateLight();
        }
    }

    @Override
    protected void doAttach() {
        updateLight();
    }

    @Override
    protected void doDetach() {
    }
}
