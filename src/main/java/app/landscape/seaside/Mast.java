/*
 * Plain per-mast data: the sprite is fixed at construction, while baseY, amplitude, phase and
 * speed start at 0 until they are set.
 */
package app.landscape.seaside;

import rs.lib.mp.pixi.DisplayObject;

/**
 * One mast of MastsSway: its sprite, resting y and sway state (amplitude in degrees, phase and
 * phase step in radians).
 */
public class Mast {
	public final DisplayObject sprite;
	public float baseY;
	public float amplitude;
	public float phase;
	public float speed;

	public Mast(DisplayObject sprite) {
		this.sprite = sprite;
	}
}
