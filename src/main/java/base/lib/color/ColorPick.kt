/*
 * Random picks from an int palette through RandomUtil. pickColorExcept drops every copy of except
 * before picking, and returns except when nothing is left, which includes an empty palette.
 */
package base.lib.color

import rs.lib.util.RandomUtil

/**
 * One colour of the palette, uniformly by index (repeated entries weigh more).
 */
fun pickColor(colors: IntArray): Int = RandomUtil.randomItem(colors)

/**
 * One colour of the palette other than except; except itself when the palette has no other.
 */
fun pickColorExcept(colors: IntArray, except: Int): Int {
    // [red, blue, red] with except red leaves [blue], so blue is the only possible result.
    val others = colors.filter { it != except }
    if (others.isEmpty()) return except
    return others[RandomUtil.randomInt(0, others.size - 1)]
}
