/*
 * Describes one village house for HouseView, which reads x as the wake time, y as the sleep time,
 * a garland flag and an optional type.
 */
package app.village;

public class HouseSpec {
    public String type;
    public float x;
    public float y;
    public boolean hasGarland;

    /**
     * The shorter constructors chain down to the full one, defaulting the garland to false and the
     * type to null.
     */
    public HouseSpec(String wakeTime, float x, float y) {
        this(wakeTime, x, y, false);
    }

    public HouseSpec(String str, float x, float y, boolean garland) {
        this(str, x, y, garland, null);
    }

    // The leading name only labels the spec and is not stored
    public HouseSpec(String wakeTime, float x, float y, boolean garland, String type) {
        this.x = x;
        this.y = y;
        this.hasGarland = garland;
        this.type = type;
    }
}
