/*
 * Moves a ManCreature through a list of Placement waypoints by starting one sub-script per step
 * and reacting when it finishes. doStart attaches every placement, then hands control to
 * startNextPathSegment2. That method chooses the movement from the current spot and the head of
 * the list: a doorway motion, a door spawnable, a zone walk, an avenue walk, a vertical tween or a
 * horizontal slide. Most finish listeners pop and detach the head, make it the man's spot, and
 * either continue or end the route. The path list is shared state consumed from the front.
 */
package app.creature2;

import java.util.ArrayList;

import engine.core.Log2;
import lib.core.script.Script;

import rs.lib.mp.Debug;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import app.creature.ReachValueTask;
import app.creature.WalkTask;
import app.landscape.actors.ActivatableBehavior;
import app.landscape.actors.Avenue;
import app.landscape.actors.Placement;
import app.landscape.actors.RandomZone;
import app.landscape.actors.ZoneBounds;

public class ManRouteScript extends ManScriptBase {

    /**
     * The caller's list is stored without a copy, so removals and the clear below change that list
     * too.
     */
    private ArrayList<Placement> path;
    /**
     * When true, doStart keeps the first placement and walks to it instead of treating it as the
     * starting spot.
     */
    public boolean instant = false;
    /**
     * Recomputed in doStart from the last placement's anchor; only anchors 1 and 2 make doFinish
     * call man.exit().
     */
    private boolean finishOnEnd = true;

    /**
     * Runs after a zone WalkTask. If the height still differs from the head's z, a WalkTween
     * follows and onTurnDone pops the head. Otherwise the head is popped here.
     */
    private EventListener onWalkSegmentDone = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            Script sub = ((Script.ScriptEvent) event).script;
            // Every listener here removes itself first and returns on cancellation, so a cancelled
            // sub-script leaves the path untouched.
            sub.onFinishSignal.remove(this);
            if (sub.isCancelled()) return;

            if (man.isDisposed()) return;

            Placement current = path.get(0);
            // Exact float comparison. With position 3.0 and z 5.0 a tween runs. A NaN z means no
            // height target, so the else branch runs.
            if (man.getPosition() != current.z && !Float.isNaN(current.z)) {
                WalkTween s = new WalkTween(man);
                s.reachedLoopEnd = true;
                s.setTargetZ((Float.isNaN(current.z) ? man.getCurrentSpot() : current).z);
                s.onFinishSignal.add(onTurnDone);
                runSubScript(s);
            } else {
                current = path.remove(0);
                current.detach();
                if (path.size() == 0) {
                    finishWithSegment(current);
                    return;
                }
                man.setSpot(current);
                startNextPathSegment2();
            }
        }
    };

    /**
     * Runs after an avenue PathWalkScript; the head is popped with no further height check.
     */
    private EventListener onSkipSegmentDone = new EventListener<Event>() {

        @Override
        public void onEvent(Event event) {
            Script script = ((Script.ScriptEvent) event).script;
            script.onFinishSignal.remove(this);
            if (script.isCancelled()) return;

            if (man.isDisposed()) return;

            Placement segment = path.remove(0);
            segment.detach();
            if (path.size() == 0) {
                finishWithSegment(segment);
                return;
            }
            man.setSpot(segment);
            startNextPathSegment2();
        }
    };

    private EventListener onTurnDone = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            Script s = ((Script.ScriptEvent) event).script;
            s.onFinishSignal.remove(onTurnDone);
            if (s.isCancelled()) return;

            Placement current = path.remove(0);
            current.detach();
            if (path.size() == 0) {
                finishWithSegment(current);
                return;
            }
            man.setSpot(current);
            startNextPathSegment2();
        }
    };

    private EventListener onSlideDone = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            Script s = ((Script.ScriptEvent) event).script;
            s.onFinishSignal.remove(onSlideDone);
            if (s.isCancelled()) return;

            Placement current = path.remove(0);
            current.detach();
            if (path.size() == 0) {
                finishWithSegment(current);
                return;
            }
            man.setSpot(current);
            startNextPathSegment2();
        }
    };

    /**
     * Doorway completion goes through onDoorwayScriptFinish, which sets the spot before checking
     * for an empty path and calls finish() directly.
     */
    private EventListener onDoorwayDone = new EventListener<Event>() {

        @Override
        public void onEvent(Event event) {
            Script script = ((Script.ScriptEvent) event).script;
            script.onFinishSignal.remove(this);
            if (script.isCancelled()) return;
            onDoorwayScriptFinish();
        }
    };

    /**
     * An empty route is only logged here, but doStart reads the last element, so at least one
     * placement is required.
     */
    public ManRouteScript(ManCreature man, ArrayList<Placement> path) {
        super(man);

        if (path.size() == 0) {
            Log2.warn("ManRouteScript(), route is empty");
        }
        this.path = path;
    }

    private void startNextPathSegment2() {
        if (path.size() == 0) {
            Log2.warn("startNextPathSegment(), myPath is empty");
            return;
        }

        // A detached StreetLife throws only when Debug is enabled; otherwise it is logged and the
        // segment still starts.
        if (!man.getStreetLife().attached) {
            String msg = "StreetLife is not attached, man=" + man + ", man.parent=" + man.parent;
            if (Debug.enabled) {
                throw new RuntimeException(msg);
            } else {
                Log2.error(msg);
            }
        }

        Placement segment = path.get(0);
        ManCreature man = this.man;
        Placement currentSpot = man.getCurrentSpot();

        // The checks run in order and the first match wins. Leaving a doorway-like spot uses its
        // own motion toward the next z, with a plain WalkTween as fallback when it returns null.
        if (currentSpot instanceof ActivatableBehavior) {
            ActivatableBehavior doorway = (ActivatableBehavior) currentSpot;
            Script doorwayScript = doorway.createMotion(man, segment.z);
            if (doorwayScript == null) {
                WalkTween tween = new WalkTween(this.man);
                tween.setTargetZ(segment.z);
                doorwayScript = tween;
                tween.reachedLoopEnd = true;
            }
            doorwayScript.onFinishSignal.add(onDoorwayDone);
            runSubScript(doorwayScript);
            return;
        } else if (segment instanceof ActivatableBehavior) {
            ActivatableBehavior door = (ActivatableBehavior) segment;
            if (door.isActive()) {
                for (Placement segment1 : path) {
                    segment1.detach();
                }
                path.clear();
                RandomZone zone = (RandomZone) segment.item;
                Placement pos = man.getStreetLife().getTrafficController().createStreetPathWithSide(zone, man.getState() == 1 ? 1 : 2);
                path.add(pos);
                this.startNextPathSegment2();
                return;
            }
            // An inactive door's spawnable is passed to man.globalToLocal with no finish listener,
            // so no listener of this script advances the route from this branch.
            Script motion = door.createSpawnable(man);
            man.globalToLocal(motion);
            return;
        } else if (currentSpot != null && (currentSpot.item instanceof RandomZone)) {
            Placement current = currentSpot;
            RandomZone currentZone = (RandomZone) current.item;
            float x = segment.x;
            ZoneBounds segmentZone = segment.item;
            if (segmentZone instanceof Avenue) {
                Avenue av2 = (Avenue) segmentZone;
                if (Float.isNaN(x)) {
                    x = av2.interpolateAnchored(man.getPosition(), segment.direction);
                }
            }
            if (!Float.isNaN(x)) {
                WalkTask s1 = new WalkTask(this.man, currentZone);
                // Anchors 1 and 2 are the same values that set finishOnEnd.
                s1.repeatWalk = segment.anchor == 1 || segment.anchor == 2;
                s1.setDirection(segment.anchor);
                s1.setTarget(x);
                s1.deferred = true;
                s1.onFinishSignal.add(onWalkSegmentDone);
                runSubScript(s1);
                return;
            }
        }

        // On an Avenue, a missing z toward a RandomZone is drawn with randomZ(). The state is 3
        // when moving to a higher z and 4 otherwise, so equal z gives 4. For example, position 2
        // and z 5 gives state 3, and the end scale is read from the avenue at z for that state.
        if (man.getCurrentSpot() != null && man.getCurrentSpot().item instanceof Avenue) {
            ZoneBounds zone = man.getCurrentSpot().item;
            Avenue avenue = (Avenue) zone;
            float z = segment.z;
            ZoneBounds zone2 = segment.item;
            if (zone2 instanceof RandomZone) {
                RandomZone zone3 = (RandomZone) zone2;
                if (Float.isNaN(z)) {
                    z = zone3.randomZ();
                }
            }
            man.setState(z > man.getPosition() ? 3 : 4);
            PathWalkScript sub1 = new PathWalkScript(this.man, avenue);
            sub1.setTargetZ(z);
            sub1.setEndScale(avenue.interpolateAnchored(z, man.getState()));
            sub1.reachedEnd = true;
            sub1.onFinishSignal.add(onSkipSegmentDone);
            runSubScript(sub1);
            return;
        }

        // Only one axis may differ at a time: both differing is logged and no sub-script starts.
        // When both already match, nothing is started here either.
        if (man.getPosition() != segment.z && !Float.isNaN(segment.z)) {
            if (man.getWorldX() != segment.x && !Float.isNaN(segment.x)) {
                Log2.warn("both z and x do not match");
                return;
            }
            WalkTween s = new WalkTween(this.man);
            s.reachedLoopEnd = true;
            s.setTargetZ((Float.isNaN(segment.z) ? man.getCurrentSpot() : segment).z);
            s.onFinishSignal.add(onTurnDone);
            runSubScript(s);
            return;
        }
        if (man.getWorldX() != segment.x && !Float.isNaN(segment.x)) {
            if (man.getPosition() != segment.z && !Float.isNaN(segment.z)) {
                Log2.warn("both z and x do not match");
                return;
            }
            ReachValueTask sub = new ReachValueTask(this.man);
            sub.deferred = true;
            sub.setTarget((Float.isNaN(segment.x) ? man.getCurrentSpot() : segment).x);
            sub.onFinishSignal.add(onSlideDone);
            runSubScript(sub);
        }
    }

    /**
     * The armature is restored even on cancellation; only a normal finish can call exit().
     */
    @Override
    protected void doFinish() {
        if (!man.isDisposed()) {
            man.getBody().selectArmature("Profile");
        }
        if (myIsCancelled) return;
        if (finishOnEnd) {
            man.exit();
        }
    }

    /**
     * When isNotableDate(2) holds, a FloatingHearts listener is installed half the time.
     */
    @Override
    protected void doStart() {
        boolean valentine = man.getModel().getDay().isNotableDate(2);
        if (valentine && Math.random() < 0.5) {
            FloatingHearts hearts = new FloatingHearts(man);
            man.setListener(hearts);
            hearts.init();
        }
        // Every placement is attached before any removal, so each later detach pairs with an
        // attach.
        for (Placement segment: path) {
            segment.attach();
        }
        // Read before the non-instant branch removes the head. A one-placement route started
        // non-instantly leaves the list empty, and startNextPathSegment2 then only logs.
        int anchor = path.get(path.size() - 1).anchor;
        finishOnEnd = anchor == 2 || anchor == 1;
        if (instant) {
            startNextPathSegment2();
        } else {
            Placement current = path.remove(0);
            current.detach();
            ManCreature man = this.man;
            // The spot is reassigned only when it differs from the current one.
            if (man.getCurrentSpot() != current) {
                man.setSpot(current);
            }
            startNextPathSegment2();
        }
    }

    private void onDoorwayScriptFinish() {
        Placement current = path.remove(0);
        current.detach();
        man.setSpot(current);
        if (path.size() == 0) {
            Log2.warn("ManRouteScript.onDoorwayScriptFinish(), myPath.length == 0, finish");
            finish();
        } else {
            startNextPathSegment2();
        }
    }

    /**
     * Ends the route at its last placement. If that placement supplies a spawnable, it goes to
     * man.globalToLocal and this script is not finished here; otherwise finish() is called.
     */
    private void finishWithSegment(Placement segment) {
        man.setSpot(segment);
        Script script = segment.createSpawnable(man);
        if (script != null) {
            man.globalToLocal(script);
        } else {
            finish();
        }
    }
}
