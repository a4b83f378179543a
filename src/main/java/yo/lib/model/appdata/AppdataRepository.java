/*
 * Records, for each relative path, the latest expiration time any use has asked for, and hands the
 * expired paths to the purge task. Both methods lock the instance, so marks and removals never
 * interleave. The times live only in this object's map.
 */
package yo.lib.model.appdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Keeps track of the downloaded appdata files (textures, landscape seasons): each use moves the
 * file's expiration time forward, so only files unused for their whole age may be removed.
 */
public class AppdataRepository {
	public static final long TEXTURE_EXPIRATION_AGE_MS = TimeUnit.DAYS.toMillis(30);
	public static final long LANDSCAPE_EXPIRATION_AGE_MS = TimeUnit.DAYS.toMillis(30);

	private final Map<String, Long> expirationTimes = new HashMap<>();

	/**
	 * The file at the relative path was used now; it expires after the age (ms) unless used again.
	 */
	public synchronized void markFileUsage(String relativePath, long expirationAgeMs) {
		long time = System.currentTimeMillis() + expirationAgeMs;
		Long current = expirationTimes.get(relativePath);
		// Only a later time is kept, so a shorter age never pulls an expiration earlier: a path
		// marked at t with 30 days and then at t with 1 day keeps its 30-day time.
		if (current == null || current < time) {
			expirationTimes.put(relativePath, time);
		}
	}

	/**
	 * Takes out and returns the paths whose expiration time has passed.
	 */
	public synchronized List<String> removeExpired(long now) {
		List<String> result = new ArrayList<>();
		Iterator<Map.Entry<String, Long>> it = expirationTimes.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Long> entry = it.next();
			// The test is strictly earlier than now, so a path that expires exactly at now is kept
			// until the next run.
			if (entry.getValue() < now) {
				result.add(entry.getKey());
				it.remove();
			}
		}
		return result;
	}
}
