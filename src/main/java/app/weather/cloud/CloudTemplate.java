/*
 * Pairs a density with a speed for one clouds mode, as looked up by CloudLayer.
 */
package app.weather.cloud;

public class CloudTemplate {
    final float density;
    final float speed;

    public CloudTemplate(float density, float speed) {
        this.density = density;
        this.speed = speed;
    }
}
