package app.landscape.actors;

import java.util.ArrayList;

/**
 * A node in a tree of layout items whose offsets are relative to the parent.
 */
public class LayoutNode {
    public LayoutNode parent;
    public ZoneBounds item;
    public float offsetX = 0;
    public float offsetY = 0;
    public ArrayList<LayoutNode> children;

    /**
     * Passing a parent adds this node to that parent's children.
     */
    public LayoutNode(LayoutNode parent) {
        this.children = new ArrayList<LayoutNode>();
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

}
