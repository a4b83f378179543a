// Stands in for the ad network's consent (the ads SDK is not rebuilt): no consent is asked for, so
// personalized ads are never allowed.
package yo.host.ads;

public final class AdsConsent {
	public boolean isPersonalizedAdsAllowed() {
		return false;
	}
}
