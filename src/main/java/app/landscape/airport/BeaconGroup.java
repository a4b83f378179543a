/*
 * Places one beacon's grass, body and light into the ground and light layers, and shows the light
 * only while the stage model reports dark. It overrides SnowGroundView's snow-layer update and
 * uses the inherited widthMeters as the distance for each layer it adds to.
 */
package app.landscape.airport;

import app.render.gl.TextureDisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;

public class BeaconGroup extends SnowGroundView {

    public BeaconGroup(String bookKey, float atDistance) {
        super(bookKey, atDistance);
    }

    @Override
    protected void updateSnowLayer() {
        boolean lightOn = this.getStageModel().light.isDark();
        DisplayObjectContainer container = this.getContainer();
        TextureDisplayObject mc = (TextureDisplayObject) container.findDob("grass_mc");
        // grass_mc is optional; when it is absent only the beacon parts are placed.
        if (mc != null) {
            this.addToLayer(mc, this.widthMeters, "ground");
        }
        DisplayObjectContainer beaconNative = (DisplayObjectContainer) container.findDob("beacon_mc");
        if (beaconNative != null) {
            // Lookups for the body and the light then run inside the beacon_mc container.
            container = beaconNative;
            this.addToLayer(container.findDob("body_mc"), this.widthMeters, "ground");
            mc = (TextureDisplayObject) container.findDob("light_mc");
            if (mc != null) {
                // The light is hidden in daylight and is added to the light layer only when it is
                // dark.
                mc.setVisible3(lightOn);
            }
            if (lightOn) {
                this.addToLayer(mc, this.widthMeters, "light");
            }
        }
    }
}
