/*
 * A lantern whose body is placed on the ground and whose light is shown and layered only while the
 * stage model reports dark, both at the distance passed to the constructor. It refreshes on attach
 * and again on any stage change that is full or touches light.
 */
package app.landscape.airport;

import app.core.time.StageChanges;
import engine.core.Log2;
import rs.lib.mp.pixi.DisplayObject;
import yo.lib.gl.stage.landscape.LandscapePart;

public class Lantern extends LandscapePart {

    /**
     * The default of 100 is always replaced by the constructor argument.
     */
    private float lightRadius = 100;

    public Lantern(float atDistance, String path) {
        super(path);
        this.lightRadius = atDistance;
    }

    private void updateLantern() {
        boolean lightOn = this.getStageModel().light.isDark();
        DisplayObject light = this.getContainer().findDob("light_mc");
        DisplayObject mc = this.getContainer().findDob("body_mc");
        // Without a body the lantern logs an error and also skips its light.
        if (mc == null) {
            Log2.error("Lantern body missing, path=" + this.path);
            return;
        }
        this.addToGround(mc, this.lightRadius);
        if (light != null) {
            light.setVisible3(lightOn);
            if (lightOn) {
                this.addToLayer(light, this.lightRadius, "light");
            }
        }
    }

    @Override
    protected void onUpdate(StageChanges changes) {
        if (changes.all || changes.light) {
            this.updateLantern();
        }
    }

    @Override
    protected void doAttach() {
        this.updateLantern();
    }

    @Override
    protected void doDetach() {
    }
}
