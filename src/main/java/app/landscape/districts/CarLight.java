/*
 * Colored quad sized at construction that also carries a horizontal per-tick speed and a direction
 * flag.
 */
package app.landscape.districts;

import app.render.gl.ColorQuad;

public class CarLight extends ColorQuad {

    public float speed;
    public boolean movesRight;

    public CarLight(float width, float height) {
        super();
        setWidth(width); setHeight(height);
    }

}
