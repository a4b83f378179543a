/*
 * A container that spins a beam and fades an image with the beam's direction. Each advance call
 * moves beamAngle by a fixed step, wraps it to 0 past 360 and passes it to the BeaconRay, which
 * redraws the container's quad. advance then sets the image's fade from the angle's cosine.
 * updateMatrix2 pushes that fade, together with matrix2, into the image and container colour
 * transforms.
 */
package app.beacon;

import rs.lib.mp.Debug;

import engine.core.Log2;
import app.render.gl.Engine;
import app.render.gl.TextureDisplayObject;
import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.pixi.DisplayObjectContainer;

public class BeaconSprite extends DisplayObjectContainer {

	/**
	 * Colour transform given to the container unchanged and copied, faded, to the image. Callers
	 * that change it need redraw to push it.
	 */
	public float[] matrix2 = VectorUtils.INSTANCE.identity();
	private float beamAngle = 0;
	private float rotationSpeed = 1.7f;
	private TextureDisplayObject image;
	private TextureDisplayObject container;
	private float cosAngle = 1;
	private BeaconRay beaconRay;

	public BeaconSprite (TextureDisplayObject image, TextureDisplayObject container) {
		super();
		setTouchChildren(false);
		
		this.image = image;
		this.container = container;

		beaconRay = new BeaconRay(container);
		addChild(container);
		beaconRay.setAngle(beamAngle);
		addChild(this.container);
		addChild(this.image);
	}

	private void updateMatrix2() {
		float[] m = Engine.instance.getRenderer().getTempMatrix();
		// The image gets a copy faded by cosAngle in the renderer's shared temp matrix, while the
		// container gets matrix2 itself.
		VectorUtils.copy(matrix2, m); VectorUtils.multiplyAlpha(m, cosAngle);
		image.setColorTransform(m);
		container.setColorTransform(matrix2);
	}

	@Override
	protected void onDispose() {

	}

	public void advance(long deltaTime) {
		// deltaTime is not used, so the step is per call. With rotationSpeed 1.7 and timeScale 1,
		// 359.8 becomes 361.5, which resets to 0.
		float v = beamAngle + rotationSpeed / Debug.timeScale;
		if (v > 360) {
			v = 0;
		}
		setBeamAngle(v);

		float imageAlpha = 0;
		// The image shows only in the front half (below 90 or above 270 degrees) and is fully
		// faded elsewhere. At 60 degrees the alpha is cos(60°)=0.5.
		if (beamAngle < 90 || beamAngle > 270) imageAlpha = (float)Math.cos(beamAngle * Math.PI/ 180);
		cosAngle = imageAlpha;

		updateMatrix2();
	}

	public void redraw() {
		updateMatrix2();
	}

	public void setBeamAngle (float v) {
		beamAngle = v;
		beaconRay.setAngle(beamAngle);
	}

	public void setRotationSpeed (float v) {
		rotationSpeed = v;
	}

	public void setRayLength (float v) {
		beaconRay.setLength(v);
	}

	public void setRayScale (float v) {
		beaconRay.scale = v;
	}
}
