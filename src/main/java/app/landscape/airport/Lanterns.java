/*
 * Groups five lanterns, lantern1_mc to lantern5_mc, each at distance 400, under the lanterns_mc
 * container.
 */
package app.landscape.airport;

import yo.lib.gl.stage.landscape.LandscapePart;

public class Lanterns extends LandscapePart {

    public Lanterns() {
        super("lanterns_mc");

        for (int i = 0; i < 5; i++) {
            String path = "lantern" + (i + 1) + "_mc";
            LandscapePart view = new Lantern(400, path);
            this.addChild(view);
        }
    }
}
