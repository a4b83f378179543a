package rs.lib.mp.event;

public class Event {
	public String type;
	public Object target;
	public boolean consumed;
	public Object data;

	public Event(String type) {
		this.type = type;
	}
}
