/*
 * Dog built from the context's "dog" armature factory with a DogRig body, a numbered name, path
 * parts and a tint amount. Each advance steps the body, when enabled, before the base advance, and
 * each frame refreshes the tint.
 */
package app.creature.dog;

import dragonBones.ArmatureFactory;

import app.render.gl.AppMotionEvent;

import app.creature.CreatureContext;
import app.creature.MovableCreature;

public class DogCreature extends MovableCreature {
    public DogCreature(CreatureContext context) {
        super(context);

        ArmatureFactory armatureFactory = context.getArmatureFactories().getFactory("dog");
        // Each dog takes the current count and then increments it, so successive dogs get distinct
        // numbers.
        name = "dog-" + instanceCount;
        instanceCount++;

        setBody(new DogRig(this, armatureFactory));
        pathParts = new String[] {"dog-05", "dog-06", "dog-07", "dog-08"};
        tintAmount = 0.2f;
    }

    public DogRig getDogRig() {
        return (DogRig) getBody();
    }

    public void refreshRig() {
        ((DogRig)getBody()).initColor();
    }

    @Override
    public void advance(long dt) {
        if(isDisposed()) return;

        // The body gets dt divided by 1000, e.g. 16 becomes 0.016, while the base class gets dt
        // unchanged.
        float seconds = dt / 1000f;
        if(getBody().isEnabled()) {
            getBody().advance(seconds);
        }
        super.advance(dt);
    }

    @Override
    protected void onDispose() {
        super.onDispose();
    }

    @Override
    protected void onFrame(AppMotionEvent e) {
        updateTint();
    }
}
