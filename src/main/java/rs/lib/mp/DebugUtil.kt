/*
 * logError writes through Log2.log with an "error: " prefix; only logException goes through
 * Log2.error.
 */
package rs.lib.mp

import engine.core.Log2

object DebugUtil {
    @JvmStatic
    fun logError(message: String) {
        Log2.log("error: $message")
    }

    @JvmStatic
    fun logException(e: Throwable) {
        Log2.error(e)
    }
}
