/*
 * A static forwarder: getInstance returns whatever App.getInstance returns, and the private
 * constructor keeps the class from being instantiated.
 */
package base.core;

import engine.core.App;

/** The engine's app (its main thread and context) under the name the time bar switch uses. */
public final class Engine {
	private Engine() {
	}

	public static App getInstance() {
		return App.getInstance();
	}
}
