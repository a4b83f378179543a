/*
 * Any id beginning with "#" counts, not just the three named; null does not.
 */
package platform.common.text.ids;

/**
 * Ids that stand for a rule rather than a landscape or location ("#global", "#random", "#home").
 */
public final class IdUtil {
	private IdUtil() {
	}

	public static boolean isSpecialId(String id) {
		return id != null && id.startsWith("#");
	}
}
