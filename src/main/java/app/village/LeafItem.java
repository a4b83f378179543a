/*
 * Pairs a leaf display object with the phase that LeafSwayAnimator feeds into a sine.
 */
package app.village;

import rs.lib.mp.pixi.DisplayObject;

public class LeafItem {
    public DisplayObject leaf;
    public float angle = 0.0f;

    public LeafItem(DisplayObject leaf) {
        this.leaf = leaf;
    }
}
