/*
 * Checks Looper.myLooper() before asking for the current ThreadController, so a thread that never
 * prepared a looper gets null instead of a lookup.
 */
package rs.lib.mp;

import android.os.Looper;

import rs.lib.mp.thread.ThreadController;

public final class RsLib {
	private RsLib() {
	}

	/** The controller of the calling thread, which display objects keep to; null on a thread without a looper. */
	public static ThreadController getThreadGuard() {
		return Looper.myLooper() != null ? ThreadController.Companion.getCurrent() : null;
	}
}
