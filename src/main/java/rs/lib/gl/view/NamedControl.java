/*
 * Builds an event of type "rsControl"; the control passed in is not stored.
 */
package rs.lib.gl.view;

import rs.lib.mp.event.Event;

public class NamedControl extends Event {
    public NamedControl(RsControl p) {
        super("rsControl");
    }
}
