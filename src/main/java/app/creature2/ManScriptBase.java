/*
 * Base for creature tasks that need a typed ManCreature reference alongside CreatureTask's own.
 */
package app.creature2;

import app.creature.CreatureTask;

public class ManScriptBase extends CreatureTask {
    protected ManCreature man;

    public ManScriptBase(ManCreature man) {
        super(man);
        this.man = man;
    }

    public ManCreature getMan() {
        return man;
    }
}
