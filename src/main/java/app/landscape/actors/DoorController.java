/*
 * A door placement whose active flag is mirrored onto the Door. An entering man is handed to the
 * door and marks it active, and an exit is passed to the listener, which must be set first.
 */
package app.landscape.actors;

import app.creature2.ManCreature;
import app.landscape.room.Door;
import app.ui.symbol.VehicleLayout;
import engine.core.Log2;

public class DoorController extends ActivatableBehavior {
    public Door door;
    public DoorListener listener;
    public VehicleLayout occupant;

    public DoorController(StreetLife owner, Door door, String id) {
        this.door = door;
        if (door == null) {
            Log2.error("door is null");
        }
        this.id = id;
        // With no door, x and z keep their defaults; otherwise z maps the door's screen y through
        // the owner's clock.
        if (door == null) return;
        this.x = door.enterScreenPoint.getX();
        this.z = owner.clock.convert(door.enterScreenPoint.getY());
    }

    @Override
    public void setActive(boolean value) {
        super.setActive(value);
        door.setActorInside(value);
    }

    @Override
    public void onEnter(ManCreature man) {
        door.enterPerson(man);
        setActive(true);
    }

    @Override
    public void onExit(ManCreature man) {
        listener.onPassThrough(this, man);
    }

    public interface DoorListener {
        void onPassThrough(DoorController controller, ManCreature man);
    }
}
