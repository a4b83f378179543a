/*
 * A single run method with no arguments and no result; unlike ThreadCallback, it does not extend
 * java.lang.Runnable.
 */
package rs.lib.mp

/** Work handed to a thread controller. */
interface MpRunnable {
    fun run()
}
