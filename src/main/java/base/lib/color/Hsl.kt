/*
 * Top-level Kotlin functions that forward RGB and HSL conversion to HslUtil; rgbToHsl returns what
 * HslUtil.toHsl gives for the result passed in.
 */
package base.lib.color

import kit.core.color.HslColor
import kit.core.color.HslUtil

fun rgbToHsl(color: Int, result: HslColor): HslColor = HslUtil.toHsl(color, result)

fun hslToRgb(hsl: HslColor): Int = HslUtil.toRgb(hsl)
