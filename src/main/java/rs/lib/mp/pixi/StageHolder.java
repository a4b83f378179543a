/*
 * Binds a non-null stage given at construction to a signal created alongside it. getSignal and
 * getUpdateSignal return the same signal instance.
 */
package rs.lib.mp.pixi;

import kotlin.jvm.internal.Intrinsics;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

public class StageHolder {
	private final Stage stage;
	private Signal<Event> signal;

	protected final Stage getStage() {
		return this.stage;
	}

	public final Signal<Event> getSignal() {
		return this.signal;
	}

	public StageHolder(Stage myStage) {
		Intrinsics.checkParameterIsNotNull(myStage, "myStage");
		this.stage = myStage;
		this.signal = new Signal<>();
	}

	/** The touches' signal (getSignal), under the name the guides call. */
	public final Signal<Event> getUpdateSignal() {
		return this.signal;
	}
}
