/*
 * A static holder for a size setting of the host's screen; the private constructor stops instances
 * from being made.
 */
package yo.host.settings;

/**
 * Fixed sizes of the host's screen parts.
 */
public final class HostSettings {
	/** Moments listed in the tablet's inspector. */
	public static int inspectorMomentListSize = 3;

	private HostSettings() {
	}
}
