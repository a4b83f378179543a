/*
 * Reads and writes per-device switches kept in a JSON node named "device" inside the options tree.
 * Getters go through read(), which gives null when the node is absent, and fall back to a default.
 * Setters create the node in the write tree, store the value and then invalidate the write tree.
 * Floats are stored as doubles and read back as floats. isTablet and hasFullVersion come from the
 * screen configuration and the licence, not from the options.
 */
package yo.host.settings.options

import android.content.res.Configuration
import engine.core.App
import lib.core.json.JsonHelper
import org.json.JSONObject
import rs.lib.mp.pixi.Point
import yo.host.settings.License
import yo.lib.model.repository.Options

/**
 * Settings of this device, in the "device" node of the options: the forecast bar, the debug
 * switches and the parallax panel's values.
 */
object DeviceInfo {
    private fun read(): JSONObject? = JsonHelper.getJsonObject(Options.getRead().json, "device")

    /**
     * Each call invalidates the write tree, so a setter that writes two keys invalidates twice.
     */
    private fun write(key: String, value: Any) {
        JsonHelper.put(JsonHelper.getJsonObject(Options.getWrite().json, "device", true), key, value)
        Options.getWrite().invalidate()
    }

    private fun writeFloat(key: String, value: Float) {
        JsonHelper.putDouble(JsonHelper.getJsonObject(Options.getWrite().json, "device", true), key, value.toDouble())
        Options.getWrite().invalidate()
    }

    /**
     * An absent node or key gives the default: for example visibleHours gives 24, while focus,
     * speed and the radius give NaN, which marks a value never saved.
     */
    private fun getFloat(key: String, default: Float): Float = read()?.optDouble(key, default.toDouble())?.toFloat() ?: default

    @JvmStatic
    fun isTablet(): Boolean {
        val config = App.geti().context.resources.configuration
        // The undefined value is ruled out first; 600 dp is the threshold, so a 411 dp phone gives
        // false and an 800 dp screen gives true.
        return config.smallestScreenWidthDp != Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED && config.smallestScreenWidthDp >= 600
    }

    /** The full version follows the licence: only a purchase the store reports gives it. */
    @JvmStatic
    fun hasFullVersion(): Boolean = License().isValid

    /** No device lock or restricted profile is known here. */
    @JvmStatic
    fun isLocked(): Boolean = false

    @JvmStatic
    fun isRestricted(): Boolean = false

    @JvmStatic
    fun isFpsMonitorEnabled(): Boolean = JsonHelper.getBoolean(read(), "fpsMonitor", false)

    @JvmStatic
    fun isVisibilitySliderVisible(): Boolean = JsonHelper.getBoolean(read(), "visibilitySlider", false)

    @JvmStatic
    fun getVisibleHours(): Float = getFloat("visibleHours", 24f)

    @JvmStatic
    fun isWrapAround(): Boolean = JsonHelper.getBoolean(read(), "wrapAround", false)

    fun isDebugEnabled(): Boolean = JsonHelper.getBoolean(read(), "parallaxDebug", false)

    fun isParallaxEnabled(): Boolean = JsonHelper.getBoolean(read(), "parallax", true)

    fun setParallaxEnabled(value: Boolean) = write("parallax", value)

    fun isRadiusLinked(): Boolean = JsonHelper.getBoolean(read(), "radiusLinked", true)

    fun setRadiusLinked(value: Boolean) = write("radiusLinked", value)

    fun isSpeedVisible(): Boolean = JsonHelper.getBoolean(read(), "speedVisible", false)

    fun setSpeedVisible(value: Boolean) = write("speedVisible", value)

    /** -1 is the default quality. */
    fun getQuality(): Int = JsonHelper.getInt(read(), "quality", -1)

    fun setQuality(value: Int) = write("quality", value)

    fun getFocus(): Float = getFloat("focus", Float.NaN)

    fun setFocus(value: Float) = writeFloat("focus", value)

    fun getSpeed(): Float = getFloat("speed", Float.NaN)

    fun setSpeed(value: Float) = writeFloat("speed", value)

    /**
     * Fills the given point in place, each axis on its own, so an unsaved axis becomes NaN even
     * when the other axis was saved.
     */
    fun readRadius(radius: Point) {
        radius.x = getFloat("radiusX", Float.NaN)
        radius.y = getFloat("radiusY", Float.NaN)
    }

    /**
     * The axes are written one after the other, each with its own invalidate.
     */
    fun setRadius(radius: Point) {
        writeFloat("radiusX", radius.x)
        writeFloat("radiusY", radius.y)
    }
}
