/*
 * Wraps a Kotlin function as an EventListener; keep the returned object, because Signal removes
 * listeners by identity.
 */
package rs.lib.mp.event

object EventListeners {
    @JvmStatic
    fun <T> create(f: (T) -> Unit): EventListener<T> = EventListener { f(it) }
}
