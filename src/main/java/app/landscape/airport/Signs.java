/*
 * Creates a snow-ground view for each sign with a non-zero offset and uses that offset as its
 * distance.
 */
package app.landscape.airport;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;

public class Signs extends LandscapePart {
    /**
     * Index i maps to sign(i+1)_mc and zero entries are skipped. So sign2_mc gets 20, sign5_mc to
     * sign8_mc get 100, and signs 1, 3 and 4 are not created.
     */
    private final static float[] signOffsets = new float[] {
            0,
            20,
            0,
            0,
            100,
            100,
            100,
            100
    };

    public Signs() {

        for (int i = 0 ; i < signOffsets.length; i++) {
            float offset = signOffsets[i];
            if (offset == 0) continue;
            String name = "sign" + (i + 1) + "_mc";
            LandscapePart item = new SnowGroundView(name, offset);
            this.addChild(item);
        }
    }
}
