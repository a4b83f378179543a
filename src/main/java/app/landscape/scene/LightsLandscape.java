/*
 * Recolours the scene's layers from the stage model at distance 1500. The body gets the general
 * colour matrix, an optional snow layer gets the snow matrix, and the lights layer gets the light
 * matrix. The lights are shown only while the model's light is dark. updateLights runs on attach
 * and on any update that flags all or light.
 */
package app.landscape.scene;

import app.render.gl.DisplayUtil;
import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.pixi.DisplayObject;
import app.core.time.StageChanges;

import yo.lib.gl.stage.landscape.LandscapePart;

public class LightsLandscape extends LandscapePart {

    public LightsLandscape(String id) {
        super(id);
        transformDeltaX(1500);
    }

    private void updateLights() {
        boolean visible = this.getStageModel().light.isDark();
        float[] mainMatrix = VectorUtils.create();
        this.getStageModel().fillColor(mainMatrix, 1500);
        float[] matrix = VectorUtils.create();
        this.getStageModel().fillColorForType(matrix, 1500, "light");
        DisplayObject lightsMc = getContainer().findDob("lights");
        DisplayObject bodyMc = getContainer().findDob("body");
        DisplayUtil.propagateMatrix(bodyMc, mainMatrix);
        DisplayObject snow = getContainer().findDob("snow");
        if (snow != null) {
            float[] matrix2 = VectorUtils.create();
            this.getStageModel().fillColorForType(matrix2, 1500, "snow");
            DisplayUtil.propagateMatrix(snow, matrix2);
        }
        // Visibility is set on every call, but the light matrix is applied only while the lights
        // are shown, so hidden lights keep their last tint.
        lightsMc.setVisible3(visible);
        if (visible) {
            DisplayUtil.propagateMatrix(lightsMc, matrix);
        }
    }

    @Override
    protected void onUpdate(StageChanges delta) {
        if (delta.all || delta.light) {
            updateLights();
        }
    }

    @Override
    protected void doAttach() {
        updateLights();
    }

    @Override
    protected void doDetach() {
    }
}
