package yo.host.settings;

/**
 * Which store this build is made for.
 */
public final class BuildConfig {
	public static HostModel.Manufacturer manufacturer = HostModel.Manufacturer.PLAY_STORE;

	private BuildConfig() {
	}
}
