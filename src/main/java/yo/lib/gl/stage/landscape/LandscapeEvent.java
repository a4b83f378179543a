/*
 * An Event of a given type string, sent out through LandscapeBase.notifyEvent.
 */
package yo.lib.gl.stage.landscape;

import rs.lib.mp.event.Event;

public class LandscapeEvent extends Event {
    public LandscapeEvent(String type) {
        super(type);
    }
}
