/*
 * Abstract hook that turns a CreatureContext into a new MovableCreature.
 */
package app.creature2;

import app.creature.CreatureContext;
import app.creature.MovableCreature;

public abstract class CreatureBuilder {
   public abstract MovableCreature build(CreatureContext creatureContext);
}
