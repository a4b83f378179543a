/*
 * Supplies WorkManager with a default Configuration, built anew on every call.
 */
package yo.host.worker;

import androidx.work.Configuration;

public final class WorkManagerConfigs {
	public static Configuration getConfiguration() {
		return new Configuration.Builder().build();
	}
}
