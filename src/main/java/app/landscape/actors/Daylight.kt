/*
 * Gives a daylight level, either from a manual override or, by default, from a fixed curve over
 * the stage's local real hour.
 */
package app.landscape.actors

import engine.core.Gradient
import engine.core.GradientPoint
import app.core.time.YoStageModel

class Daylight(private val stageModel: YoStageModel) {
    /**
     * NaN means no override, so setManualLevel(Float.NaN) sends getLevel back to the hour curve.
     */
    private var manualLevel: Float = Float.NaN

    fun getLevel(): Float {
        if (!java.lang.Float.isNaN(manualLevel)) return manualLevel
        val hour = stageModel.moment.getLocalRealHour()
        return hourCurve.interpolate(hour) as Float
    }

    fun setManualLevel(level: Float) {
        this.manualLevel = level
    }

    companion object {
        private val hourCurve: Gradient

        init {
            // The curve has eleven points keyed by hour; 8 and 9 both hold 1, as do 18 and 19, so
            // the hours between each of those pairs read 1.
            hourCurve = Gradient(
                    GradientPoint(0f, 0.083333336f),
                    GradientPoint(7f, 0.33333334f),
                    GradientPoint(8f, 1f),
                    GradientPoint(9f, 1f),
                    GradientPoint(10f, 0.5833333f),
                    GradientPoint(17f, 0.5833333f),
                    GradientPoint(18f, 1f),
                    GradientPoint(19f, 1f),
                    GradientPoint(21f, 0.75f),
                    GradientPoint(22f, 0.41666666f),
                    GradientPoint(23f, 0.16666667f)
            )
        }
    }
}
