/*
 * A mutable event record: a nullable type, the target and data it carries, and a consumed flag
 * that listeners may set.
 */
package rs.lib.mp.event

open class Event(@JvmField var type: String?) {
    fun getType(): String? = type

    @JvmField
    var target: Any? = null
    @JvmField
    var consumed = false
    @JvmField
    var data: Any? = null

    companion object {
        val change = "change"
        val defaultType = "default"
    }
}
