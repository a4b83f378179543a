/*
 * Sets up a creature drawn with the "boy" armature factory at a starting temperature of 16, and
 * enlarges it before the inherited scale update runs.
 */
package app.creature2;

import dragonBones.ArmatureFactory;

import app.creature.CreatureContext;

public final class BoyCreature extends ManCreature {
    @Override
    public void updateScale2() {
        this.widthFactor = 15.6F / getVectorScale();
        this.heightFactor = 40.0F / getVectorScale();
        // The factor depends on temperature: at 16 it is 1 + 0.4 * 4 / 8 = 1.2, so the current
        // scale grows by a fifth.
        this.setScale(this.getScale() * CreatureScale.INSTANCE.getLargeScale(this.getTemperature()));
        super.updateScale2();
    }

    public BoyCreature(CreatureContext creatureContext) {
        super(creatureContext);
        ArmatureFactory factory = creatureContext.getArmatureFactories().getFactory("boy");
        this.setBody(new ManAppearance(this, factory));
        this.setTemperature(16.0F);
    }
}
