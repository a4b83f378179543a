/*
 * One shared instance, reached through get, that carries the store page address in storeUrl.
 */
package app.ui;

public final class AppConfig {
	private static final AppConfig instance = new AppConfig();
	public final String storeUrl = "market://details?id=yo.app";

	public static AppConfig get() {
		return instance;
	}
}
