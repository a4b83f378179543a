/*
 * Decides how visitors move through the cafe door: each one either takes a seat from the
 * SeatingStreet router, or walks through and back into street traffic. attach must be called to
 * install the seat and door listeners, and routeVisitor picks a script for a visitor who has just
 * arrived. Every built script is started through man.globalToLocal. One busy flag, shared by all
 * routes, is raised while a door or wait script holds the door, and it is mirrored onto
 * queueSink's active state.
 */
package app.cafe;

import java.util.ArrayList;

import app.landscape.actors.ActivatableBehavior;
import app.landscape.actors.PedestrianSpawner;
import app.landscape.actors.Placement;
import app.landscape.actors.RandomZone;
import app.creature2.DoorScript;
import app.creature2.ManCreature;
import app.creature2.ManRouteScript;
import app.landscape.room.Door;
import app.street.seats.Seat;
import app.street.seats.SeatPath;
import app.street.seats.SeatingStreet;

import engine.core.Log2;
import lib.core.script.Script;
import lib.core.script.SequenceScript;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.Point;

public class DoorController {
    public RandomZone floor;
    public SeatingStreet router;
    public app.landscape.actors.DoorController door;
    public ActivatableBehavior queueSink;
    /**
     * Only setBusy changes this flag, which keeps queueSink in step with it.
     */
    private boolean busy;
    private float baseX;
    private SeatingStreet.SeatListener routeListener = new SeatingStreet.SeatListener(){
        @Override
        public void onSeatAssigned(Seat seat, ManCreature man){
            // When the door is free, about half of seat assignments get the wait route; in every
            // other case the short route is used.
            man.globalToLocal(Math.random() < 0.5 && !busy ? buildWaitRoute(seat) : buildShortRoute(seat));
        }
    };
    private app.landscape.actors.DoorController.DoorListener doorListener = new app.landscape.actors.DoorController.DoorListener() {
        @Override
        public void onPassThrough(app.landscape.actors.DoorController streetDoor, ManCreature man) {
            if(busy){
                Log2.error("Door is busy");
            }
            door.door.enterPerson(man);
            Script lyt;

            // Only hatted visitors can take a seat, and only when the router allows sitting, has a
            // free seat and a coin flip passes. Everyone else walks through and on.
            if (man.getHasHat() && router.canSit() && router.hasFreeSeat() && Math.random() < 0.5) {
                Seat seat = router.chooseSeat(man);

                lyt = buildDoorSequence(seat);
            } else {
                lyt = buildDoorPass(man);
            }

            // These listeners duplicate the ones inside the built scripts. setBusy returns early
            // when the value is unchanged, so queueSink hears only real transitions.
            lyt.onStartSignal.add((EventListener<Event>) event -> setBusy(true));
            lyt.onFinishSignal.add((EventListener<Event>) event -> setBusy(false));
            man.globalToLocal(lyt);
        }
    };

    public DoorController(RandomZone floor, SeatingStreet router, app.landscape.actors.DoorController door, ActivatableBehavior queueSink, float baseX){
        this.floor = floor;
        this.router = router;
        this.door = door;
        this.queueSink = queueSink;
        this.baseX = baseX;
    }

    /**
     * Places a seated visitor at a random depth, then moves them to the seat's x, to z of
     * seatSpeed minus 1, and along the SeatPath into the seat. For example, baseX 100 gives a
     * start z in [120, 140).
     */
    private ManRouteScript buildLongRoute(Seat seat) {
        ManCreature man = seat.man;
        ArrayList<Placement> route = new ArrayList<>();
        Placement i;
        i = new Placement();
        i.z = (float)(baseX + 20 + Math.random() * 20);
        route.add(i);

        i = new Placement();
        i.x = seat.getOffset();
        route.add(i);

        i = new Placement();
        i.z = router.seatSpeed-1;
        route.add(i);

        SeatPath b = new SeatPath(null, seat);
        route.add(b);

        ManRouteScript lyt = new ManRouteScript(man, route);
        lyt.instant = true;
        return lyt;
    }

    /**
     * Walks a seated visitor out: to the seat at z seatSpeed, then seatSpeed minus 2, across to
     * the door's entry x, and finally to a random depth on the floor zone. If the script is not
     * cancelled, the finish callback hands the visitor to moveOn.
     */
    private ManRouteScript buildShortRoute(Seat seat) {
        ManCreature man = seat.man;
        Door side = door.door;

        ArrayList<Placement> route = new ArrayList<>();
        Placement i;
        i = new Placement();
        i.x = seat.getOffset();
        i.z = router.seatSpeed;
        route.add(i);

        i = new Placement();
        i.x = seat.getOffset();
        i.z = router.seatSpeed-2;
        route.add(i);

        i = new Placement();
        Point p = side.enterScreenPoint;
        // Math.random is in [0, 1), so the jitter falls in (-spread, spread]. With spread 8, x
        // lands above p.x minus 8 and at most p.x plus 8.
        i.x = (float)(p.getX() + side.spread*2*(0.5-Math.random()));
        route.add(i);

        i = new Placement();
        i.item = floor;
        i.z = floor.randomZ();
        route.add(i);

        ManRouteScript lyt = new ManRouteScript(man, route);
        lyt.onFinishCallback = script -> {

            if(script.isCancelled()) return;
            moveOn(man);
        };

        return lyt;
    }

    /**
     * Runs a door script with index 4 that ends at x equal to router.seatSpeed, followed in
     * sequence by an instant route to the seat.
     */
    private SequenceScript buildDoorSequence(Seat seat) {

        if(busy){
            Log2.error("Door is busy");
        }

        ManCreature man = seat.man;

        SequenceScript mt = new SequenceScript();

        DoorScript lyt;

        lyt = new DoorScript(man, door);
        lyt.doorIndex = 4;
        lyt.endX = router.seatSpeed;
        lyt.onStartSignal.add((EventListener<Event>) event -> setBusy(true));
        lyt.onFinishSignal.add((EventListener<Event>) (event)->setBusy(false));
        mt.add(lyt);


        ArrayList<Placement> route = new ArrayList<>();
        Placement i;
        i = new Placement();
        i.x = seat.getOffset();
        route.add(i);

        SeatPath b = new SeatPath(null, seat);
        route.add(b);

        ManRouteScript routeScript = new ManRouteScript(man, route);
        routeScript.instant = true;
        mt.add(routeScript);

        return mt;
    }

    public void attach(){
        router.listener = routeListener;
        door.listener = doorListener;
    }

    /**
     * Uses the same eligibility test as the door listener. A visitor who fails it, while the door
     * is free, gets a plain door wait; every other case picks a seat and takes the long route.
     */
    public Script routeVisitor(ManCreature man){
        // while the door is busy the visitor is always sent to a seat
        if (!man.getHasHat() || !router.canSit() || !router.hasFreeSeat() || Math.random() >= 0.5) {
            if(!busy) {
                return buildWait(man);
            }
        }

        Seat seat = router.chooseSeat(man);
        return buildLongRoute(seat);

    }

    /**
     * Starts like the short route but stops at the door entry, then chains into a door script
     * instead of heading onto the floor.
     */
    private ManRouteScript buildWaitRoute(Seat seat) {
        if(busy){
            Log2.error("Door is busy");
        }
        ManCreature man = seat.man;
        ArrayList<Placement> route = new ArrayList<>();

        Placement i = new Placement();
        i.x = seat.getOffset();
        i.z = router.seatSpeed;
        route.add(i);

        i = new Placement();
        i.x = seat.getOffset();
        i.z = router.seatSpeed-2;
        route.add(i);

        Door side = door.door;

        i = new Placement();
        Point p = side.enterScreenPoint;
        i.x = (float)(p.getX() + side.spread*2*(0.5-Math.random()));
        route.add(i);

        ManRouteScript lyt = new ManRouteScript(man, route);
        lyt.onFinishCallback = script -> {
            if(script.isCancelled()) return;
            DoorScript lyt1;

            lyt1 = new DoorScript(man, door);
            lyt1.doorIndex = 3;
            lyt1.onStartSignal.add((EventListener<Event>) event -> setBusy(true));
            lyt1.onFinishSignal.add((EventListener<Event>) (event)->setBusy(false));
            man.globalToLocal(lyt1);
        };

        lyt.onStartSignal.add((EventListener<Event>) event -> setBusy(true));
        // On a normal finish, busy stays raised so the door remains held until the chained door
        // script ends and clears it.
        lyt.onFinishSignal.add((EventListener<Event>) (event)->{
            if(((Script.ScriptEvent)event).script.isCancelled()) setBusy(false);
        });

        return lyt;
    }

    /**
     * Creates a bare door script with index 3 that holds busy from its start signal to its finish
     * signal.
     */
    private DoorScript buildWait(ManCreature man){
        if(busy){
            Log2.error("Door is busy");
        }
        DoorScript lyt = new DoorScript(man, door);
        lyt.doorIndex = 3;
        lyt.onStartSignal.add((EventListener<Event>) event -> setBusy(true));
        lyt.onFinishSignal.add((EventListener<Event>) (event)->setBusy(false));
        return lyt;
    }

    /**
     * Sends the visitor back into traffic. The traffic controller picks a destination from
     * queueSink, the path projector fills the route between the two, and the resulting route
     * script is started.
     */
    private void moveOn(ManCreature man) {
        PedestrianSpawner ctrl = man.getStreetLife().getTrafficController();
        ActivatableBehavior start = queueSink;
        Placement finish = ctrl.chooseRouteFrom(man, start);

        if(finish == start){
            Log2.error("start == finish");
        }

        ArrayList<Placement> route = new ArrayList<>();
        ctrl.getPathProjector().findRoute(start, finish, route);
        ManRouteScript lyt = new ManRouteScript(man, route);
        man.globalToLocal(lyt);
    }

    /**
     * Creates a door script with index 4 ending at baseX. After a normal finish it releases busy
     * and passes the visitor to moveOn.
     */
    private Script buildDoorPass(ManCreature man) {
        if(busy){
            Log2.error("Door is busy");
        }
        DoorScript lyt = new DoorScript(man, door);
        lyt.doorIndex = 4;
        lyt.endX = baseX;
        lyt.onStartSignal.add((EventListener<Event>) event -> setBusy(true));
        lyt.onFinishSignal.add((EventListener<Event>) event -> {

            if(((Script.ScriptEvent)event).script.isCancelled()) return;
            setBusy(false);

            moveOn(man);
        });

        return lyt;
    }

    private void notifyBusy() {
        queueSink.setActive(busy);
    }

    private void setBusy(boolean v) {
        if(busy == v) return;
        busy = v;
        notifyBusy();
    }


}
