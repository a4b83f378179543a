/*
 * Walks a creature along x until it passes a target, then snaps it onto the target and finishes.
 * doStart picks the state from the target's side, starts the walk animation on the Profile
 * armature and listens for loop completions. doTick moves the creature by its velocity and eases
 * speed toward speedScale. The target is checked on each animation loop, or on every tick when
 * deferred is true. doFinish removes the listener and, unless cancelled, disables the body.
 */
package app.creature;

import dragonBones.Armature;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class ReachValueTask extends app.creature.CreatureTask {
    public boolean deferred = false;
    /**
     * NaN means no target: checkTarget does nothing and doStart leaves the state as it is.
     */
    private float targetValue = Float.NaN;
    private Armature armature;

    public ReachValueTask(MovableCreature creature) {
        super(creature);
    }

    // State 1 walks left, state 2 walks right.
    private void checkTarget() {
        if(Float.isNaN(targetValue)) return;
        if(creature.getState() == 1) {
            // Overshoot is clamped, so the creature ends exactly on the target before finishing.
            if(creature.getWorldX() < targetValue) {
                creature.setWorldX(targetValue);
                finish();
            }
          } else {
            if (this.creature.getWorldX() > this.targetValue) {
                this.creature.setWorldX(this.targetValue);
                finish();
            }
        }
    }

    /**
     * Called on each completed animation loop.
     */
    private EventListener<Event> loopListener = (EventListener<Event>) event -> {
        ReachValueTask that = ReachValueTask.this;
        that.creature.refreshTween();

        // If refreshTween left the task stopped, the target is not checked.
        if(!myIsRunning) return;
        tryCheck();

        if(!myIsRunning) return;
    };

    public void setTarget(float value) {
        targetValue = value;
    }

    private void tryCheck() {
        if(deferred) return;
        checkTarget();
    }

    @Override
    protected void doFinish() {
        armature.removeEventListener("loopComplete", loopListener);
        if(isCancelled()) return;
        creature.getBody().setEnabled(false);
    }

    @Override
    protected void doPlay(boolean value) {
    	if(creature.isDisposed()) return;
        creature.getBody().setEnabled(value);
    }

    @Override
    protected void doStart() {
        creature.getBody().setAnimationName("walk");
        armature = creature.getBody().selectArmature("Profile");
        if(!Float.isNaN(targetValue)) {
            creature.setState(targetValue > creature.getWorldX() ? 2 : 1);
        }
        creature.updateDensity();
        creature.getBody().play2();
        creature.getBody().setEnabled(isPlay());
        armature.addEventListener("loopComplete", loopListener);
    }

    @Override
    protected void doTick(long dt) {
        creature.setWorldX(creature.getWorldX() + creature.vx * dt);
        if(!Float.isNaN(creature.speedScale)) {
            // The step is scaleX3 per unit of dt, signed toward speedScale; e.g. speed 1,
            // speedScale 2, scaleX3 0.01 and dt 16 give +0.16.
            float step = (creature.getSpeed() < creature.speedScale ? creature.scaleX3 : -creature.scaleX3) * dt;
            // The product stays positive only while the stepped speed is still short of
            // speedScale; otherwise speed lands on speedScale and NaN marks the easing as done.
            if ((creature.speedScale - (creature.getSpeed() + step)) * step > 0) {
                creature.setSpeed(creature.getSpeed() + step);
            } else {
                creature.setSpeed(creature.speedScale);
                creature.speedScale = Float.NaN;
            }
            creature.updateDensity();
        }
        if(deferred) {
            checkTarget();
        }
    }
}
