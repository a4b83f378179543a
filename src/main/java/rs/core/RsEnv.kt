/*
 * Every property reads Config anew on each access; isTest is whatever Config.quiet holds, and log
 * forwards to Log2.info.
 */
package rs.core

import engine.core.Config
import engine.core.Log2

/** The environment the app runs in: test or demo runs, and the hud's place. */
object RsEnv {
    /** The hud is moved down for the device's own overlays (kiosk mode). */
    @JvmStatic
    val isHudShifted: Boolean
        get() = Config.isKioskMode

    @JvmStatic
    val isTest: Boolean
        get() = Config.quiet

    @JvmStatic
    val isDemoMode: Boolean
        get() = Config.demoMode

    @JvmStatic
    fun log(message: String) {
        Log2.info(message)
    }
}
