/*
 * An unchecked exception that carries a fixed id plus optional details and reason, all of which
 * toString shows. The copy constructor keeps the message, cause, id, details and reason, but
 * records a new stack trace where the copy is made.
 */
package rs.lib.mp;

/**
 * An error a task or model ends with: an id that code checks, a message for the user and optional
 * details for the log.
 */
public class RsError extends RuntimeException {
	private final String id;
	private String details;
	private String reason;

	public RsError(String id, String message) {
		super(message);
		this.id = id;
	}

	public RsError(String id, String message, String details) {
		this(id, message);
		this.details = details;
	}

	public RsError(Throwable cause, String message) {
		super(message, cause);
		// Errors built from a cause alone all share the id "error".
		this.id = "error";
	}

	public RsError(RsError other) {
		super(other.getMessage(), other.getCause());
		this.id = other.id;
		this.details = other.details;
		this.reason = other.reason;
	}

	public String getId() {
		return id;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * The throwable whose stack shows where this error was made.
	 */
	public Throwable getThrowable() {
		return this;
	}

	@Override
	public String toString() {
		// new RsError("loadError", "Update error") prints as RsError(id=loadError, message=Update
		// error); null details and reason are left out.
		return "RsError(id=" + id + ", message=" + getMessage() + (details != null ? ", details=" + details : "")
				+ (reason != null ? ", reason=" + reason : "") + ")";
	}
}
