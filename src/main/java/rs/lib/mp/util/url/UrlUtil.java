package rs.lib.mp.util.url;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public final class UrlUtil {
	private UrlUtil() {
	}

	/**
	 * One form for variants of one address: scheme and host in lower case, no default port,
	 * no fragment.
	 */
	public static String normalize(String url) {
		try {
			URI u = new URI(url.trim());
			if (u.getScheme() == null || u.getHost() == null) return url.trim();
			String scheme = u.getScheme().toLowerCase(Locale.ROOT);
			int port = u.getPort();
			if (("http".equals(scheme) && port == 80) || ("https".equals(scheme) && port == 443)) port = -1;
			return new URI(scheme, u.getRawUserInfo(), u.getHost().toLowerCase(Locale.ROOT), port, u.getRawPath(), u.getRawQuery(), null).toString();
		} catch (URISyntaxException e) {
			return url.trim();
		}
	}
}
