/*
 * Checks that the UnitManager singleton formats metric inputs in the selected system. For the US
 * system, 20 °C gives 68, 10 m/s gives 22 mph, and 1013 gives 29.91. A custom system read from
 * JSON changes only the units it names: 10 m/s in knots is 19, while temperature stays 20.
 */
package base.core.units;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;

public class UnitManagerTest {
	@Test
	public void selectedSystemConvertsMetricValues() throws Exception {
		UnitManager manager = UnitManager.getInstance();
		AtomicInteger changes = new AtomicInteger();
		manager.onChange.add(e -> changes.incrementAndGet());

		manager.select("metric");
		assertEquals("20\u00b0", manager.format("temperature", 20.4f, false));
		assertEquals("20 \u00b0C", manager.format("temperature", 20.4f, true));
		assertEquals("5 m/s", manager.format("wind_speed", 5f, true));
		manager.select("us");
		manager.select("us");
		// The count of 1 over three selects requires that choosing the system already in effect
		// fires nothing.
		assertEquals(1, changes.get());
		assertEquals("68", manager.format("temperature", 20f, false));
		assertEquals("22 mph", manager.format("wind_speed", 10f, true));
		assertEquals("29.91", manager.format("pressure", 1013f, false));

		UnitSystem custom = manager.get("custom");
		custom.readJson(new JSONObject("{\"wind_speed\":\"kn\"}"));
		manager.select("custom");
		assertEquals("19", manager.format("wind_speed", 10f, false));
		assertEquals("20\u00b0", manager.format("temperature", 20f, false));
	}
}
