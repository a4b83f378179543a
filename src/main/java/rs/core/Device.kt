/*
 * Both properties read Config on every access. A phone of 720 by 1280 pixels at density 2 gives
 * 360 and is not a small screen.
 */
package rs.core

import engine.core.Config

/** The kind of device the app runs on, from the configuration the app applied. */
object Device {
    @JvmStatic
    val isPhone: Boolean
        get() = Config.phone

    /** A phone whose screen is under 360 dp at its smallest side. */
    @JvmStatic
    val isSmallScreen: Boolean
        get() = Config.phone && Config.screenWidth.coerceAtMost(Config.screenHeight) / Config.density < 360
}
