package app.creature2;

import dragonBones.ArmatureFactory;

import app.creature.CreatureContext;
import rs.lib.util.StringUtil;

public final class WomanCreature extends ManCreature {
    public WomanCreature(CreatureContext creatureContext) {
        super(creatureContext);
        ArmatureFactory factory = creatureContext.getStage().getFactory("woman");
        this.setBody(new WomanArmatureBuilder(this, factory));
        // Six laugh frame names, numbered 1 to 6 through StringUtil.format.
        this.pathParts = new String[]{"woman_laugh-" + StringUtil.Companion.format(1), "woman_laugh-" + StringUtil.Companion.format(2), "woman_laugh-" + StringUtil.Companion.format(3), "woman_laugh-" + StringUtil.Companion.format(4), "woman_laugh-" + StringUtil.Companion.format(5), "woman_laugh-" + StringUtil.Companion.format(6)};
        this.hasHat = true;
    }

    @Override
    public void updateScale() {
        if (this.isEnabled) {
            double scale = this.getScale();
            this.setScale((float) (scale * (1 + 0.1F * Math.random())));
        }

        super.updateScale();
    }
}
