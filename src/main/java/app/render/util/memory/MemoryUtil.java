/*
 * Reports, in megabytes, how much more the Java heap may grow; e.g. a 256 MB limit with 100 MB in
 * use gives 156.0.
 */
package app.render.util.memory;

public final class MemoryUtil {
	private MemoryUtil() {
	}

	/**
	 * Megabytes the VM can still allocate: its limit less what it uses now.
	 */
	public static double getAvailableMemory() {
		Runtime rt = Runtime.getRuntime();
		long used = rt.totalMemory() - rt.freeMemory();
		return (rt.maxMemory() - used) / (1024.0 * 1024.0);
	}
}
