/*
 * create returns a new identity on each call, and copy moves the first 9 floats, so both arrays
 * need at least that many.
 */
package rs.lib.mp.display

/**
 * 2D affine matrices: 9 floats, 3x3 by rows, translation at 2 and 5.
 */
class MatrixUtil {
	companion object {
		@JvmField
		val instance = Companion

		/**
		 * The identity matrix.
		 */
		fun create(): FloatArray = floatArrayOf(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f)

		fun copy(src: FloatArray, dst: FloatArray) {
			System.arraycopy(src, 0, dst, 0, 9)
		}
	}
}
