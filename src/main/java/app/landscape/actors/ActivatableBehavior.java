/*
 * Holds an on/off flag for a placement and gives empty default hooks for a ManCreature entering,
 * leaving or asking for a motion script, for subclasses to override.
 */
package app.landscape.actors;

import app.creature2.ManCreature;
import lib.core.script.Script;
import rs.lib.mp.pixi.Point;

public class ActivatableBehavior extends Placement {
    private boolean active = false;

    public ActivatableBehavior() {
        new Point();
    }

    public void setActive(boolean value) {
        if (this.active == value) return;
        this.active = value;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Returns null by default, so callers get no motion script unless a subclass supplies one.
     */
    public Script createMotion(ManCreature man, float dt) {
        return null;
    }

    public void onEnter(ManCreature man) {

    }

    public void onExit(ManCreature man) {

    }
}
