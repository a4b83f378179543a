/*
 * Groups four poles under poles_mc at distance 400; because the loop starts at 1, the paths run
 * from pole2_mc to pole5_mc.
 */
package app.landscape.airport;

import yo.lib.gl.stage.landscape.LandscapePart;

public class Poles extends LandscapePart {

    public Poles() {
        super("poles_mc");

        for(int i = 1; i < 5; i++) {
            String path = "pole" + (i + 1) + "_mc";
            LandscapePart pole = new Pole(400, path);
            this.addChild(pole);
        }
    }
}
