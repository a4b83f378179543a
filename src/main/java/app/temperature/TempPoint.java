/*
 * Holds one temperature value and the horizontal screen position of its label.
 */
package app.temperature;

public class TempPoint {
    public float temperature;
    public float y;

    public TempPoint(float t, float y_) {
        this.temperature = t;
        this.y = y_;
    }
}
