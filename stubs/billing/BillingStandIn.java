package billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the store's billing service, which is not rebuilt. It answers unpaid for every
 * product; only a test's own call to setPurchasedByTest marks a product bought.
 */
public final class BillingStandIn {
	private static final Set<String> purchased = new HashSet<>();

	private BillingStandIn() {
	}

	public static synchronized boolean isPurchased(String productId) {
		return purchased.contains(productId);
	}

	public static synchronized void setPurchasedByTest(String productId, boolean value) {
		if (value) {
			purchased.add(productId);
		} else {
			purchased.remove(productId);
		}
	}
}
