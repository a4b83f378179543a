/*
 * Mutable 3D vector whose components start as NaN; fromXZ leaves y at NaN, while fromXYZ sets all
 * three.
 */
package yo.lib.gl.stage.landscape;

public class Vector3 {
	public float x;
	public float y;
	public float z;

	public Vector3() {
		this.x = Float.NaN;
		this.y = Float.NaN;
		this.z = Float.NaN;
	}

	public static Vector3 fromXZ(float x, float z) {
		Vector3 v = new Vector3();
		v.x = x;
		v.z = z;
		return v;
	}

	public static Vector3 fromXYZ(float x, float y, float z) {
		Vector3 v = new Vector3();
		v.x = x;
		v.y = y;
		v.z = z;
		return v;
	}
}
