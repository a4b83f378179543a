/*
 * Holds only the compile-time switch for tracing weather updates, which is off.
 */
package yo.lib.model.weather

class WeatherUpdater {
    companion object {
        /** Logs each step of a weather update. */
        const val TRACE = false
    }
}
