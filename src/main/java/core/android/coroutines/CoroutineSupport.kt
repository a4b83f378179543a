/*
 * A CoroutineExceptionHandler that hands uncaught coroutine exceptions to ErrorReporter.report;
 * @JvmField exposes it to Java as a static field.
 */
package core.android.coroutines

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.CoroutineContext
import rs.lib.mp.ErrorReporter

/** The base of the app's coroutine contexts: an uncaught failure is reported, not thrown. */
object CoroutineSupport {
    @JvmField
    val baseContext: CoroutineContext = CoroutineExceptionHandler { _, e -> ErrorReporter.report(e) }
}
