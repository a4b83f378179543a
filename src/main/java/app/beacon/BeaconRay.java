/*
 * Works out a beam quad's corners from an angle and a length, and writes them into a textured
 * display object whenever either value changes. computeRayPoints turns the angle into a horizontal
 * reach and a half-height, both shrunk by a simple perspective divide. redraw then spans the quad
 * from x=0 to that reach, shifts it down by 24 and multiplies every coordinate by scale. Setting
 * scale directly does not redraw; it applies at the next length or angle change.
 */
package app.beacon;

import engine.core.Log2;
import app.render.gl.TextureDisplayObject;

public class BeaconRay {

	public float scale = 1;
	private float rayLength = 400;
	private float height = 70;
	private float width = 5;
	private float angle = 0;
	private TextureDisplayObject image;

	public BeaconRay (TextureDisplayObject image) {
		this.image = image;
	}
	
	protected void redraw() {
		if (image == null) {
			Log2.log("BeaconRay, myImage missing");
			return;
		}

		float[] points = computeRayPoints(angle, rayLength, width, height);
		// The quad is hidden while the projected reach is within 2 units of zero. At angle 0 the
		// cosine term is zero, so the quad stays hidden.
		image.setVisible3(Math.abs(points[0]) > 2);
		image.setVertex(0, 0f * scale, (points[3] + 24) * scale);
		image.setVertex(1, (0f + points[0]) * scale, (points[3] + 24) * scale);
		image.setVertex(2, (0f + points[0]) * scale, (points[4] + 24) * scale);
		image.setVertex(3, 0f * scale, (points[4] + 24) * scale);
	}

	public void setLength(float v) {
		rayLength = v;
		redraw();
	}

	public void setAngle(float angle) {
		this.angle = angle;
		redraw();
	}

	public static float[] computeRayPoints (float angle, float rayLength, float width, float height) {
		double a = (float)((-angle - 90) * Math.PI / 180);
		float rL = rayLength;
		double xAdd = rL * Math.cos(a);
		double yAdd = rL * Math.sin(a);
		float w = width / 2;
		float h = height / 2;

		// do some perspective
		float z = 500;
		// Larger yAdd pushes the beam deeper, so the divide shrinks it more. Example: angle 90 and
		// length 400 give a=-π, xAdd=-400, yAdd≈0, fovZ=800, reach -400*500/800=-250 and
		// h=35*500/800=21.875. w is left unchanged.
		float fovZ = (float)(yAdd + 100 + 200) + z;
		xAdd = (float)xAdd * z / (fovZ);
		w = w * z / z;
		h = h * z / fovZ;

		// Only index 0 (reach), index 3 (-h) and index 4 (h) are read by redraw.
		return new float[] {(float)xAdd, w, -w, -h, h};
	}
}
