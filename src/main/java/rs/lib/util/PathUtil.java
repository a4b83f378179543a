/*
 * Rewrites a slash-separated path with a stack of segments: each ".." pops the previous segment
 * when it can, empty and "." segments vanish, and the segments are joined again with "/".
 */
package rs.lib.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Paths with "/" separators.
 */
public class PathUtil {
	/**
	 * Drops empty and "." segments and resolves "..", keeping a leading "/": "a//b/./c/../d" gives "a/b/d".
	 */
	public static String normalize(String path) {
		List<String> parts = new ArrayList<>();
		for (String part : path.split("/")) {
			if (part.isEmpty() || part.equals(".")) continue;
			// A ".." with nothing to pop, or one that follows another "..", is kept, so "../../a"
			// stays as it is.
			if (part.equals("..") && !parts.isEmpty() && !parts.get(parts.size() - 1).equals("..")) {
				parts.remove(parts.size() - 1);
				continue;
			}
			parts.add(part);
		}
		String result = String.join("/", parts);
		// Trailing slashes are lost, so "a/b/" gives "a/b", and "/" alone gives "/".
		return path.startsWith("/") ? "/" + result : result;
	}
}
