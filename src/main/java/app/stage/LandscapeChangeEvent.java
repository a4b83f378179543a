/*
 * Event named "landscape-change" that carries the landscape leaving the stage and the one
 * replacing it.
 */
package app.stage;

import rs.lib.mp.event.Event;

import yo.lib.gl.stage.landscape.LandscapeBase;

public class LandscapeChangeEvent extends Event {

	public LandscapeBase previous;
	public LandscapeBase next;

	public LandscapeChangeEvent() {
		super("landscape-change");
	}

}
