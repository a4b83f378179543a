/*
 * Wraps one palm clip in two animations: a SwayAnimation on the whole clip and a LeafSwayAnimator
 * on its leaf children.
 */
package app.village;

import rs.lib.gl.animation.SwayAnimation;
import rs.lib.mp.pixi.DisplayObjectContainer;

public class PalmItem {
    private SwayAnimation sprite;
    private LeafSwayAnimator sway;

    public PalmItem(DisplayObjectContainer dob) {
        this.sprite = new SwayAnimation(dob);
        this.sprite.setName(dob.name);
        // The period is random between 4 and 5, so the palms do not sway in step.
        this.sprite.setPeriod((float) (4.0d + Math.random()));
        this.sprite.setDamping(0.9f);
        this.sway = new LeafSwayAnimator(dob);
    }

    /**
     * Disposes the clip's sway and stops the leaf timer, which also unhooks its tick listener.
     */
    public void dispose() {
        this.sprite.dispose();
        this.sway.stop();
    }

    public LeafSwayAnimator getSway() {
        return this.sway;
    }

    public SwayAnimation getSprite() {
        return this.sprite;
    }
}
