/*
 * Actor bound to a movable creature; runChain first recurses into a nested creature task, so the
 * innermost task's onRun fires before each outer one.
 */
package app.creature;

import rs.lib.gl.actor.ActorBase;

public class CreatureTask extends ActorBase {
    protected MovableCreature creature;

    public CreatureTask(MovableCreature creature) {
        super(creature);
        this.creature = creature;
    }

    public void runChain() {
        if(mySubScript != null && mySubScript instanceof CreatureTask) {
            ((CreatureTask)mySubScript).runChain();
        }
        onRun();
    }

    protected void onRun() {
    }
}
