/*
 * Armature container for a creature: it wraps the creature's target display object, cast to a
 * container, keeps the given armature factory, and renames that target to "body".
 */
package app.creature;

import app.render.animation.PoseState;

import dragonBones.ArmatureFactory;

import rs.lib.gl.armature.ArmatureContainer;
import rs.lib.mp.pixi.DisplayObjectContainer;

public class CreatureView extends ArmatureContainer {
    protected PoseState poseState = new PoseState();

    public CreatureView(MovableCreature creature, ArmatureFactory armatureFactory) {
        super((DisplayObjectContainer) creature.getTarget());
        this.factory = armatureFactory;

        creature.getTarget().name = "body";
    }

    public static final class Companion {
        private Companion() {
        }

    }
}
