/*
 * Same light logic as a lantern, but built on SnowGroundView. The body goes to the ground and the
 * light, shown only while the stage model reports dark, goes to the light layer, both at the
 * inherited widthMeters.
 */
package app.landscape.airport;

import engine.core.Log2;
import rs.lib.mp.pixi.DisplayObject;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;

public class Pole extends SnowGroundView {

    public Pole(float atDistance, String path) {
        super(path, atDistance);
    }

    @Override
    protected void updateSnowLayer() {
        boolean lightOn = this.getStageModel().light.isDark();
        DisplayObject light = this.getContainer().findDob("light_mc");
        DisplayObject mc = this.getContainer().findDob("body_mc");
        // A missing body logs an error and skips the light as well.
        if (mc == null) {
            Log2.error("Pole body missing, path=" + this.path);
            return;
        }
        this.addToGround(mc, this.widthMeters);
        if (light != null) {
            light.setVisible3(lightOn);
            if (lightOn) {
                this.addToLayer(light, this.widthMeters, "light");
            }
        }
    }

}
