/*
 * Reads a value from a sorted array of GradientPoint by finding the two points around a position
 * and passing them to mixValues, which subclasses override. get, interpolate and evaluate all call
 * valueAt.
 */
package engine.core;

import java.util.ArrayList;

/**
 * Values at positions, read at any position: numbers are interpolated linearly between the two
 * points around it and held at the ends; other values step.
 */
public class Gradient {
	protected final GradientPoint[] points;

	public Gradient(GradientPoint... points) {
		this.points = points;
	}

	/**
	 * Needs at least one point, in rising order. With points (0,0) and (10,100), position 2.5
	 * gives t 0.25 and a value of 25.
	 */
	public Object valueAt(float position) {
		GradientPoint first = points[0];
		if (position <= first.position) {
			return first.value;
		}
		for (int i = 1; i < points.length; i++) {
			GradientPoint b = points[i];
			if (position < b.position) {
				GradientPoint a = points[i - 1];
				// The divisor can't be zero, because a tie would need position to be both below
				// b's position and at least a's equal one.
				float t = (position - a.position) / (b.position - a.position);
				return mixValues(a.value, b.value, t);
			}
		}
		return points[points.length - 1].value;
	}

	public Object get(float position) {
		return valueAt(position);
	}

	public Object interpolate(float position) {
		return valueAt(position);
	}

	public Object evaluate(float position) {
		return valueAt(position);
	}

	protected Object mixValues(Object a, Object b, float t) {
		if (a instanceof Number && b instanceof Number) {
			float x = ((Number) a).floatValue();
			// Numbers come back as a Float even when both ends are Integers.
			return x + (((Number) b).floatValue() - x) * t;
		}
		return a;
	}

	public ArrayList<Float> getPositions() {
		ArrayList<Float> positions = new ArrayList<>();
		for (GradientPoint p : points) {
			positions.add(p.position);
		}
		return positions;
	}

	public ArrayList<Object> getValues() {
		ArrayList<Object> values = new ArrayList<>();
		for (GradientPoint p : points) {
			values.add(p.value);
		}
		return values;
	}
}
