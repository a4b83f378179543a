/*
 * Adds four lantern views, lantern1_mc to lantern4_mc, as children of this part.
 */
package app.village;

import yo.lib.gl.stage.landscape.LandscapePart;

public class LanternsLandscape extends LandscapePart {
    public LanternsLandscape() {
        int n = 4;
        for (int i = 0; i < n; i++) {
            String name = "lantern" + (i + 1) + "_mc";
            addChild(new LanternView(name));
        }
    }
}
