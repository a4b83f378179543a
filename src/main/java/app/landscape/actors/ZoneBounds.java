/*
 * Zone spanning x1 to x2 and z1 to z2 that tracks the display objects inside it. addListener
 * appends an actor and dispatches enterEvents. removeListener drops a tracked actor and dispatches
 * exitEvents. Both pass a shared ActorLink holding the actor only during the dispatch.
 */
package app.landscape.actors;

import java.util.ArrayList;

import rs.lib.mp.event.Signal;

import rs.lib.gl.actor.ActorLink;
import rs.lib.gl.actor.TweenedDisplayObject;

public class ZoneBounds {
	public Signal enterEvents = new Signal();
	public Signal exitEvents = new Signal();

	/**
	 * One reused ActorLink whose actor is set only for each dispatch and cleared after it, so
	 * handlers must not keep the link.
	 */
	private ActorLink childEvent = new ActorLink("child", null);

	public String zoneId = null;
	public float x1 = 0;
	public float x2 = 0;
	public float z2 = 0;
	public float z1 = 0;
	public ArrayList<Crossing> items = new ArrayList<>();

	private ArrayList<TweenedDisplayObject> listeners = new ArrayList<>();

	public ZoneBounds (float x1, float x2, float z2, float z1) {
		this.x1 = x1;
		this.x2 = x2;
		this.z2 = z2;
		// A NaN z1 collapses the depth range to z2.
		this.z1 = Float.isNaN(z1) ? z2 : z1;
	}

	public void attach (StreetLife streetLife) {
		// nothing to do
	}

	public void addListener (TweenedDisplayObject actor) {
		// Duplicates aren't checked: adding twice lists the actor twice and fires enter twice,
		// while one removal drops only the first copy.
		this.listeners.add(actor);
		this.childEvent.actor = actor;
		this.enterEvents.dispatch(this.childEvent);
		this.childEvent.actor = null;
	}

	public void removeListener (TweenedDisplayObject actor) {
		int index = this.listeners.indexOf(actor);
		// An actor that isn't tracked is ignored, with no exit event.
		if (index == -1) return;

		this.listeners.remove(index);
		this.childEvent.actor = actor;
		this.exitEvents.dispatch(this.childEvent);
		this.childEvent.actor = null;
	}

	@Override
	public String toString () {
		return "id=" + this.zoneId + ", x1=" + this.x1 + ", x2=" + this.x2 + ", z1=" + this.z1 + ", z2=" + this.z2;
	}

	/**
	 * Returns the live list, so changes made to it bypass the enter and exit events.
	 */
	public ArrayList<TweenedDisplayObject> getListeners () {
		return this.listeners;
	}
}
