/*
 * Clips its content to its bounds and draws an external display object through a nested ScaleNode,
 * whose setMatrix hook sets the renderer's matrix and mask around drawItem. A ColorQuad is added
 * after the scale node and sized to the box before each validation. Its vertices 0 and 1 get alpha
 * 0.4 and vertices 2 and 3 get alpha 1.
 */
package app.render.gl;

import rs.lib.gl.control.LayoutBox;
import rs.lib.mp.pixi.DisplayObject;

public class TexturedContainer extends LayoutBox {

    private DisplayObject frame;
    private float scale;
    private ScaleNode scaleNode;
    private ColorQuad innerSprite;

    public TexturedContainer() {
        super();
        this.setClipToBounds(true);
        scaleNode = new ScaleNode();
        // With scaleY at -0.5, setScale places the node at y = -scale * -0.5; a scale of 10 gives
        // y = 5.
        scaleNode.setScaleY(-0.5f);
        this.addChild(scaleNode);
        innerSprite = new ColorQuad();
        this.addChild(innerSprite);
        innerSprite.setVertexColorAlpha(0, 0, 0.4f);
        innerSprite.setVertexColorAlpha(1, 0, 0.4f);

        innerSprite.setVertexColorAlpha(2, 0, 1);
        innerSprite.setVertexColorAlpha(3, 0, 1);

    }

    public void setFrame(DisplayObject frame) {
        this.frame = frame;
    }

    @Override
    protected void onBeforeValidate() {
        innerSprite.setWidth(getWidth());
        innerSprite.setHeight(getHeight());
    }

    public void setScale(float value) {
        // Repeating the same value returns before moving the node.
        if (scale == value) return;
        scale = value;
        scaleNode.setY(-scale * scaleNode.getScaleY());
    }

    private class ScaleNode extends TransformedObject {

        @Override
        protected void setMatrix(float[] value) {
            // The matrix and mask are set only for this drawItem call and reset to null
            // afterwards, so later draws do not use them; the stage must be an Engine.
            SceneRenderer renderer = (SceneRenderer) ((Engine) getStage()).getRenderer();
            renderer.matrix = getMatrix();
            renderer.mask = getBounds();
            if (frame != null) {
                renderer.drawItem(frame);
            }
            renderer.matrix = null;
            renderer.mask = null;
        }

        @Override
        protected void updateBounds() {
        }
    }
}
