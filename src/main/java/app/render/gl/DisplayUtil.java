/*
 * Pushes a color-transform matrix down a display tree. It recurses through containers and skips
 * hidden children along with everything below them.
 */
package app.render.gl;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;

public final class DisplayUtil {
    private DisplayUtil() {
    }

    public static void propagateMatrix(DisplayObject displayObject, float[] matrix) {
        // A null matrix leaves the whole tree untouched.
        if (matrix == null) {
            return;
        }
        // a texture display object takes the matrix itself, containers pass it to their visible children

        if (displayObject instanceof TextureDisplayObject) {
            displayObject.setColorTransform(matrix);
            return;
        }

        if (!(displayObject instanceof DisplayObjectContainer)) {
            return;
        }

        DisplayObjectContainer container = (DisplayObjectContainer)displayObject;
        int cnt = container.getChildren().size();
        for (int i = 0; i < cnt; i++) {
            DisplayObject child = container.getChildAt(i);
            if (!child.isVisible()) {
                continue;
            }
            propagateMatrix(child, matrix);
        }
    }
}
