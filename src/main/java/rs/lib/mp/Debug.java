package rs.lib.mp;

public final class Debug {
	public static boolean enabled = false;
}
