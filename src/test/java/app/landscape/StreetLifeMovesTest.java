package app.landscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.creature2.ManCreature;
import app.creature2.ManRouteScript;
import app.landscape.scene.TownLandscape;
import app.landscape.train.StationTownLandscape;
import app.landscape.train.TrainStationLandscape;
import app.main.AppRun;
import app.street.seats.SeatPath;
import app.street.seats.StreetSeating;
import app.ui.symbol.LorrySymbol;
import app.ui.symbol.Vehicle;
import landscape.firstlinehouses.Balcony;
import landscape.firstlinehouses.FirstLineHouse3;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StreetLifeMovesTest {
	@ClassRule
	public static final TestRule server = AppRun.server();

	private static void collect(DisplayObject d, List<DisplayObject> out) {
		if (d instanceof ManCreature || d instanceof Vehicle) out.add(d);
		if (d instanceof DisplayObjectContainer) for (DisplayObject c : ((DisplayObjectContainer) d).getChildren()) collect(c, out);
	}

	@Test
	public void inTheTownWalkersAndCarsMoveAlongTheStreet() throws Exception {
		AppRun run = AppRun.start(320, 470);
		run.select("com.yowindow.town");
		// each actor is watched from the frame it is first seen, also once it has left the street (disposed, its
		// x kept); at night the street's one car may be gone before the first frame and the next comes 7.5 to
		// 22.5 s later (ActorSpawner), so the frames run until both moved (1500 at most)
		Map<DisplayObject, Float> x0 = new IdentityHashMap<>();
		boolean[] moved = new boolean[2];
		run.runUntil(() -> {
			List<DisplayObject> actors = new ArrayList<>();
			collect((DisplayObject) (Object) run.renderer.rootStage, actors);
			for (DisplayObject a : actors) x0.putIfAbsent(a, a.getX());
			for (DisplayObject a : x0.keySet()) {
				if (a.getX() == x0.get(a)) continue;
				assertTrue(a.name + " x=" + a.getX(), Float.isFinite(a.getX()));
				moved[a instanceof ManCreature ? 0 : 1] = true;
			}
			return moved[0] && moved[1];
		});
		assertTrue("a walker's x changes", moved[0]);
		assertTrue("a car's x changes", moved[1]);
	}

	@Test
	public void inTheTownAManStepsOutOnTheBalconyAndGoesBackIn() throws Exception {
		AppRun run = AppRun.start(320, 470);
		TownLandscape town = (TownLandscape) run.select("com.yowindow.town").getLandscape();
		Field field = FirstLineHouse3.class.getDeclaredField("balcony");
		field.setAccessible(true);
		Balcony balcony = (Balcony) field.get(town.firstLineHouses.thirdHouse);
		// his turn brought forward: the balcony's timer waits up to ten minutes
		Method spawn = Balcony.class.getDeclaredMethod("spawn");
		spawn.setAccessible(true);
		spawn.invoke(balcony);
		ManCreature man = (ManCreature) balcony.getContainer().getChildAt(0);
		// out, a pause of 1 to 110 s, back in
		for (int i = 0; i < 130 && !man.isDisposed(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			run.frame();
		}
		assertTrue(man.isDisposed());
	}

	@Test
	public void atTheStationWalkersReachTheBenchesAndSit() throws Exception {
		AppRun run = AppRun.start(320, 470);
		StationTownLandscape life = ((TrainStationLandscape) run.select("com.yowindow.station").getLandscape()).streetLife;
		// one more walker routed to a free bench (once one is free), as the station's walkers choose one (StreetPeopleSupplier)
		run.runUntil(() -> life.movingDecor.stream().anyMatch(StreetSeating::hasFreeSeat));
		StreetSeating bench = life.movingDecor.stream().filter(StreetSeating::hasFreeSeat).findFirst().get();
		ManCreature man = life.getTrafficController().getWalkerFactory().createByName("gentleman");
		man.updateScale2();
		SeatPath seat = bench.createSeatPath(man);
		man.globalToLocal(new ManRouteScript(man, life.getTrafficController().getPathBetween(life.effectList.get(1).createRandomLocation(), seat)));
		float reachedX = Float.NaN;
		boolean sat = false;
		for (int i = 0; i < 900; i++) {
			run.frame();
			if (seat.seat.occupied && Float.isNaN(reachedX)) reachedX = man.getWorldX();
			sat |= seat.seat.occupied && man.getState() == 4;
		}
		assertEquals("walked to the seat", seat.x, reachedX, 0);
		assertTrue("sat down", sat);
	}

	@Test
	public void inTheTownALorryCarriesOneCargoAlsoAfterItStartsOver() throws Exception {
		AppRun run = AppRun.start(320, 470);
		app.landscape.town.TownLandscape life = (app.landscape.town.TownLandscape) ((TownLandscape) run.select("com.yowindow.town").getLandscape()).getStreetLife();
		// sent in as the town's menu sends one (TownLandscape.openMenu); a tap on a standing lorry starts it over
		LorrySymbol lorry = new LorrySymbol(life);
		lorry.ensureTravelLength();
		life.getVehicleSpawner().activateActor(false, lorry);
		for (int round = 0; round < 2; round++) {
			run.frames(5);
			int cargo = 0;
			for (DisplayObject c : lorry.getParentContainer().getChildren()) if (c.name != null && c.name.startsWith("Lorry")) cargo++;
			assertEquals("cargo bodies, round " + round, 1, cargo);
			lorry.resetMoving();
		}
	}
}
