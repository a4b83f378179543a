package app.creature2;

import app.creature.CreatureTask;

/**
 * Keeps the Man typed as Man for subclasses, in addition to what CreatureTask stores.
 */
public class ManScriptBase extends CreatureTask {
    protected Man man;

    public ManScriptBase(Man man) {
        super(man);
        this.man = man;
    }

    public Man getMan() {
        return man;
    }
}
