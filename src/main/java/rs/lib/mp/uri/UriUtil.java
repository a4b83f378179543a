package rs.lib.mp.uri;

import java.util.regex.Pattern;

/**
 * Tells a URI (a scheme followed by "://", as in content://, file://, https://) from a plain id or path.
 */
public class UriUtil {
	private static final Pattern URI = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://.*");

	public static boolean isUri(String s) {
		return s != null && URI.matcher(s).matches();
	}
}
