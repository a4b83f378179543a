/*
 * Base for the horse scripts: it binds an ActorBase to a HorseSprite and returns that actor cast
 * back to HorseSprite.
 */
package app.horse.script;

import app.horse.HorseSprite;

import rs.lib.gl.actor.ActorBase;

public class HorseScript extends ActorBase {

	public HorseScript(HorseSprite actor) {
		super(actor);
	}
	
	public HorseSprite getHorse() {
		return (HorseSprite)actor;
	}
}
