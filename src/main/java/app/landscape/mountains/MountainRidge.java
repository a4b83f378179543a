/*
 * A snow ground view subtype that passes its name and distance straight through.
 */
package app.landscape.mountains;

import yo.lib.gl.stage.landscape.parts.SnowGroundView;

public class MountainRidge extends SnowGroundView {

    public MountainRidge(String lowerNeadMcName, float distance ) {
        super(lowerNeadMcName, distance);
    }
}
