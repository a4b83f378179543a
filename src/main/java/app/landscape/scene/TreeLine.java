/*
 * Builds five SnowTree parts, tree1 to tree5, that may show the seasonal swap, then fir1 and fir2,
 * which never do.
 */
package app.landscape.scene;

import yo.lib.gl.stage.landscape.LandscapePart;

public class TreeLine extends LandscapePart {
    public TreeLine() {
        Math.random();
        Math.random();
        for (int i = 0; i < 5; i++) {
            String name = "tree" + (1 + i);
            SnowTree tree = new SnowTree(name);
            addChild(tree);
            tree.snowAllowed = true;
        }
        for (int i2 = 0; i2 < 2; i2++) {
            addChild(new SnowTree("fir" + (1 + i2)));
        }
    }
}
