/*
 * Checks that options save to and load from the database. apply saves at once and fires onChange,
 * and onBeforeSave can add fields just before the write. load replaces unsaved edits with the
 * stored JSON, and invalidate defers a single save to the main looper.
 */
package yo.lib.model.repository;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lib.core.json.JsonHelper;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
	@Test
	public void savedOptionsReadBackFromTheDatabase() {
		Options options = Options.getWrite();
		final int[] changes = {0};
		// Runs before every save, so "late" is stored although it is never set on the options
		// directly.
		options.onBeforeSave.add(e -> JsonHelper.put(options.getJson(), "late", "written"));
		options.onChange.add(e -> changes[0]++);
		JsonHelper.put(options.getJson(), "landscapeId", "town");
		options.apply();
		assertEquals(1, changes[0]);

		JsonHelper.put(options.getJson(), "landscapeId", "unsaved");
		options.load();
		assertEquals("town", JsonHelper.getString(options.getJson(), "landscapeId"));
		assertEquals("written", JsonHelper.getString(options.getJson(), "late"));

		// invalidate saves once, later, on the main thread
		JsonHelper.put(options.getJson(), "landscapeId", "city");
		options.invalidate();
		// Two invalidates before the looper runs still produce one save, so changes goes from 1 to
		// 2, not 3.
		options.invalidate();
		assertEquals(1, changes[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, changes[0]);
		JsonHelper.put(options.getJson(), "landscapeId", "unsaved");
		options.load();
		assertEquals("city", JsonHelper.getString(options.getJson(), "landscapeId"));
	}
}
