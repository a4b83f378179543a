/*
 * Checks that the town's street walkers and cars stand on the street's ground line for their
 * depth. The test collects the ManCreature objects at world y 0 whose parent is named streetLife,
 * along with every Vehicle, and puts each one through assertOnTownGround.
 */
package app.landscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.creature2.ManCreature;
import app.main.AppRun;
import app.ui.symbol.Vehicle;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import yo.lib.gl.stage.landscape.LandscapeWeatherLayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StreetProjectionTest {
	@ClassRule
	public static final TestRule server = AppRun.server();

	private static <T> List<T> find(DisplayObject d, Class<T> type, List<T> found) {
		if (type.isInstance(d)) found.add(type.cast(d));
		if (d instanceof DisplayObjectContainer) {
			for (DisplayObject child : ((DisplayObjectContainer) d).getChildren()) find(child, type, found);
		}
		return found;
	}

	/** On the town's ground line at its depth: the street's bounds put y 1061 at depth 1150 and y 1179 at depth 775 (times the vector scale). */
	private static void assertOnTownGround(LandscapeWeatherLayer actor) {
		float s = actor.getVectorScale();
		// The ground is linear in depth. With a vector scale of 1, position 1150 gives 1061, 775
		// gives 1179, and 962.5 gives 1061 + (-187.5)(118 / -375) = 1120. Both ends scale with s,
		// so at s 2 position 2300 gives 2122.
		float ground = s * 1061 + (actor.getPosition() - s * 1150) * (1179 - 1061) / (775 - 1150f);
		assertFalse(actor.name, Float.isNaN(actor.getX()));
		assertEquals(actor.name, ground, actor.getY(), 0.5f);
		assertTrue(actor.name, actor.getY() > s * 1000);
	}

	@Test
	public void townWalkersAndCarsStandOnTheirStreet() throws Exception {
		AppRun run = AppRun.start(320, 470);
		run.select("com.yowindow.town");
		DisplayObject town = run.app.getStageController().getStage().getLandscape();
		List<ManCreature> walkers = new ArrayList<>();
		for (ManCreature man : find(town, ManCreature.class, new ArrayList<>())) {
			if (man.getWorldY() == 0 && man.parent != null && "streetLife".equals(man.parent.name)) walkers.add(man);
		}
		List<Vehicle> cars = find(town, Vehicle.class, new ArrayList<>());
		// Both lists must be non-empty, or the loops below would pass without checking anything.
		assertFalse(walkers.isEmpty());
		assertFalse(cars.isEmpty());
		for (ManCreature man : walkers) assertOnTownGround(man);
		for (Vehicle car : cars) assertOnTownGround(car);
	}
}
