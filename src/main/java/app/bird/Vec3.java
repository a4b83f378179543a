/*
 * A mutable float 3-vector. copy and subtract return new vectors, while normalize, add and scale
 * change this one in place.
 */
package app.bird;

public class Vec3 {

	public float x = 0;
	public float y = 0;
	public float z = 0;

	public Vec3 () {
		this(0, 0, 0);
	}
	
	public Vec3 (float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vec3 copy () {
		return new Vec3(x, y, z);
	}

	public float dot (Vec3 v) {
		return this.x * v.x + this.y * v.y + this.z * v.z;		
	}

	public Vec3 subtract(Vec3 v) {
		return new Vec3(x - v.x, y - v.y, z - v.z);
	}

	/**
	 * A zero-length vector gets NaN components from 0/0.
	 */
	public void normalize() {
		float le = length();
		x /= le;
		y /= le;
		z /= le;
	}

	@Override
	public String toString(){
		return "x=" + x + ", y=" + y + ", z=" + z;
	}

	public void add(Vec3 v) {
		x = x + v.x;
		y = y + v.y;
		z = z + v.z;
	}

	public float length() {
		return (float)Math.sqrt(x * x + y * y + z * z);
	}

	public float lengthSquared() {
		return x * x + y * y + z * z;
	}

	public void scale(float f) {
		x = x * f;
		y = y * f;
		z = z * f;
	}

}
