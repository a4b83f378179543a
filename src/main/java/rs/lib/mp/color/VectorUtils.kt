/*
 * Builds and combines 8-float colour transforms in place, and every setter overwrites the entries
 * it writes. Colours are read as 0xRRGGBB bytes scaled to 0..1 and any higher byte is ignored,
 * except where apply and blend read it as the overlay's alpha. concat chains two transforms into
 * one.
 */
package rs.lib.mp.color

/**
 * Colour transforms: 8 floats, the red, green, blue and alpha multipliers, then the red, green,
 * blue and alpha offsets (0..1). A colour c becomes c * multiplier + offset.
 */
class VectorUtils {
	companion object {
		@JvmField
		val INSTANCE = Companion

		/**
		 * 0xFF8000 reads as red 1, green 128/255 (about 0.502) and blue 0.
		 */
		private fun r(color: Int): Float = ((color shr 16) and 0xff) / 255f
		private fun g(color: Int): Float = ((color shr 8) and 0xff) / 255f
		private fun b(color: Int): Float = (color and 0xff) / 255f

		/**
		 * The identity transform.
		 */
		@JvmStatic
		fun create(): FloatArray = floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f)

		/**
		 * Each of these allocates a new identity array through create, so no two callers share
		 * one.
		 */
		@JvmStatic
		fun newBuffer(): FloatArray = create()

		@JvmStatic
		fun createColorTransform(): FloatArray = create()

		@JvmStatic
		fun createMatrix(): FloatArray = create()

		@JvmStatic
		fun identity(): FloatArray = create()

		@JvmStatic
		fun copy(src: FloatArray, dst: FloatArray) {
			System.arraycopy(src, 0, dst, 0, 8)
		}

		/**
		 * Replaces the colour with the given one, alpha multiplied by alpha.
		 */
		@JvmStatic
		@JvmOverloads
		fun setColor(ct: FloatArray, color: Int, alpha: Float = 1f) {
			// Every pixel takes the colour's red, green and blue and keeps its own alpha times
			// alpha: 0xFF0000 at 0.5 turns (0.2, 0.4, 0.6, 1) into (1, 0, 0, 0.5).
			ct[0] = 0f; ct[1] = 0f; ct[2] = 0f; ct[3] = alpha
			ct[4] = r(color); ct[5] = g(color); ct[6] = b(color); ct[7] = 0f
		}

		@JvmStatic
		fun setColorAndAlpha(ct: FloatArray, color: Int, alpha: Float) = setColor(ct, color, alpha)

		@JvmStatic
		fun fill(ct: FloatArray, color: Int) = setColor(ct, color)

		@JvmStatic
		fun setColorTransform(ct: FloatArray, color: Int) = setColor(ct, color)

		/**
		 * Multiplies the colour by the given one.
		 */
		@JvmStatic
		fun tint(ct: FloatArray, color: Int) = setTint(ct, color, 1f)

		/**
		 * Moves the multipliers from 1 toward the given colour by amount (0..1).
		 */
		@JvmStatic
		fun tint(ct: FloatArray, color: Int, amount: Float) = setTint(ct, color, amount)

		/**
		 * Multiplies red, green and blue by brightness.
		 */
		@JvmStatic
		fun tint(ct: FloatArray, brightness: Float) {
			// The offsets are cleared, so any earlier overlay or fill is dropped; brightness 0.5
			// halves each channel.
			ct[0] = brightness; ct[1] = brightness; ct[2] = brightness; ct[3] = 1f
			ct[4] = 0f; ct[5] = 0f; ct[6] = 0f; ct[7] = 0f
		}

		@JvmStatic
		fun setTint(ct: FloatArray, color: Int) = setTint(ct, color, 1f)

		@JvmStatic
		fun setTint(ct: FloatArray, color: Int, amount: Float) {
			// amount 0 gives the identity and amount 1 gives the colour itself; a channel of
			// 128/255 at amount 0.5 becomes about 0.749.
			ct[0] = 1f + (r(color) - 1f) * amount
			ct[1] = 1f + (g(color) - 1f) * amount
			ct[2] = 1f + (b(color) - 1f) * amount
			ct[3] = 1f
			ct[4] = 0f; ct[5] = 0f; ct[6] = 0f; ct[7] = 0f
		}

		/**
		 * Lays the given colour over, covering by amount (0..1).
		 */
		@JvmStatic
		fun setOverlay(ct: FloatArray, color: Int, amount: Float) {
			// The result is c * (1 - amount) + colour * amount, a blend toward the colour: a black
			// pixel under white at 0.25 becomes 0.25.
			val keep = 1f - amount
			ct[0] = keep; ct[1] = keep; ct[2] = keep; ct[3] = 1f
			ct[4] = r(color) * amount; ct[5] = g(color) * amount; ct[6] = b(color) * amount; ct[7] = 0f
		}

		/** Sets the rgba vector [ct] to [color] (0xRRGGBB) with alpha [value], as the cloud sheet's colours are set. */
		@JvmStatic
		fun setComponent(ct: FloatArray, color: Int, value: Float) {
			// Writes only ct[0..3], so a 4-float array works here; on an 8-float transform the
			// offsets stay as they were.
			ct[0] = r(color); ct[1] = g(color); ct[2] = b(color); ct[3] = value
		}

		@JvmStatic
		fun multiplyAlpha(ct: FloatArray, alpha: Float) {
			// Scaling both the alpha multiplier and the alpha offset scales the final alpha: it
			// becomes (a * m + o) * alpha.
			ct[3] *= alpha
			ct[7] *= alpha
		}

		/**
		 * a, then b: into out (a new array when null), which is returned.
		 */
		@JvmStatic
		fun concat(a: FloatArray, b: FloatArray, out: FloatArray?): FloatArray {
			// Each channel reads a and b before writing, so out may be a or b itself. Brightness
			// 0.5 followed by a white overlay of 0.5 gives multiplier 0.25 and offset 0.5, which
			// takes 1 to 0.75.
			val result = out ?: FloatArray(8)
			for (i in 0 until 4) {
				val m = a[i] * b[i]
				val o = a[i + 4] * b[i] + b[i + 4]
				result[i] = m
				result[i + 4] = o
			}
			return result
		}

		/**
		 * This overload, the two-argument multiply and combine all overwrite a with the result and
		 * return it.
		 */
		@JvmStatic
		fun concat(a: FloatArray, b: FloatArray): FloatArray = concat(a, b, a)

		@JvmStatic
		fun multiply(a: FloatArray, b: FloatArray, out: FloatArray?): FloatArray = concat(a, b, out)

		@JvmStatic
		fun multiply(a: FloatArray, b: FloatArray): FloatArray = concat(a, b, a)

		@JvmStatic
		fun combine(a: FloatArray, b: FloatArray): FloatArray = concat(a, b, a)

		/**
		 * Multiplies by tint, lays overlay (0xAARRGGBB) over by its alpha byte, and multiplies
		 * alpha by alpha.
		 */
		@JvmStatic
		@JvmOverloads
		fun apply(ct: FloatArray, tint: Int, overlay: Int, alpha: Float = 1f) {
			// ushr keeps the top byte unsigned: overlay 0x80FFFFFF gives amount 128/255, about
			// 0.502, so the tint keeps about half and white adds the rest.
			val amount = ((overlay ushr 24) and 0xff) / 255f
			val keep = 1f - amount
			ct[0] = r(tint) * keep; ct[1] = g(tint) * keep; ct[2] = b(tint) * keep; ct[3] = alpha
			ct[4] = r(overlay) * amount; ct[5] = g(overlay) * amount; ct[6] = b(overlay) * amount; ct[7] = 0f
		}

		/**
		 * Multiplies by tint and lays overlay (0xAARRGGBB) over by amount times its alpha byte.
		 */
		@JvmStatic
		@JvmOverloads
		fun blend(ct: FloatArray, tint: Int, overlay: Int, amount: Float = 1f) {
			// The overlay's own alpha byte is scaled by amount first, and alpha passes through
			// unchanged because its multiplier is 1.
			val a = ((overlay ushr 24) and 0xff) / 255f * amount
			val keep = 1f - a
			ct[0] = r(tint) * keep; ct[1] = g(tint) * keep; ct[2] = b(tint) * keep; ct[3] = 1f
			ct[4] = r(overlay) * a; ct[5] = g(overlay) * a; ct[6] = b(overlay) * a; ct[7] = 0f
		}

		/**
		 * Multiplies by the colour from [to] toward [from] by t (0..1): t 1 gives [from].
		 */
		@JvmStatic
		fun fillColor(ct: FloatArray, from: Int, to: Int, t: Float) {
			// t 0 gives to and t 1 gives from; with a from red of 1 and a to red of 0, t 0.25
			// gives 0.25.
			ct[0] = r(to) + (r(from) - r(to)) * t
			ct[1] = g(to) + (g(from) - g(to)) * t
			ct[2] = b(to) + (b(from) - b(to)) * t
			ct[3] = 1f
			ct[4] = 0f; ct[5] = 0f; ct[6] = 0f; ct[7] = 0f
		}

		/** The colour's red, green and blue (0..1) into out[0..2]. */
		@JvmStatic
		fun colorToRgb(out: FloatArray, color: Int) {
			out[0] = r(color); out[1] = g(color); out[2] = b(color)
		}

		/** A tint by the colour, written into ct, which is returned. */
		@JvmStatic
		fun colorTransform(color: Int, ct: FloatArray): FloatArray {
			setTint(ct, color)
			return ct
		}
	}
}
