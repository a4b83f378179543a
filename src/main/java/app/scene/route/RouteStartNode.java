/*
 * Placement marking a man's spot on a street as a route start. attach and detach add and remove it
 * as a reserved location of its StreetMenPlacer. A spawned man gets a script that runs a
 * RouteToPointScript for that area.
 */
package app.scene.route;

import app.creature2.ManCreature;
import app.creature2.ManScriptBase;
import app.landscape.actors.Placement;

import lib.core.script.Script;

public final class RouteStartNode extends Placement {
	private final StreetMenPlacer area;

	public RouteStartNode(StreetMenPlacer area) {
		super();
		this.area = area;
		// The placement's item is the area's street, so the node belongs to that street.
		this.item = this.area.getStreet();
	}

	@Override
	public void detach() {
		this.area.removeReservedLocation(this);
	}

	@Override
	public void attach() {
		this.area.insertReservedLocation(this);
	}

	public final StreetMenPlacer getArea() {
		return this.area;
	}

	@Override
	public Script createSpawnable(ManCreature e) {
		return new ManScriptBase(e) {
			@Override
			protected void doStart() {
				this.runSubScript(new RouteToPointScript(RouteStartNode.this.getArea(), e));
			}
		};
	}
}
