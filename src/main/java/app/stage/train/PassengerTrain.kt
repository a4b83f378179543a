/*
 * Adds a weighted random color, a random direction flag and an hour-driven speed factor to the
 * base train. randomizeSpeed must run before the color index moves off -1.
 */
package app.stage.train

import engine.lib.random.WeightedList as WeightedChooser
import engine.core.Log2
import yo.lib.gl.stage.landscape.LandscapeView

class PassengerTrain(landscapeView: LandscapeView) : Train(landscapeView, "passenger") {
    private var speedFactor = 0f
    /**
     * Weights of 0.1, 0.3 and 0.6 make the third color six times as likely as the first.
     */
    private val colorChooser: WeightedChooser<Int> = WeightedChooser<Int>(arrayOf(
            Pair(0.1f, 0x7c3131),
            Pair(0.3f, 0x385675),
            Pair(0.6f, 0x517840)))
    private var colorIndex = -1
    /**
     * Rolled once per instance with a 50% chance, and never changed afterwards.
     */
    private val reversed = Math.random() < 0.5

    init {
        Log2.info("testColorIndex=" + (instanceCount % ColorPalette.getColors().size))
        instanceCount++
    }

    fun getColorIndexValue(): Int {
        return colorIndex
    }

    fun isReversed(): Boolean {
        return reversed
    }

    fun getSpeedFactor(): Float {
        return speedFactor
    }

    fun randomizeSpeed() {
        if (colorIndex == -1) {
            colorIndex = colorChooser.pick()
        }
        val moment = model.moment
        val hour = moment.getLocalRealHour()
        val minHourFactor = Passengers.companion.walkCurve.interpolate(hour) as Float
        speedFactor = minHourFactor
        // Below 0.5 the base may double (20%) and then jump to 1 (10%); otherwise it may halve
        // (20%) and then drop to 0.1 (10%). A base of 0.3 thus ends at 0.3, 0.6 or 1.
        if (speedFactor < 0.5) {
            if (Math.random() < 0.2) speedFactor *= 2
            if (Math.random() < 0.1) speedFactor = 1f
        } else {
            if (Math.random() < 0.2) speedFactor /= 2
            if (Math.random() < 0.1) speedFactor = 0.1f
        }
        speedFactor = minOf(1f, speedFactor)
    }

    fun setColorIndex(value: Int) {
        colorIndex = value
    }

    companion object {
        private var instanceCount = 0
    }
}
