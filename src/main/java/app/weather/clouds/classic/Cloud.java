/*
 * A single cloud sprite: one textured body plus an optional floating animation, scaled and moved
 * according to its depth in the owning CloudField.
 */
package app.weather.clouds.classic;

import app.render.gl.TextureDisplayObject;
import app.render.gl.TextureRegion;

import rs.lib.mp.pixi.DisplayObjectContainer;

public class Cloud extends DisplayObjectContainer {

	private FloatingCloudAnimation animation;
	public TextureDisplayObject body;
	private CloudField myField1;
	private float depth;

	public Cloud(CloudField cloudField, TextureRegion region) {
		TextureDisplayObject body = new TextureDisplayObject(region);
		body.name = "cloud_body";
		addChild(body);
		this.body = body;

		myField1 = cloudField;
	}

	public void setAnimation(FloatingCloudAnimation animation) {
		this.animation = animation;
	}

	public FloatingCloudAnimation getAnimation() {
		return animation;
	}

	/**
	 * Body sizes include the cloud's depth scale, so they are the on-screen extents used for
	 * placement and wrapping.
	 */
	public float getBodyHeight() {
		return this.body.getScaledHeight() * this.getScaleX();
	}

	public float getDepth() {
		return this.depth;
	}

	/**
	 * Signed drift per second: the field's wind speed times the depth factor, so deeper clouds
	 * drift slower.
	 */
	public float getDriftSpeed() {
		return myField1.getDepthFactor(this.depth) * this.myField1.getWindSpeed();
	}

	@Override
	public void onDispose() {
		if (animation != null) {
			animation.dispose();
			this.animation = null;
		}
	}

	public float getBodyWidth() {
		return this.body.getScaledWidth() * this.getScaleX();
	}

	/**
	 * Scale and drift share the factor scale / depth; e.g. field scale 1000 and depth 2000 shrink
	 * the cloud to 0.5.
	 */
	public void setDepth(float depth) {
		float elementScaleK = this.myField1.getDepthFactor(depth);
		this.setScaleX(elementScaleK);
		this.setScaleY(elementScaleK);
		this.depth = depth;
	}
}
