package yo.host.settings;

/**
 * Holds the licence. The trial status is not held yet.
 */
public class LicenseManager {
	private final License license = new License();

	public License getLicense() {
		return license;
	}

	public boolean isFree() {
		return license.isFree();
	}

	/**
	 * The egg hunt's reward is the same as the game's: no advertising for seven days.
	 */
	public void grantEggHuntReward() {
		license.grantNoAdsReward();
	}
}
