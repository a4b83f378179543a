/*
 * Script that finishes itself once the summed tick deltas since start go below zero from the
 * timeout, which defaults to 10000 ms.
 */
package app.scene.route;

import app.creature2.ManCreature;
import app.creature2.ManScriptBase;

public final class TimeoutScript extends ManScriptBase {
	private long timeout = 10000L;
	/**
	 * -1 means not counting: before doStart and after finishing.
	 */
	private long remaining = -1L;

	public TimeoutScript(ManCreature man) {
		super(man);
	}

	public final void setTimeout(long value) {
		this.timeout = value;
	}

	@Override
	protected void doStart() {
		this.remaining = this.timeout;
	}

	@Override
	protected void doTick(long delta) {
		if (this.remaining != -1L) {
			this.remaining -= delta;
			// Finishes only once the count goes below zero. For example, 10000 ms with 16 ms ticks
			// hits 0 on tick 625 and finishes on tick 626 at -16, then resets so finish runs once.
			if (this.remaining < 0L) {
				this.remaining = -1L;
				this.finish();
			}

		}
	}
}
