package yo.host.settings;

import lib.core.json.JsonHelper;
import yo.host.settings.prefs.TrialPrefs;
import yo.lib.model.repository.Options;

/**
 * The Host's model: the licence, the trial and the options sync. The build's licence mode and
 * store flags are static.
 */
public class HostModel {
	public enum LicenseMode {
		STORE,
		UNLIMITED
	}

	public enum Manufacturer {
		PLAY_STORE,
		BETA,
		HUAWEI
	}

	public static LicenseMode licenseMode = LicenseMode.STORE;

	private final LicenseManager licenseManager = new LicenseManager();
	private final OptionsSync optionsSync = new OptionsSync(this);

	public static boolean isPurchaseEnabled() {
		return true;
	}

	public static String getAppUrl() {
		return "https://play.google.com/store/apps/details?id=yo.app";
	}

	public static boolean isAlternateBuild() {
		return false;
	}

	public static boolean isCompactMode() {
		return false;
	}

	public static boolean isEventBoxEnabled() {
		return false;
	}

	public static boolean isSocialLinkDisabled() {
		return false;
	}

	public static boolean isMenuHintEnabled() {
		return true;
	}

	public static boolean isMenuHintPending() {
		return JsonHelper.getBoolean(JsonHelper.getJsonObject(Options.getRead().getJson(), "hints"), "menu", true);
	}

	/**
	 * Call once at the Host's start, after the location manager is made: reads the options,
	 * starts the trial window on the first run, then the options sync.
	 */
	public void start() {
		Options.geti().load();
		TrialStatus trialStatus = getTrialStatus();
		if (TrialPrefs.getStartTime() == 0) {
			trialStatus.recordStartTime();
		}
		trialStatus.start();
		optionsSync.load();
		optionsSync.subscribe();
	}

	public LicenseManager getLicenseManager() {
		return licenseManager;
	}

	public License getLicense() {
		return licenseManager.getLicense();
	}

	public TrialStatus getTrialStatus() {
		return licenseManager.getTrialStatus();
	}

	public OptionsSync getOptionsSync() {
		return optionsSync;
	}
}
