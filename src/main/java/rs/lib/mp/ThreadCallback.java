package rs.lib.mp;

public interface ThreadCallback {
	void run();
}
