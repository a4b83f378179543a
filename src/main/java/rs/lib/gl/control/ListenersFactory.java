package rs.lib.gl.control;

import rs.lib.mp.event.Signal;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import rs.lib.mp.event.Event;

/**
 * Supplies the lazily created listener signal fired on validation.
 */
final class ListenersFactory extends Lambda<Signal<Event>> implements Function0<Signal<Event>> {
public static final ListenersFactory INSTANCE = new ListenersFactory();

@Override
public final Signal<Event> invoke() {
	return new Signal<>();
}

ListenersFactory() {
	super(0);
}
}
