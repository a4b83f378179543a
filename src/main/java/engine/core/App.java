package engine.core;

public final class App {
	/**
	 * The name of a resource that this build of the app could not find, or null.
	 */
	public static String resourceError;
}
