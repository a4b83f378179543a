/*
 * Entrance traffic zone for the right house block. Its position comes from the house door's enter
 * point and the area's z1 depth. Each visitor it spawns is routed by the block's cafe path
 * controller.
 */
package app.cafe;

import app.landscape.actors.ActivatableBehavior;
import app.landscape.actors.ZoneBounds;
import app.creature2.ManCreature;
import app.landscape.room.Door;
import lib.core.script.Script;

public class Area3Zone extends ActivatableBehavior {
    private HouseBlock3 house;

    public Area3Zone(HouseBlock3 container, String name) {
        this.house = container;
        this.id = name;
        Door door = container.house.door;
        ZoneBounds areaInfo = this.item = container.areaInfo;
        this.x = door.enterScreenPoint.getX();
        this.z = areaInfo.z1;
    }

    @Override
    public Script createSpawnable (ManCreature who) {
        // pathController is assigned in HouseBlock3.doStart, right after this zone is built and
        // registered.
        return this.house.pathController.routeVisitor(who);
    }

    @Override
    public Script createMotion (ManCreature man, float speed) {
        return null;
    }
}
