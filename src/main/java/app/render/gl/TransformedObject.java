/*
 * Base for display objects drawn through a SceneRenderer. Each applyTransform composes this
 * object's 2D affine matrix with the matrix of the renderer remembered from the previous call,
 * transposes the result and multiplies it by the render matrix. It then hands the result to the
 * subclass through setMatrix. The remembered renderer also receives texture hits and is told to
 * unregister this object on dispose.
 */
package app.render.gl;

import android.opengl.Matrix;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.display.MatrixUtil;

public abstract class TransformedObject extends DisplayObject {
    /**
     * Scratch arrays reused on every call, so no matrices are allocated per frame.
     */
    private final float[] stateMatrix = MatrixUtil.Companion.create();
    private final float[] transposedMatrix = new float[16];
    private final float[] combinedMatrix = new float[16];

    private SceneRenderer lastRenderer = null;

    // concatenates the previous renderer's 2D affine matrix with this object's one,
    // then multiplies the result with the render matrix
    protected void applyTransform(SceneRenderer parentRenderer, float[] renderMatrix) {
        float[] tm = this.getMatrix();
        // The renderer used here is the one stored by the previous call. On the first call, the
        // object's own matrix is used alone.
        if (lastRenderer != null) {
            float[] pm = lastRenderer.matrix;
            if (pm != null) {
                float[] sm = this.stateMatrix;
                sm[0] = pm[0] * tm[0] + pm[1] * tm[3];
                sm[1] = pm[0] * tm[1] + pm[1] * tm[4];
                sm[2] = pm[0] * tm[2] + pm[1] * tm[5] + pm[2];
                sm[3] = pm[3] * tm[0] + pm[4] * tm[3];
                sm[4] = pm[3] * tm[1] + pm[4] * tm[4];
                sm[5] = pm[3] * tm[2] + pm[4] * tm[5] + pm[5];
                tm = sm;
            }
        }

        MatrixUtil.Companion.copy(tm, this.combinedMatrix);

        // The copy is transposed first, and renderMatrix is then applied on the left of it.
        Matrix.transposeM(this.transposedMatrix, 0, this.combinedMatrix, 0);
        Matrix.multiplyMM(this.combinedMatrix, 0, renderMatrix, 0, this.transposedMatrix, 0);
        lastRenderer = parentRenderer;

        this.setMatrix(this.combinedMatrix);
    }

    @Override
    protected void onDispose() {
        if (lastRenderer != null) {
            lastRenderer.unregister(this);
        }
        lastRenderer = null;
    }

    abstract protected void updateBounds();

    abstract protected void setMatrix(float[] matrix);

    /**
     * Returns false until applyTransform has stored a renderer.
     */
    protected boolean handleHit(Texture texture, int priority) {
        if (lastRenderer == null) {
            return false;
        }
        return lastRenderer.addTexture(texture, priority);
    }
}
