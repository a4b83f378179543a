/*
 * Keeps one mutable offset point. A "change" event is dispatched only when setOffset gets a new x
 * or y. getOffset returns the held point itself.
 */
package yo.host.landscape;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.Point;

/**
 * Where a stage's landscape is panned to: its offset, and a signal when it moves.
 */
public class LandscapeSource {
	public final Signal<Event> onChange = new Signal<>();
	private final Point offset = new Point(0, 0);

	public Point getOffset() {
		return offset;
	}

	public void setOffset(float x, float y) {
		if (offset.getX() == x && offset.getY() == y) return;
		offset.setX(x);
		offset.setY(y);
		onChange.dispatch(new Event("change"));
	}
}
