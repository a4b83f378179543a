/*
 * Owns one License and one TrialStatus for its whole life and always hands out those same
 * instances, so every caller shares them; isFree and the egg hunt reward pass straight through to
 * the License.
 */
package yo.host.settings;

/**
 * Holds the licence and the trial status.
 */
public class LicenseManager {
	private final License license = new License();
	private final TrialStatus trialStatus = new TrialStatus();

	public License getLicense() {
		return license;
	}

	public TrialStatus getTrialStatus() {
		return trialStatus;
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
