/*
 * Checks that License reports a free, invalid licence until billing says FULL_VERSION is bought,
 * and that grantNoAdsReward alone does not change that. The purchase flag is global, so it is
 * reset in finally to keep later tests starting from an unpaid state.
 */
package yo.host.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import billing.BillingStandIn;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
	@Test
	public void licenseIsFreeUntilTheStoreReportsThePurchase() {
		License license = new License();
		assertTrue(license.isFree());
		assertFalse(license.isValid());
		// a game reward grants no licence
		license.grantNoAdsReward();
		assertTrue(license.isFree());

		BillingStandIn.setPurchasedByTest(License.FULL_VERSION, true);
		try {
			assertTrue(license.isValid());
			assertFalse(license.isFree());
		} finally {
			BillingStandIn.setPurchasedByTest(License.FULL_VERSION, false);
		}
	}
}
