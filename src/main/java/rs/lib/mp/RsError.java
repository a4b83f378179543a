package rs.lib.mp;

public class RsError extends RuntimeException {
	private final String id;

	public RsError(String id, String message) {
		super(message);
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
