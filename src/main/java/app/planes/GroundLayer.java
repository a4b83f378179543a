/*
 * Before each validation, lays out its first child, which must be a PlaneLayer, from this sprite's
 * width and 80% of its height.
 */
package app.planes;

import app.sky.scene.ScenePart;
import app.sky.scene.SkyChildSprite;

public class GroundLayer extends SkyChildSprite {
    public GroundLayer (ScenePart parent) {
        super(parent);
    }

    @Override
    protected void onBeforeValidate () {
        PlaneLayer layer = (PlaneLayer) getChildAt(0);
        float planeTop = getWidth();
        float groundY = getHeight() * 0.8f;
        layer.setBounds(0, groundY, planeTop, groundY);
    }
}
