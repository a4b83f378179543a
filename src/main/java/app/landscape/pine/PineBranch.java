/*
 * Wraps one pine layer clip. Colour matrices go to its body_mc and snow_mc children, and rotation
 * goes to the whole clip. When the clip is not a container or has no body_mc, the clip itself
 * serves as the body, and the snow step is skipped if snow_mc is absent. angle holds the sway
 * phase that SwayingPine advances.
 */
package app.landscape.pine;

import app.render.gl.DisplayUtil;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;

public class PineBranch {

    private DisplayObject root;
    private DisplayObject body;
    private DisplayObject snow;
    public float angle = 0;

    public PineBranch(DisplayObject branchMc) {
        this.root = branchMc;
        DisplayObjectContainer clip = (branchMc instanceof DisplayObjectContainer)? (DisplayObjectContainer)branchMc: null;
        if (clip != null) {
            body = clip.findDob("body_mc");
            snow = clip.findDob("snow_mc");
        }
        if (body == null) {
            body = root;
        }
    }

    public void applyTransform(float[] colorMatrix, float[] snowMatrix) {
        DisplayUtil.propagateMatrix(body, colorMatrix);
        if (snow != null ) DisplayUtil.propagateMatrix(snow, snowMatrix);
    }

    public void rotate(float degrees) {
        root.setRotation(degrees);
    }

}
