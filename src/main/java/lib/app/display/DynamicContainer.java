package lib.app.display;

import rs.lib.mp.pixi.DisplayObjectContainer;

/**
 * A container whose children are added later: a landscape part that finds it empty still takes
 * it as its display object.
 */
public class DynamicContainer extends DisplayObjectContainer {
}
