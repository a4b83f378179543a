/*
 * Runs a man's trip between a house door and a vehicle, in one of two directions chosen by
 * beginWalkOut. With 1, the script calls a vehicle at once. When the vehicle reports in, the man
 * appears beside it and walks to the door. He then waits until the door is free and runs the door
 * sub-script. With any other value, random timers start the door sub-script in state 4 and call a
 * vehicle. Once both report back, he walks to the vehicle and is disposed there. Either way the
 * script ends after a random 0.5 to 2.5 s delay, after calling resetMoving on the vehicle. It
 * cancels itself if the street life detaches.
 */
package app.creature2;

import lib.core.script.Script;

import app.landscape.actors.DoorEnterScript;
import app.landscape.actors.DoorScript;
import app.landscape.actors.Placement;
import app.landscape.actors.StreetLife;
import app.ui.symbol.Vehicle;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.stage.landscape.LandscapeWeatherLayer;

public class ManWalkScript extends Script {
    /**
     * Cancels the whole script when the street life it started in detaches. It is added in doStart
     * and removed in doFinish.
     */
    private EventListener removeMan;
    /**
     * Handles the end of the door sub-script; a cancelled sub-script is ignored.
     */
    private EventListener randomDelay;
    /**
     * Called through the vehicle's event dispatcher. With beginWalkOut 1 it places the man at the
     * vehicle; otherwise it records the arrival.
     */
    private EventListener startWalk;
    /**
     * 1 means arriving by vehicle and going in at the door. Any other value means leaving by the
     * door and then by vehicle.
     */
    private int beginWalkOut;
    /**
     * 1 waits on timers or sub-scripts, 2 walks between door and vehicle, 3 has reached the
     * vehicle, and 4 counts down exitDelay before finishing.
     */
    private int state;
    private ManCreature man;
    private DoorScript house;
    private StreetLife stateStore;
    private boolean subScriptDone;
    private boolean arrivalDone;
    /**
     * Walk interpolation values. walkIn and prepareWalk are the door-end and vehicle-end depths.
     * startX and endScale are the uniform scales at those two ends, and tryStartWalk and
     * checkBothDone are the world Y values there.
     */
    private float startX;
    private float walkIn;
    private float prepareWalk;
    private float tryStartWalk;
    private float checkBothDone;
    private float endScale;
    private Vehicle vehicle;
    private float doorDelay;
    private float doorRetryDelay;
    private float vehicleDelay;
    private float exitDelay;

    public ManWalkScript(ManCreature man, DoorScript house, int beginWalkOut) {
        this.removeMan = (EventListener<Event>) event -> this.cancel();
        this.randomDelay = new EventListener<Event>() {
            @Override
            public void onEvent(Event event) {
                if (((DoorEnterScript) ((Script.ScriptEvent) event).script).isCancelled()) {
                    return;
                }
                if (ManWalkScript.this.beginWalkOut == 1) {
                    ManWalkScript.this.state = 4;
                    ManWalkScript.this.exitDelay = ManWalkScript.this.randomExitDelay();
                    // Clearing the reference means doFinish no longer removes or disposes this
                    // man.
                    ManWalkScript.this.man = null;
                } else {
                    ManWalkScript.this.subScriptDone = true;
                    ManWalkScript.this.startWalkIfReady();
                }
            }
        };
        this.startWalk = new EventListener<Event>() {
            @Override
            public void onEvent(Event event) {
                if (ManWalkScript.this.beginWalkOut == 1) {
                    ManWalkScript.this.startWalkFromVehicle();
                } else {
                    ManWalkScript.this.arrivalDone = true;
                    ManWalkScript.this.startWalkIfReady();
                }
            }
        };
        this.beginWalkOut = 1;
        this.state = 0;
        this.subScriptDone = false;
        this.arrivalDone = false;
        this.man = man;
        this.house = house;
        this.beginWalkOut = beginWalkOut;
        // The street life is captured here, so doFinish can unsubscribe from it even after man has
        // been set to null.
        this.stateStore = man.getStreetLife();
    }

    private void startDoorScript() {
        DoorEnterScript script = new DoorEnterScript(house, man);
        if (beginWalkOut == 1) {
            // Going in: state 3, and the door walk ends where he already stands.
            man.setState(3);
            script.doorScript.endX = man.getPosition();
            script.onFinishSignal.add(this.randomDelay);
            this.runSubScript(script);
        } else {
            // Leaving: the door walk ends one unit short of the house item's z2.
            man.setSpot(house);
            man.setState(4);
            script.doorScript.endX = this.house.item.z2 - 1.0f;
            script.onFinishSignal.add(this.randomDelay);
            this.runSubScript(script);
        }
    }

    private void startWalkFromVehicle() {
        this.state = 2;
        // He appears at the vehicle at endScale and at world Y checkBothDone. tick then
        // interpolates both back to startX and tryStartWalk as he nears the door.
        this.startX = man.getUniformScale();
        this.walkIn = house.item.z2 - 1.0f;
        this.prepareWalk = vehicle.getPosition() + 0.1f;
        man.updateSpeedScale();
        man.setMappedX(house.x);
        man.setPosition(this.prepareWalk);
        man.setWorldY(this.checkBothDone);
        man.setUniformScale(endScale);
        man.setState(3);
        man.getBody().selectArmature("Back");
        man.getBody().setAnimationName("walk");
        man.getBody().play2();
        man.getBody().setEnabled(true);
        // He is added only if he is not already on the street, so repeated vehicle events do not
        // add him twice.
        if (!man.getStreetLife().containsActor(man)) {
            man.getStreetLife().addActor((LandscapeWeatherLayer) man);
        }
    }

    private void tryEnterDoor() {
        if (!house.isActive()) {
            this.startDoorScript();
        } else {
            // A busy door is retried after 5000 ms, and only while the script stays in state 1.
            doorRetryDelay = 5000.0f;
        }
    }

    private void startWalkIfReady() {
        // The walk needs both the door sub-script's end and the vehicle's arrival, and these can
        // come in either order.
        boolean done = this.subScriptDone && this.arrivalDone;
        if (!done) {
            return;
        }
        this.startWalkToVehicle();
    }

    @Override
    protected void doFinish() {
        stateStore.detachSignal.remove(removeMan);
        if (vehicle != null) {
            vehicle.eventDispatcher.remove(startWalk);
            vehicle = null;
        }
        if (man != null) {
            if (man.getStreetLife().containsActor(man)) {
                man.getStreetLife().removeActor(man);
            }
            man.dispose();
            man = null;
        }
    }

    @Override
    protected void doStart() {
        stateStore.detachSignal.add(removeMan);
        float scale = man.getEffectiveScale();
        this.state = 1;
        this.tryStartWalk = 0.0f;
        // Example: effective scale 1.5 gives a world Y of 30 at the vehicle end, while the door
        // end stays at tryStartWalk 0. endScale is 70% of the current uniform scale.
        this.checkBothDone = 20.0f * scale;
        this.endScale = man.getUniformScale() * 0.7f;
        if (this.beginWalkOut == 1) {
            this.callVehicle();
        } else {
            // Each timer gets a random 0 to 1000 ms, so either the door or the vehicle can come
            // first.
            this.doorDelay = (float) (Math.random() * 1.0 * 1000.0);
            this.vehicleDelay = (float) (Math.random() * 1.0 * 1000.0);
        }
    }

    @Override
    protected void doTick(long elapsed) {
        if (state == 1) {
            // Each timer counts down only while positive and fires once, on the tick that takes it
            // to zero or below.
            if (doorDelay > 0.0f && (doorDelay -= elapsed) <= 0.0f) {
                this.tryEnterDoor();
            }
            if (vehicleDelay > 0.0f && (vehicleDelay -= elapsed) <= 0.0f) {
                this.callVehicle();
            }
            if (doorRetryDelay > 0.0f && (doorRetryDelay -= elapsed) <= 0.0f) {
                this.tryEnterDoor();
            }
            return;
        }
        if (state == 2) {
            // vz acts as speed per ms here, so position moves by speed times elapsed.
            float delta = man.vz * elapsed;
            float pos = man.getPosition() + delta;
            if (man.getState() == 3 && pos >= walkIn) {
                state = 1;
                tryEnterDoor();
                pos = walkIn;
            } else if (man.getState() == 4 && pos <= prepareWalk) {
                state = 3;
                man.getBody().stop2();
                this.disposeMan();
                return;
            }
            // Progress uses the position before this tick's move, and runs from 0 at walkIn to 1
            // at prepareWalk. Example: walkIn 10, prepareWalk 30 and position 20 give 0.5, which
            // puts world Y and scale halfway between their end values.
            float progress = (man.getPosition() - walkIn) / (prepareWalk - walkIn);
            man.setWorldY(tryStartWalk + progress * (checkBothDone - tryStartWalk));
            man.setUniformScale(startX + progress * (endScale - startX));
            man.setPosition(pos);
        }
        // Both directions end here once exitDelay runs out. A disposed vehicle is not restarted.
        if (state == 4 && (this.exitDelay -= elapsed) <= 0.0f) {
            this.state = 1;
            if (!vehicle.isDisposed()) {
                vehicle.resetMoving();
            }
            this.finish();
        }
    }

    private void callVehicle() {
        // The vehicle is placed at the first seat of the house's occupant and told to stop at the
        // house. It reports back through startWalk.
        Vehicle vehicle = this.vehicle = man.getStreetLife().getVehicleSpawner().getModel().createActor();
        Placement placement = new Placement();
        placement.owner = house.occupant.seats[0];
        placement.anchor = 1;
        vehicle.setLocation(placement);
        vehicle.setStopTarget(house);
        vehicle.eventDispatcher.add(startWalk);
        vehicle.resetMoving();
    }

    private void startWalkToVehicle() {
        state = 2;
        // The walk starts wherever the door sub-script left him, and runs to just past the
        // vehicle's position.
        walkIn = man.getPosition();
        prepareWalk = vehicle.getPosition() + 0.1f;
        man.getBody().setAnimationName("walk");
        man.getBody().play2();
        man.getBody().setEnabled(true);
        // The door script has already finished, so the figure is unpaused here for the walk.
        man.setPaused(false);
        startX = man.getUniformScale();
    }

    private float randomExitDelay() {
        // Returns 500 to 2500 ms, because random in [0,1) is doubled and 0.5 is added before
        // scaling by 1000.
        return (float) ((Math.random() * 2.0 + 0.5) * 1000.0);
    }

    private void disposeMan() {
        // The man must still be on the street at this point, otherwise this throws.
        if (!man.getStreetLife().containsActor(man)) {
            throw new RuntimeException("Man doesn't belong to StreetLife");
        }
        man.getStreetLife().removeActor(man);
        man.dispose();
        man = null;
        state = 4;
        exitDelay = randomExitDelay();
    }
}
