/*
 * Checks that applying a configuration sets the locale and the device class from Robolectric's
 * qualifiers, and that applying the same configuration twice signals the locale change only once.
 */
package yo.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import engine.core.Config;
import rs.lib.mp.locale.LocaleManager;

@RunWith(RobolectricTestRunner.class)
public class HostConfigurationTest {
	@Test
	public void configurationChangeSetsLocaleAndDeviceOnce() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(Host.isCreated());
		// The starting point is asserted first: a phone with a left-to-right locale.
		assertTrue(Config.phone);
		assertFalse(LocaleManager.rtl);

		AtomicInteger changes = new AtomicInteger();
		LocaleManager.onChange.add(e -> changes.incrementAndGet());
		// Arabic in Egypt at a smallest width of 600dp must give locale ar-eg, right-to-left
		// layout and a tablet.
		RuntimeEnvironment.setQualifiers("ar-rEG-sw600dp");
		Host.getInstance().applyConfiguration(app.getResources().getConfiguration());
		// The repeat must not signal again, so changes stays at 1.
		Host.getInstance().applyConfiguration(app.getResources().getConfiguration());

		assertEquals(1, changes.get());
		assertEquals("ar-eg", LocaleManager.getLocale());
		assertEquals("ar", LocaleManager.getLanguage(LocaleManager.getLocale()));
		assertTrue(LocaleManager.rtl);
		assertTrue(Config.tablet);
		assertFalse(Config.phone);
	}
}
