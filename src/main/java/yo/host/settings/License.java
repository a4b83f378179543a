/*
 * Answers whether the user owns the full version by asking the billing layer about the
 * FULL_VERSION product on every call, so no answer is cached here. It also writes a no-advertising
 * deadline into the options' "license" node.
 */
package yo.host.settings;

import org.json.JSONObject;

import billing.BillingStandIn;
import lib.core.json.JsonHelper;
import rs.lib.mp.time.TimeUtil;
import yo.lib.model.repository.Options;

/**
 * The user's licence: valid when the store reports the full version bought, free otherwise.
 */
public class License {
	public static final String FULL_VERSION = "full_version";
	/**
	 * 7 × 24 × 3600 × 1000 = 604,800,000 ms, one week; the L suffix makes the multiplication end
	 * as a long.
	 */
	public static final long NO_ADS_REWARD_MS = 7 * 24 * 3600 * 1000L;

	public boolean isValid() {
		return BillingStandIn.isPurchased(FULL_VERSION);
	}

	public boolean isFree() {
		return !isValid();
	}

	/**
	 * A game reward: no advertising for seven days from now. It unlocks nothing else.
	 */
	public void grantNoAdsReward() {
		JSONObject json = JsonHelper.getJsonObject(Options.getWrite().getJson(), "license", true);
		// The deadline is now plus one week and overwrites any earlier deadline rather than
		// extending it; the write tree is invalidated afterwards.
		JsonHelper.put(json, "noAdsUntil", TimeUtil.now() + NO_ADS_REWARD_MS);
		Options.getWrite().invalidate();
	}
}
