/*
 * Builds seventeen beacon groups, beacon1_mc to beacon17_mc, each at the distance stored at its
 * index, and adds them hidden.
 */
package app.landscape.airport;

import yo.lib.gl.stage.landscape.LandscapePart;

public class Beacons extends LandscapePart {

    // Beacon distances
    private final static float[] beaconSizes = new float[] {
            20, 20, 50, 50, 50, 50, 20, 20, 50, 50, 50, 200, 200, 200, 200, 200, 200
    };

    public Beacons() {
        // Index 0 yields beacon1_mc at distance 20, and it is the only beacon with
        // wrapNonContainer set.
        for (int i = 0 ; i < beaconSizes.length; i++) {
            float atDistance = beaconSizes[i];
            String name = "beacon" + (i + 1) + "_mc";
            BeaconGroup view = new BeaconGroup(name, atDistance);
            if (i == 0) {
                view.wrapNonContainer = true;
            }
            view.setVisible(false);
            this.addChild(view);
        }
    }
}
