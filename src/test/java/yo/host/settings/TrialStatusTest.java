/*
 * Tests the TrialStatus shared through the host model. With no purchase it is inactive and has -1
 * days left, and a trial runs from the recorded start time for up to seven days. The second test
 * shows that refresh re-reads the purchase state from billing and fires onChange only when the
 * active flag flips.
 */
package yo.host.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import billing.BillingStandIn;
import rs.lib.mp.time.TimeUtil;
import yo.host.Host;
import yo.host.settings.prefs.TrialPrefs;

@RunWith(RobolectricTestRunner.class)
public class TrialStatusTest {
	/**
	 * One day in milliseconds, the unit in which TimeUtil.now values are shifted for
	 * TrialPrefs.setStartTime below.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	@Test
	public void withoutPurchaseTheStatusIsInactiveAndTheTrialWindowIsSevenDays() {
		TrialStatus status = Host.geti().getModel().getTrialStatus();
		assertTrue(status.isInactive());
		assertEquals(-1, status.getTrialDaysLeft());
		// no start recorded: no trial
		assertFalse(status.isInTrialPeriod());

		status.recordStartTime();
		assertTrue(status.isInTrialPeriod());
		// A start exactly seven days ago still counts as in trial and one eight days ago does not,
		// so the cut-off lies between the two.
		TrialPrefs.setStartTime(TimeUtil.now() - 7 * DAY);
		assertTrue(status.isInTrialPeriod());
		TrialPrefs.setStartTime(TimeUtil.now() - 8 * DAY);
		assertFalse(status.isInTrialPeriod());
	}

	@Test
	public void aPurchaseActivatesTheStatusAndSignalsOnlyTheFlip() {
		TrialStatus status = Host.geti().getModel().getTrialStatus();
		AtomicInteger changes = new AtomicInteger();
		status.onChange.add(e -> changes.incrementAndGet());
		BillingStandIn.setPurchasedByTest(License.FULL_VERSION, true);
		try {
			// Two refreshes with the same purchase state give one change event; the refresh after
			// the flag is cleared flips the status back and brings the count to 2.
			status.refresh();
			status.refresh();
			assertTrue(status.isActive());
			assertEquals(1, changes.get());
		} finally {
			BillingStandIn.setPurchasedByTest(License.FULL_VERSION, false);
		}
		status.refresh();
		assertTrue(status.isInactive());
		assertEquals(2, changes.get());
	}
}
