/*
 * The callback runs inside doStart and finish follows right after it returns; if the callback
 * throws, finish is not reached.
 */
package platform.android.motion;

import lib.core.script.Script;

/**
 * A motion that only runs its callback: started, it calls it and finishes.
 */
public class CallbackMotion extends Script {
	private final Runnable callback;

	public CallbackMotion(Runnable callback) {
		this.callback = callback;
	}

	@Override
	protected void doStart() {
		callback.run();
		finish();
	}
}
