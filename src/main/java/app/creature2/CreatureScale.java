/*
 * Maps a temperature to two scale factors that both equal 1 at 12; at 16 the small factor is 1.08
 * and the large is 1.2.
 */
package app.creature2;

public final class CreatureScale {
    public static final CreatureScale INSTANCE = new CreatureScale();

    private CreatureScale() {
    }

    public final float getSmallScale(float temp) {
        return 1.0F + 0.16F * (temp - 12) / 8;
    }

    public final float getLargeScale(float temp) {
        return 1.0F + 0.4F * (temp - 12) / 8;
    }
}
