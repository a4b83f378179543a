/*
 * Random picks that delegate to RandomUtil, with each index drawn with both ends included. An
 * empty array or list throws an index error, because randomInt(0, -1) gives 0. The IntArray
 * version returns the Int boxed as Any.
 */
package rs.lib.util

object ArrayUtil {

	@JvmStatic
	fun randomItem(items: Array<*>): Any? = items[RandomUtil.randomInt(0, items.size - 1)]

	@JvmStatic
	fun randomItem(items: List<*>): Any? = items[RandomUtil.randomInt(0, items.size - 1)]

	@JvmStatic
	fun randomItem(items: IntArray): Any = RandomUtil.randomItem(items)

	@JvmStatic
	fun randomStringItem(items: Array<String>): String = RandomUtil.randomItem(items)

	@JvmStatic
	fun randomStringItem(items: List<String>): String = RandomUtil.randomItem(items)
}
