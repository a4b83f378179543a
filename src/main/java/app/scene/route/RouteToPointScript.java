/*
 * Script that parks a man in a street area facing front and waits a random time before handing him
 * a route. buildRoute removes him from the area and makes a start node at his position. It then
 * asks the pedestrian spawner for a destination and a path, and passes a ManRouteScript for that
 * path to the man's globalToLocal.
 */
package app.scene.route;

import dragonBones.Armature;

import java.util.ArrayList;

import app.creature2.ManCreature;
import app.creature2.ManRouteScript;
import app.creature2.ManScriptBase;
import app.landscape.actors.PedestrianSpawner;
import app.landscape.actors.Placement;

import lib.core.script.Script;

import rs.lib.gl.armature.ArmatureContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.util.RandomUtil;

public final class RouteToPointScript extends ManScriptBase {
	private final StreetMenPlacer area;

	public RouteToPointScript(StreetMenPlacer area, ManCreature man) {
		super(man);
		this.area = area;
	}

	private void buildRoute() {
		PedestrianSpawner menController = this.area.getStreetLife().getTrafficController();

		// The man leaves the area's set before routing, undoing the addMan in doStart.
		this.area.removeMan(this.getMan());

		RouteStartNode start = new RouteStartNode(this.area);
		// The start node takes the man's world x and his position as z, so the path begins where
		// he stands.
		start.x = this.getMan().getWorldX();
		start.z = this.getMan().getPosition();

		Placement finish = menController.chooseRouteFrom(this.getMan(), start);
		ArrayList<Placement> route = menController.getPathProjector().findRoute(start, finish);

		ManRouteScript routeScript = new ManRouteScript(this.getMan(), route);
		this.getMan().globalToLocal(routeScript);
	}

	@Override
	protected void onRun() {
		// onRun builds the route at once, without the waiting pose and timeout of doStart.
		this.buildRoute();
	}

	@Override
	protected void doStart() {
		ArmatureContainer body = this.getMan().getBody2();

		body.selectArmature("Front");
		Armature armature = body.getArmature();
		armature.getAnimation().gotoAndStop("default");
		this.area.addMan(this.getMan());
		// pause for a random time before walking on
		TimeoutScript timeout = new TimeoutScript(this.getMan());
		// Bounds are whole seconds scaled to milliseconds. For example, a draw of 45 gives a 45000
		// ms wait.
		timeout.setTimeout(RandomUtil.randomLong(20L, 120L) * 1000L);
		timeout.onFinishSignal.add(new EventListener<Event>() {
			@Override
			public void onEvent(Event e) {
				// A null finish event is treated as a broken state and throws rather than building
				// a route.
				if (e == null) {
					throw new IllegalStateException("Required value was null.".toString());
				} else {
					Script s = ((Script.ScriptEvent) e).script;
					// A cancelled timeout ends without a route, so an interrupted wait does not
					// send the man walking.
					if (!s.isCancelled()) {
						RouteToPointScript.this.buildRoute();
					}
				}
			}
		});
		this.runSubScript(timeout);
	}
}
