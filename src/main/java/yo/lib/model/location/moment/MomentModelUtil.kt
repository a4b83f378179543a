/*
 * Formats the length of the model's current day from MomentDay's sunrise and sunset times.
 */
package yo.lib.model.location.moment

import rs.lib.mp.time.TimeUtil
import java.util.Locale

object MomentModelUtil {
    /** The length of the model's day from sunrise to sunset as hours:minutes; 24:00 for a polar day, 0:00 for a polar night. */
    @JvmStatic
    fun formatDayLength(model: MomentModel): String {
        val times = model.day.getSunRiseSetTime()
        val length = when {
            // A zero time means that event is absent. Both must be present to take the difference.
            times.riseTime != 0L && times.setTime != 0L -> {
                val l = times.setTime - times.riseTime
                // A negative difference wraps around by adding one day.
                if (l < 0) l + TimeUtil.DAY else l
            }
            times.isPolarDay -> TimeUtil.DAY
            else -> 0L
        }
        // Example: 45,330,000 ms is 755.5 minutes, which rounds to 756 and formats as "12:36".
        val minutes = Math.round(length / TimeUtil.MINUTE.toDouble())
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60)
    }
}
