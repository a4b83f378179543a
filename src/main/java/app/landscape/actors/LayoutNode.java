package app.landscape.actors;

import java.util.ArrayList;

/**
 * A node in a tree of layout items: the route search's cost so far and position along its item.
 */
public class LayoutNode {
    public LayoutNode parent;
    public ZoneBounds item;
    public float position = 0;
    public float cost = 0;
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
