/*
 * Draws a rectangle of one colour: its size fills a vertex array and its colour fills the cover
 * slot, with no texture.
 */
package app.render.gl;

import rs.lib.mp.pixi.DisplayObjectContainer;

/**
 * A flat-colour quad with no texture: four corners from its size, its colour in the cover slot.
 */
public class Ball extends DisplayObjectContainer {
	/**
	 * Four x, y corners: (0,0), (w,0), (w,h), (0,h); the zero entries are never written.
	 */
	private final float[] vertices = new float[8];
	private final float[] colorOffset = new float[] {1, 1, 1, 1};
	private int blendMode;

	public Ball(float width, float height) {
		setSize(width, height);
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		this.vertices[2] = width;
		this.vertices[4] = width;
		this.vertices[5] = height;
		this.vertices[7] = height;
	}

	@Override
	public void setColor(int value) {
		// Splits the colour into channels from 0 to 1, so 0xFF8000 gives 1, about 0.502 and 0;
		// alpha stays 1.
		this.colorOffset[0] = ((value >> 16) & 0xff) / 255.0F;
		this.colorOffset[1] = ((value >> 8) & 0xff) / 255.0F;
		this.colorOffset[2] = (value & 0xff) / 255.0F;
		super.setColor(value);
	}

	public float[] getVertices() {
		return this.vertices;
	}

	public float[] getColorOffset() {
		return this.colorOffset;
	}

	public int getTextureId() {
		// Always -1, the marker for no texture.
		return -1;
	}

	public int getBlendMode() {
		return this.blendMode;
	}

	public void setBlendMode(int blendMode) {
		this.blendMode = blendMode;
	}
}
