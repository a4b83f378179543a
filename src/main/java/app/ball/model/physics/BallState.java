/*
 * Plain mutable holder: callers read and write sprite and speed directly, with no checks.
 */
package app.ball.model.physics;

import app.render.gl.TextureDisplayObject;

/**
 * A spare ball of the football game: its sprite under the score and its spin in radians per ms.
 */
public class BallState {
	public TextureDisplayObject sprite;
	public float speed;
}
