/*
 * Walk that aims half the creature's width beyond one edge of a random zone, past x1 or past x2,
 * so the creature clears the zone; when the walk finishes uncancelled and repeatWalk is set, the
 * creature exits.
 */
package app.creature;

import app.landscape.actors.RandomZone;

public class WalkTask extends ReachValueTask {
    public boolean repeatWalk = true;
    private int direction = 0;
    private RandomZone walkRange;

    public WalkTask(MovableCreature creature, RandomZone walkRange) {
        super(creature);
        this.walkRange = walkRange;
    }


    public void setDirection(int value) {
        direction = value;
    }

    @Override
    protected void doFinish() {
        super.doFinish();
        if(myIsCancelled) return;
        if(direction==0) return;
        if(repeatWalk) {
            creature.exit();
        }
    }

    // Direction 1 walks left, 2 walks right.
    @Override
    protected void doStart() {
        if(direction == 0) {
            // With no direction given, state 2 keeps walking right and any other state walks left.
            direction = creature.getState() == 2 ? 2 : 1;
        }
      if(direction == 1) {
          setTarget(walkRange.x1 - creature.getMeasuredWidth() / 2.0F);
      } else if(direction == 2) {
          setTarget(walkRange.x2 + creature.getMeasuredWidth() / 2.0F);
      }
        super.doStart();
    }
}
