/*
 * Builds a creature from the "woman" armature factory with a hat and six laugh path names, and
 * adds a random enlargement to each scale update while the creature is enabled.
 */
package app.creature2;

import dragonBones.ArmatureFactory;

import app.creature.CreatureContext;
import rs.lib.util.StringUtil;

public final class WomanCreature extends ManCreature {
    public WomanCreature(CreatureContext creatureContext) {
        super(creatureContext);
        ArmatureFactory factory = creatureContext.getArmatureFactories().getFactory("woman");
        this.setBody(new WomanArmatureBuilder(this, factory));
        // The names run "woman_laugh-" followed by the formatted numbers 1 through 6, in order.
        this.pathParts = new String[]{"woman_laugh-" + StringUtil.Companion.formatNumber(1), "woman_laugh-" + StringUtil.Companion.formatNumber(2), "woman_laugh-" + StringUtil.Companion.formatNumber(3), "woman_laugh-" + StringUtil.Companion.formatNumber(4), "woman_laugh-" + StringUtil.Companion.formatNumber(5), "woman_laugh-" + StringUtil.Companion.formatNumber(6)};
        this.setHasHat(true);
    }

    @Override
    public void updateScale2() {
        if (this.isEnabled()) {
            double scale = this.getScale();
            // The factor lies in [1, 1.1), so a scale of 2 becomes something between 2 and 2.2.
            this.setScale((float) (scale * (1 + 0.1F * Math.random())));
        }

        super.updateScale2();
    }
}
