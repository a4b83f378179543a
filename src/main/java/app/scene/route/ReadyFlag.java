/*
 * Exposes a static ready flag, which stays false until assigned.
 */
package app.scene.route;

public final class ReadyFlag {
	private static boolean ready;

	public static final boolean isReady() {
		return ready;
	}
}
