/*
 * Loads the platform's accelerate-decelerate interpolator from the given context's resources, so a
 * fade starts and ends slowly and moves fastest in the middle.
 */
package app.render.util.animation

import android.animation.TimeInterpolator
import android.content.Context
import android.view.animation.AnimationUtils

/** The interpolator controls fade with: Android's accelerate-decelerate curve. */
object InterpolatorFactory {
    @JvmStatic
    fun create(context: Context): TimeInterpolator =
        AnimationUtils.loadInterpolator(context, android.R.interpolator.accelerate_decelerate)
}
