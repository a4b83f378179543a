/*
 * Walks a man along his position axis toward a target z, shifting his world x in proportion to
 * progress while the walk armature plays. setTargetZ, and optionally setTargetTime, come before
 * start. doStart picks the direction and armature side and subscribes to loop completions, and
 * doTick advances the position on each tick. Reaching the target clamps the position and finishes
 * the script. reachedLoopEnd decides whether the target check runs on every tick or once per
 * animation loop.
 */
package app.creature2;

import dragonBones.Armature;

import engine.core.Log2;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class WalkTween extends ManScriptBase {
    public boolean reachedLoopEnd = false;
    private Armature armature;
    /**
     * Stays NaN until setTargetZ is called; while it is NaN, doStart picks state 4 and each check
     * only logs an error.
     */
    private float targetZ = Float.NaN;
    private float startZ = Float.NaN;
    /**
     * Target world x; if left NaN it falls back to the starting world x, so x stays where it was.
     */
    private float targetTime = Float.NaN;
    private float startTime = Float.NaN;
    private EventListener<Event> loopListener = event -> {
        this.man.refreshTween();
        if (!this.myIsRunning) {
            return;
        }

        this.checkTargetOnLoop();
        if (!this.myIsRunning) {
            return;
        }

    };

    public WalkTween(ManCreature man) {
        super(man);
    }

    /**
     * State 4 walks toward smaller positions, so overshooting there means dropping below the
     * target; every other state checks for passing above it.
     */
    private void checkTargetZ() {
        if (Float.isNaN(this.targetZ)) {
            Log2.error("myTargetZ is Float.NaN");
        } else if (this.man.getState() == 4) {
            if (this.man.getPosition() < this.targetZ) {
                this.man.setPosition(this.targetZ);
                this.finish();
            }
        } else if (this.man.getPosition() > this.targetZ) {
            this.man.setPosition(this.targetZ);
            this.finish();
        }

    }

    private void checkTargetOnLoop() {
        if (!this.reachedLoopEnd) {
            this.checkTargetZ();
        }

    }

    public void setTargetZ(float targetZ) {
        this.targetZ = targetZ;
    }

    @Override
    protected void doFinish() {
        // The listener is removed whether the walk completed or was cancelled.
        if (this.myIsCancelled) {
            if (this.armature != null) {
                this.armature.removeEventListener("loopComplete", this.loopListener);
            }
            return;
        }

        this.armature.removeEventListener("loopComplete", this.loopListener);
    }

    @Override
    protected void doPlay(boolean isPlay) {
        this.man.getBody().setEnabled(isPlay);
    }

    @Override
    protected void doStart() {
        String side = "Front";
        ManCreature man = this.man;
        int state;
        // A target ahead gives state 3, drawn from the "Back" side; otherwise the state is 4,
        // drawn from the "Front" side.
        if (this.targetZ > this.man.getPosition()) {
            state = 3;
        } else {
            state = 4;
        }

        man.setState(state);
        if (this.man.getState() == 3) {
            side = "Back";
        }

        this.man.setPreviousMan(null);
        this.man.getBody().setAnimationName("walk");
        this.armature = this.man.getBody().selectArmature(side);
        this.startTime = this.man.getWorldX();
        if (Float.isNaN(this.targetTime)) {
            this.targetTime = this.startTime;
        }

        this.startZ = this.man.getPosition();
        this.man.getBody().play2();
        this.man.getBody().setEnabled(this.myIsPlay);
        // The listener is added only after the armature is selected, so doFinish removes it from
        // that same armature.
        this.armature.addEventListener("loopComplete", this.loopListener);
    }

    @Override
    protected void doTick(long delta) {
        ManCreature man = this.man;
        man.setPosition(man.getPosition() + man.vz * delta);
        float travelled = this.man.getPosition() - this.startZ;
        // When startZ equals targetZ the walk counts as fully progressed.
        float span = this.targetZ - this.startZ;
        // Example: with startZ 10, targetZ 20 and position 15, progress is 0.5, which puts world x
        // halfway between the start and target x.
        float progress = span == 0f ? 1f : (travelled / span);
        this.man.setWorldX(this.startTime + (this.targetTime - this.startTime) * progress);
        if (this.reachedLoopEnd) {
            this.checkTargetZ();
        }

    }

    public void setTargetTime(float targetTime) {
        this.targetTime = targetTime;
    }
}
