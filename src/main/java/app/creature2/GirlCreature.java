/*
 * Girl figure: it builds its appearance from the "girl" armature factory and starts at temperature
 * 16.
 */
package app.creature2;

import dragonBones.ArmatureFactory;

import app.creature.CreatureContext;

public final class GirlCreature extends ManCreature {
   public GirlCreature(CreatureContext creatureContext) {
      super(creatureContext);
      ArmatureFactory armatureFactory = creatureContext.getArmatureFactories().getArmatureFactory("girl");
      this.setBody(new GirlAppearance(this, armatureFactory));
      this.setTemperature(16.0F);
   }

   @Override
   public void updateScale2() {
      this.widthFactor = 15.6F / this.getScale();
      this.heightFactor = 40.0F / this.getScale();
      // The width and height factors are computed from the scale before the temperature-based
      // factor multiplies it, and then the base class continues.
      float scale = this.getScale();
      this.setScale(scale * CreatureScale.INSTANCE.getLargeScale(this.getTemperature()));
      super.updateScale2();
   }
}
