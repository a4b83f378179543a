package base.android.layout;

import rs.lib.gl.view.layout.GridLayout;

/**
 * A grid of equal tiles (the tree's GridLayout under the name the forecast panel uses).
 */
public class TileLayout extends GridLayout {
}
