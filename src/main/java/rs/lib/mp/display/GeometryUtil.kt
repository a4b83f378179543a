/*
 * createMatrix returns a new 4x4 identity with ones on the diagonal; min and max reduce four
 * values pairwise, and a NaN argument gives NaN.
 */
package rs.lib.mp.display

class GeometryUtil {
	companion object {
		/**
		 * The 4x4 identity matrix for GL (16 floats, by columns).
		 */
		fun createMatrix(): FloatArray = FloatArray(16).also { m ->
			m[0] = 1f; m[5] = 1f; m[10] = 1f; m[15] = 1f
		}

		fun min(a: Float, b: Float, c: Float, d: Float): Float = minOf(minOf(a, b), minOf(c, d))

		fun max(a: Float, b: Float, c: Float, d: Float): Float = maxOf(maxOf(a, b), maxOf(c, d))
	}
}
