/*
 * Holds one color as an int, set at construction.
 */
package app.creature.dog;

public class Tint {
    public int color = 0;

    public Tint(int value) {
        color = value;
    }
}
