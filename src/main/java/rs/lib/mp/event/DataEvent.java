/*
 * Builds an Event whose data field holds the given value under the given type.
 */
package rs.lib.mp.event;

/**
 * An event that carries a value, such as the changes of a model.
 */
public class DataEvent extends Event {
	public DataEvent(String type, Object data) {
		super(type);
		this.data = data;
	}
}
