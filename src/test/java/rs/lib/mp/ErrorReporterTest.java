/*
 * Checks three behaviours. ErrorReporter hands each value to the crash logger under its own type.
 * Log2.severe reports its details and then the exception. Log2.logf keeps a message whose format
 * does not fit its arguments.
 */
package rs.lib.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import engine.core.Log2;

@RunWith(RobolectricTestRunner.class)
public class ErrorReporterTest {
	private final List<String> calls = new ArrayList<>();

	/**
	 * Captured when the test instance is made, which JUnit does once per test. It is put back in
	 * tearDown so the replacement logger does not leak into other tests.
	 */
	private final CrashLogger saved = ErrorReporter.logger;

	@After
	public void tearDown() {
		ErrorReporter.logger = saved;
	}

	@Test
	public void valuesKeepTheirTypeAndSevereLogsAreReported() {
		ErrorReporter.logger = new CrashLogger() {
			public void log(String s) { calls.add("log " + s); }
			public void logException(Throwable e) { calls.add("exception " + e.getMessage()); }
			public void setString(String key, String value) { calls.add("string " + key + "=" + value); }
			public void setBool(String key, boolean value) { calls.add("bool " + key + "=" + value); }
			public void setInt(String key, int value) { calls.add("int " + key + "=" + value); }
			public void setLong(String key, long value) { calls.add("long " + key + "=" + value); }
			public void setFloat(String key, float value) { calls.add("float " + key + "=" + value); }
			public void setDouble(String key, double value) { calls.add("double " + key + "=" + value); }
		};
		// Each call picks a setValue overload from the argument's static type. boolean, int, long
		// and float each reach their matching setter, and null arrives as the string "null".
		ErrorReporter.setValue("disposed", true);
		ErrorReporter.setValue("n", 3);
		ErrorReporter.setValue("n", 3L);
		ErrorReporter.setValue("scale", 1.5f);
		ErrorReporter.setValue("parent", null);
		// severe records its detail under the key details before passing on an exception that
		// carries the message.
		Log2.severe("sheet missing", 42);

		assertEquals(List.of("bool disposed=true", "int n=3", "long n=3", "float scale=1.5", "string parent=null",
				"string details=42", "exception sheet missing"), calls);
	}

	@Test
	public void formatThatDoesNotFitIsLoggedWithItsArguments() {
		// %d cannot take a String, so the log line holds the raw format followed by the arguments
		// after ", ".
		Log2.logf("Tag", "found %d files", "many");
		assertTrue(Log2.getLogText().endsWith("Tag: found %d files, many\n"));
	}
}
