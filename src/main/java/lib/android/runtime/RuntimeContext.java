/*
 * Holds one application-wide Context: init creates the instance once, and getInstance returns it
 * or null before init has run.
 */
package lib.android.runtime;

import android.content.Context;

/** The Android side of the runtime: the application context, set once by whoever starts first. */
public final class RuntimeContext {
	private static RuntimeContext instance;
	private final Context context;

	private RuntimeContext(Context context) {
		// The given context's application context is kept when it has one; otherwise the given
		// context itself is kept.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static RuntimeContext getInstance() {
		return instance;
	}

	public static synchronized void init(Context context) {
		// Later calls keep the first context.
		if (instance == null) instance = new RuntimeContext(context);
	}

	public Context getContext() {
		return context;
	}
}
