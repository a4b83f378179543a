/*
 * Checks that LocaleManager.translate gives back the key as text and fills each {n} with the n-th
 * argument.
 */
package rs.lib.mp.locale;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LocaleManagerTest {
	@Test
	public void keyIsTheTextAndArgumentsFillTheirPlaces() {
		assertEquals("Swipe the screen", LocaleManager.translate("Swipe the screen"));
		// {0} comes twice, and both places take "100".
		assertEquals("Score 100 of 7, 100", LocaleManager.translate("Score {0} of {1}, {0}", new String[]{"100", "7"}));
	}
}
