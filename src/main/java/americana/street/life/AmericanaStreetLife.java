/*
 * Sets up the street's actors: the zones where vehicles and walkers move, door scripts for the
 * buildings, cafe seating, the vehicle and ghost spawners, and debug keys. createPreloadTask
 * starts loading armatures. doStart then takes the loaded sprite tree and armatures, builds the
 * disabled projector, lays out the zones and seat slots, and wires every door in addHouses.
 * doDispose cancels a load that is still running and releases what doStart took.
 */
package americana.street.life;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.landscape.cafe.CafeChairLocation;
import app.landscape.cafe.CafeSeats;
import app.landscape.cafe.ChairGroup;
import app.creature2.ManCreature;
import app.creature2.ManRouteScript;
import app.street.seats.Seat;
import app.street.seats.SeatingStreet;
import app.landscape.actors.ActivatableBehavior;
import app.landscape.actors.ActorSpawner;
import app.landscape.actors.ActorsLoadTask;
import app.landscape.actors.Avenue;
import app.landscape.actors.DoorScript;
import app.landscape.actors.GhostController;
import app.landscape.actors.Placement;
import app.landscape.actors.Crossing;
import app.landscape.actors.RandomZone;
import app.landscape.actors.SpawnConfig;
import app.landscape.actors.StreetLife;
import app.landscape.actors.VehicleRiderScene;
import app.landscape.actors.ZoneBounds;
import app.ui.symbol.VehicleLayout;
import app.holiday.CityScene;
import app.holiday.AmericanaProjector;

import rs.lib.Kicker;
import engine.core.Log2;
import lib.core.script.Script;

import rs.lib.mp.task.AsyncTask;
import rs.lib.util.ObjectUtil;

import yo.lib.gl.stage.landscape.LandscapeWeatherLayer;
import yo.lib.gl.stage.landscape.Vector3;

public class AmericanaStreetLife extends StreetLife {
	private ActorsLoadTask armatureLoadTask;
	/**
	 * Seven zones in order: vehicle layout, random zone, random zone, vehicle layout, random zone,
	 * and two avenues at x 403 and 790. Each vehicle layout spans x 0 to 1200 and lists two spawn
	 * configs tagged 1 and 2, e.g. 831 and 800 for the first layout.
	 */
	public ZoneBounds[] sceneObjects = new ZoneBounds[] {
			new VehicleLayout(0f, 1200f, 831f, 810f, new SpawnConfig[] { new SpawnConfig(1, 831f, 831f), new SpawnConfig(2, 800f, 800f) }), new RandomZone(0f, 1200f, 852f, 860f),
			new RandomZone(0f, 1200f, 975f),
			new VehicleLayout(0f, 1200f, 1000f, 1070f, new SpawnConfig[] { new SpawnConfig(1, 1050f, 1050f), new SpawnConfig(2, 1000f, 1000f) }),
			new RandomZone(0f, 1200f, 1085f, 1095f),
			new Avenue(403f, 403f, 25f, 30f, 1095f, 860f), new Avenue(790f, 790f, 25f, 30f, 1095f, 860f) };
	/**
	 * The last slot completes row 1.
	 */
	private final Crossing[] seatSlots = new Crossing[] { new Crossing(0, 0), new Crossing(1, 0), new Crossing(2, 0), new Crossing(3, 0), new Crossing(4, 0),
			new Crossing(0, 1), new Crossing(1, 1), new Crossing(2, 1), new Crossing(3, 1), new Crossing(4, 1) };

	public AmericanaStreetLife(String name) {
		super(name);
	}

	/**
	 * Builds two chair groups of two chairs each, all tied to street 1. Every coordinate is in
	 * unscaled pixels times the view scale, so at scale 2 cafeChair1 gets 1252, 1780, 1240 and
	 * 2234.
	 */
	private CafeSeats createCafeSeats() {
		float scale = getViewScale();
		RandomZone locationNear = this.streets.get(1);
		CafeSeats seats = new CafeSeats(this);
		ChairGroup group = new ChairGroup("cafeTable1");
		seats.addGroup(group);
		// Each chair gets back-references to its seats collection and its group before it is
		// added. The last argument alternates 2 and 1 between the two chairs of a table.
		CafeChairLocation location = new CafeChairLocation("cafeChair1", locationNear, 626f * scale, 890f * scale, 620f * scale, 1117f * scale, 2);
		location.seats = seats;
		location.chairGroup = group;
		seats.addChair(location);
		location = new CafeChairLocation("cafeChair2", locationNear, 654f * scale, 890f * scale, 660f * scale, 1117f * scale, 1);
		location.seats = seats;
		location.chairGroup = group;
		seats.addChair(location);
		group = new ChairGroup("cafeTable2");
		seats.addGroup(group);
		location = new CafeChairLocation("cafeChair3", locationNear, 724f * scale, 890f * scale, 715f * scale, 1117f * scale, 2);
		location.seats = seats;
		location.chairGroup = group;
		seats.addChair(location);
		location = new CafeChairLocation("cafeChair4", locationNear, 753f * scale, 890f * scale, 760f * scale, 1117f * scale, 1);
		location.seats = seats;
		location.chairGroup = group;
		seats.addChair(location);
		return seats;
	}

	/**
	 * Wires building doors to the street in two batches: six front-row doors use streets 1 and 0,
	 * and four second-row doors use streets 4 and 3. Each door script is registered for both
	 * vehicle and traffic routes. The batch is stored as the effects of the base layout's first
	 * seat. The cafe seats are created between the two batches.
	 */
	private void addHouses() {
		RandomZone locationCenter = this.streets.get(1);
		CityScene city = (CityScene) getLandscape();
		VehicleLayout baseLocation = (VehicleLayout) this.streets.get(0);
		List<Placement> candidates = Arrays.asList(new Placement[] {
				new DoorScript(this, city.carsLayer.backdrop.house.door, "house1", locationCenter, baseLocation),
				new DoorScript(this, city.carsLayer.walls.house.door, "house2", locationCenter, baseLocation),
				new DoorScript(this, city.carsLayer.sky.shop.door, "shop", locationCenter, baseLocation),
				new DoorScript(this, city.carsLayer.cafeBlock.cafe.door, "cafe", locationCenter, baseLocation),
				new DoorScript(this, city.carsLayer.streetBlock.house.door, "house3", locationCenter, baseLocation),
				new DoorScript(this, city.carsLayer.floorBlock.house.door, "house4", locationCenter, baseLocation) });
		baseLocation.seats[0].effects = candidates;
		int i;
		int n = candidates.size();
		for (i = 0; i < n; i++) {
			addVehicleRoute((ActivatableBehavior) candidates.get(i));
			addTrafficRoute((ActivatableBehavior) candidates.get(i));
		}
		setCafeSeats(createCafeSeats());
		locationCenter = this.streets.get(4);
		baseLocation = (VehicleLayout) this.streets.get(3);
		candidates = Arrays.asList(new Placement[] {
				new DoorScript(this, city.secondLineLayer.church.door, "church", locationCenter, baseLocation),
				new DoorScript(this, city.secondLineLayer.townHall.leftDoor, "townHall.door1", locationCenter, baseLocation),
				new DoorScript(this, city.secondLineLayer.townHall.rightDoor, "townHall.door2", locationCenter, baseLocation),
				new DoorScript(this, city.secondLineLayer.houseDoors.door, "house2", locationCenter, baseLocation) });
		n = candidates.size();
		for (i = 0; i < n; i++) {
			addVehicleRoute((ActivatableBehavior) candidates.get(i));
			addTrafficRoute((ActivatableBehavior) candidates.get(i));
		}
		baseLocation.seats[0].effects = candidates;
	}

	private void seatGuest() {
		// Type 6 walker at speed 0.1. The seat is null when every seat is taken; the walker has
		// already been added as an actor either way.
		ManCreature man = getTrafficController().createWalkerOfType(6);
		man.setSpeed(0.1f);
		addActor((LandscapeWeatherLayer) man);
		SeatingStreet seatingStreet = this.decor.get(0);
		Seat seat = seatingStreet.chooseSeat(man);
		if (seat == null) {
			Log2.warn("All seats are busy");
		} else {
			seatingStreet.globalToLocal(seat);
		}
	}

	private void walkGuest() {
		ManCreature man = getTrafficController().createWalkerOfType(6);
		man.setSpeed(0.1f);
		RandomZone fromStreet = this.streets.get(1);
		// The route starts at x 350 on street 1 at a random depth of that street and ends at the
		// placement with id area2.
		Placement from = new Placement();
		from.item = fromStreet;
		from.x = 350f;
		from.z = fromStreet.randomZ();
		Placement to = getPlacementById("area2");
		ArrayList<Placement> pathPlacements = getTrafficController().getPathProjector().findRoute(from, to);
		Script script = new ManRouteScript(man, pathPlacements);
		script.onFinishSignal.add(event -> {
			return;
		});
		man.globalToLocal(script);
	}

	private void disableWalking() {
		getVehicleSpawner().spawnActor(false);
	}

	private void onKeyQ() {
		seatGuest();
	}

	private void onKeyW() {
		walkGuest();
	}

	@Override
	protected ActorSpawner createVehicleSpawner() {
		ActorSpawner spawner = new ActorSpawner(this);
		spawner.setModel(new RandomSpriteSelector(this));
		return spawner;

	}

	@Override
	protected GhostController createGhostSpawner() {
		GhostController controller = new GhostController(this);
		// Five ghost spawn points; only the first gives an explicit y of 300, the others are built
		// from x and z alone.
		controller.spawnPoints = new Vector3[] { Vector3.fromXYZ(540f, 300f, 1034f), Vector3.fromXZ(640f, 1146f),
				Vector3.fromXZ(315f, 1127f), Vector3.fromXZ(384f, 1047f), Vector3.fromXZ(590f, 1105f) };
		return controller;
	}

	@Override
	protected boolean isPathMatch(String keyCode) {
		if (ObjectUtil.equal(keyCode, "q")) {
			onKeyQ();
			return true;
		} else if (ObjectUtil.equal(keyCode, "w")) {
			onKeyW();
			return true;
		} else if (ObjectUtil.equal(keyCode, "e")) {
			disableWalking();
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void doInit() {
		// Weights are set only after the base init; when no rider spawner is present nothing is
		// changed.
		super.doInit();
		VehicleRiderScene riderSpawner = getRiderSpawner();
		if (riderSpawner != null) {
			riderSpawner.weights[VehicleRiderScene.KIND_VESPA] = 0.5f;
			riderSpawner.weights[VehicleRiderScene.KIND_HARLEY] = 0.5f;
		}
	}

	@Override
	protected AsyncTask createPreloadTask() {
		// Kept in a field so that doStart can read the loaded sprite tree and armatures and
		// doDispose can cancel a load still in progress.
		this.armatureLoadTask = new ActorsLoadTask(this.getYostage());
		return this.armatureLoadTask;
	}

	@Override
	protected void doDispose() {
		Log2.info("AmericanaStreeetLife.doDispose()");
		if (this.armatureLoadTask != null) {
			Log2.info("myArmatureFactoryCollectionLoadTask.isRunning()=" + this.armatureLoadTask.isRunning());
			if (this.armatureLoadTask.isRunning()) {
				this.armatureLoadTask.cancel();
			}
			this.armatureLoadTask = null;
		}
		if (this.clock != null) {
			this.clock.dispose();
			this.clock = null;
		}
		if (this.symbolLibrary != null) {
			this.symbolLibrary.dispose();
			this.symbolLibrary = null;
		}
		super.doDispose();
	}

	@Override
	protected void doStart() {
		super.doStart();
		Log2.info("AmericanaStreeetLife.doStart()");
		// Requires the preload task from createPreloadTask. The field is cleared right after, so
		// doDispose has no task left to cancel.
		this.symbolLibrary = this.armatureLoadTask.getSpriteTree();
		this.armatureCollection = this.armatureLoadTask.getArmatureCollection();
		this.armatureLoadTask = null;
		float b = this.getViewScale();
		Kicker clock = new AmericanaProjector(this.getView());
		// Bounds and horizon are unscaled pixels times the view scale; at scale 1 they are 1051,
		// 1097, 1200, 775 with the horizon at 760.
		clock.setBounds(b * 1051, b * 1097, b * 1200, b * 775);
		clock.setHorizonLevel(b * 760);
		clock.setEnabled(false);
		this.clock = clock;
		// Layout precedes addHouses, which reads streets by index. trafficScale is taken from the
		// z1 of street 1.
		layoutItems(this.sceneObjects, this.seatSlots);
		trafficScale = this.streets.get(1).z1;
		addHouses();
	}
}
