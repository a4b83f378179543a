package app.landscape.actors

import common.math.Curve
import common.math.CurvePoint
import app.core.time.YoStageModel

class Daylight(private val stageModel: YoStageModel) {
    /**
     * NaN means no manual override, so the hour curve decides the level.
     */
    private var manualLevel: Float = Float.NaN

    fun getLevel(): Float {
        // Passing NaN to setManualLevel clears the override.
        if (!java.lang.Float.isNaN(manualLevel)) return manualLevel
        val hour = stageModel.moment.getLocalRealHour()
        return hourCurve.interpolate(hour) as Float
    }

    fun setManualLevel(level: Float) {
        this.manualLevel = level
    }

    companion object {
        private val hourCurve: Curve

        init {
            // Light level by local hour, with peaks of 1 at 8-9 and 18-19 and a low of about 0.08
            // at midnight; for example, hour 9.5 falls between 1 and 0.58, at about 0.79.
            hourCurve = Curve(
                    CurvePoint(0f, 0.083333336f),
                    CurvePoint(7f, 0.33333334f),
                    CurvePoint(8f, 1f),
                    CurvePoint(9f, 1f),
                    CurvePoint(10f, 0.5833333f),
                    CurvePoint(17f, 0.5833333f),
                    CurvePoint(18f, 1f),
                    CurvePoint(19f, 1f),
                    CurvePoint(21f, 0.75f),
                    CurvePoint(22f, 0.41666666f),
                    CurvePoint(23f, 0.16666667f)
            )
        }
    }
}
