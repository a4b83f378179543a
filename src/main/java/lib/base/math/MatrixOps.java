/*
 * Edits a 9-float 2D matrix in place; translate and scale touch only the top two rows and leave
 * the last row as it is.
 */
package lib.base.math;

/**
 * In-place operations on 2D affine matrices (9 floats, 3x3 by rows, translation at 2 and 5). Each
 * operation is applied after the ones already in the matrix.
 */
public final class MatrixOps {
	private MatrixOps() {
	}

	public static void identity(float[] m) {
		m[0] = 1;
		m[1] = 0;
		m[2] = 0;
		m[3] = 0;
		m[4] = 1;
		m[5] = 0;
		m[6] = 0;
		m[7] = 0;
		m[8] = 1;
	}

	public static void translate(float[] m, float tx, float ty) {
		m[2] += tx;
		m[5] += ty;
	}

	public static void scale(float[] m, float sx, float sy) {
		m[0] *= sx;
		m[1] *= sx;
		// Translation is scaled too: translate(10, 0) followed by scale(2, 1) leaves an x
		// translation of 20.
		m[2] *= sx;
		m[3] *= sy;
		m[4] *= sy;
		m[5] *= sy;
	}
}
