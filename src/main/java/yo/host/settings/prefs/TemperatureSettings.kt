/*
 * A Kotlin property that calls IndicatorOptions.isHidden on every access and stores nothing of its
 * own.
 */
package yo.host.settings.prefs

import yo.host.settings.options.IndicatorOptions

/**
 * The temperature indicator's switch (the same as IndicatorOptions).
 */
object TemperatureSettings {
    val isHidden: Boolean
        get() = IndicatorOptions.isHidden()
}
