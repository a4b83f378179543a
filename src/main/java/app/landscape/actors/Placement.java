/*
 * Describes one spot on a street or avenue item: the item, an optional end anchor, coordinates and
 * a direction. getCoordinate picks the coordinate that matters for the item's type.
 * createSpawnable returns null and attach and detach do nothing in this class.
 */
package app.landscape.actors;

import app.creature2.ManCreature;

import lib.core.script.Script;

public class Placement {
    // Key in the street's placement lookup
    public String id = null;
    public ZoneBounds item = null;
    public SpawnConfig owner = null;
    // 1 and 2 anchor a street placement to the street's ends
    public int anchor = -1;

    // Coordinates; which one is used depends on the item type (see getCoordinate)
    public float x = Float.NaN;
    public float y = Float.NaN;
    public float z = Float.NaN;

    public int direction = 0;
    /**
     * A boxed Boolean, so unlike the primitive it can also hold null.
     */
    public Boolean visible = false;

    public Placement() {

    }

    public Script createSpawnable(ManCreature host) {
        return null;
    }

    public void detach() {
    }

    public void attach() {

    }

    /**
     * For a RandomZone item, anchor 1 gives x1, anchor 2 gives x2 and any other anchor gives x.
     * For any other item, including a null item, it gives z, which stays NaN until assigned.
     */
    public float getCoordinate() {
        if (item instanceof RandomZone) {
            if (anchor == 1) {
                return item.x1;
            } else if (anchor == 2) {
                return item.x2;
            }
            return x;
        }
        return z;
    }

    @Override
    public String toString() {
        // Items that are neither a RandomZone nor an Avenue produce an empty string.
        String result = "";
        if (item instanceof RandomZone) {
            result = "street, id=" + item.zoneId;
            result = result + ", x=" + x;
            result = result + ", anchor=" + anchor;
            result = result + ", direction=" + direction;
        } else if (item instanceof Avenue) {
            result = "avenue, id=" + item.zoneId;
            result = result + ", z=" + z;
            result = result + ", anchor=" + anchor;
            result = result + ", direction=" + direction;
        }
        return result;
    }

}
