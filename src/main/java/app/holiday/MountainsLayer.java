/*
 * Builds one pinned static sprite child per entry of the public static distances array, 8000 and
 * 15000; the array is read at construction, so later changes to it don't alter layers already
 * built.
 */
package app.holiday;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.StaticSpritePart;

public class MountainsLayer extends LandscapePart {
    public static float[] distances = {8000.0F, 15000.0F};

    public MountainsLayer() {
        super("mountains");
        // sprites are named mountain1, mountain2, ...
        for (int i = 0; i < distances.length; i++) {
            float distance = distances[i];
            String name = "mountain" + (i + 1);
            StaticSpritePart mountain = new StaticSpritePart(name, distance);
            mountain.pinned = true;
            addChild(mountain);
        }
    }
}
