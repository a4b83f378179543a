/*
 * Builds eight pinned static sprite children that all share distance 900; CityScene then places
 * the whole layer at z 500.
 */
package app.holiday;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.StaticSpritePart;

public class TreesLayer extends LandscapePart {
    public TreesLayer() {
        super("trees");
        // sprites are named tree1 .. tree8
        int i = 0;
        while (i < 8) {
            i++;
            String name = "tree" + i;
            StaticSpritePart tree = new StaticSpritePart(name, 900.0F);
            tree.pinned = true;
            addChild(tree);
        }
    }
}
