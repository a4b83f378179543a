/*
 * Base for behaviours attached to a vehicle; it keeps the actor as a typed vehicle field for
 * subclasses.
 */
package app.ui.symbol;

import rs.lib.gl.actor.ActorBase;

public class VehicleBehavior extends ActorBase {
	protected Vehicle vehicle;
	
	public VehicleBehavior (Vehicle vehicle) {
		super(vehicle);
		this.vehicle = (Vehicle)this.getActor();
	}
}
