/*
 * Wraps an Android key event as an engine event named "RsKeyEvent", with a public flag that
 * handlers set once they consume it.
 */
package app.render.gl;

import android.view.KeyEvent;

import rs.lib.mp.event.Event;

public class AppKeyEvent extends Event {
    private final KeyEvent keyEvent;
    public boolean consumed = false;

    public AppKeyEvent(KeyEvent e, long time) {
        super("RsKeyEvent");
        this.keyEvent = e;
    }
    public KeyEvent getKeyEvent(){
        return keyEvent;
    }
}
