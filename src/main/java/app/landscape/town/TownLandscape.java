/*
 * Town street layer, with z set to 400, that fills the scene with actors. Its preload task loads
 * armatures. doStart then takes their sprite tree and collection, builds the clock, lays out the
 * path segment and crossing tables, and wires shop doors, cafe seats and avenue placements.
 * Vehicles come from a spawner whose model is RandomEventPicker, ghosts come from seven fixed
 * points, and three one-letter commands pause traffic, start a walk or spawn a lorry.
 */
package app.landscape.town;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.creature2.ManCreature;
import app.creature2.ManRouteScript;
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
import app.landscape.actors.ZoneBounds;
import app.landscape.cafe.CafeChairLocation;
import app.landscape.cafe.CafeSeats;
import app.landscape.cafe.ChairGroup;
import app.ui.symbol.LorrySymbol;
import app.ui.symbol.VehicleLayout;
import rs.lib.Kicker;
import engine.core.Log2;
import rs.lib.mp.task.AsyncTask;
import rs.lib.util.ObjectUtil;
import yo.lib.gl.stage.landscape.Vector3;

public class TownLandscape extends StreetLife {

	public TownLandscape (String id) {
		super(id);
		
		setZ(400);
	}

	/**
	 * Builds three chairs in two groups on streets.get(1). Coordinates are unscaled units times
	 * getViewScale, so at scale 0.5 chair1 gets x1 167.5 and z1 412.5. The cast of getLandscape()
	 * throws ClassCastException unless it is the scene-level TownLandscape.
	 */
	private CafeSeats createCafeSeats () {
		float scale = getViewScale();
        app.landscape.scene.TownLandscape town = (app.landscape.scene.TownLandscape)getLandscape();
		RandomZone street = streets.get(1);
		
		// cafe seats
		String name;
		
		CafeSeats cafeSeats = new CafeSeats(this);
		cafeSeats.tableName = "cafe";
		cafeSeats.setParams(town.firstLineHouses.thirdHouse.onCreate());
		
		float x1, z1, y1, x2, y2;
		
		// table 1
		ChairGroup chairGroup = new ChairGroup("table1");
		cafeSeats.addGroup(chairGroup);

		x1 = scale * 335;
		z1 = scale * 825;
		x2 = scale * 337;
		y2 = scale * 1139;
		name = "chair1";
		CafeChairLocation chair1 = new CafeChairLocation(name, street, x1, z1, x2, y2, 1);
		chair1.seats = cafeSeats;
		chair1.chairGroup = chairGroup;
		cafeSeats.addChair(chair1);
		
		// table 2
		chairGroup = new ChairGroup("table2");
		cafeSeats.addGroup(chairGroup);
		
		// chair 2
		x1 = scale * 360;
		x2 = scale * 358;
		y1 = scale * 1140.5f;
		name = "chair2";
		// z1 is not reassigned after chair1, so chairs 2 and 3 share its 825 * scale. They pass y1
		// (1140.5 * scale) where chair1 passed y2 (1139 * scale).
		CafeChairLocation chair2 = new CafeChairLocation(name, street, x1, z1, x2, y1, 2);
		chair2.seats = cafeSeats;
		chairGroup.chairs.add(chair2);
		chair2.chairGroup = chairGroup;
		cafeSeats.addChair(chair2);

		// chair 3
		x1 = scale * 391;
		x2 = scale * 394;
		y1 = scale * 1140.5f;
		name = "chair3";
		CafeChairLocation chair3 = new CafeChairLocation(name, street, x1, z1, x2, y1, 1);
		chair3.seats = cafeSeats;
		chairGroup.chairs.add(chair3);
		chair3.chairGroup = chairGroup;
		cafeSeats.addChair(chair3);
		
		return cafeSeats;
	}

	private void setupShops () {
		float scale = getViewScale();
		// Both casts throw ClassCastException unless items.get(1) is a RandomZone and
		// streets.get(0) is a VehicleLayout.
		RandomZone street = (RandomZone) items.get(1);
		VehicleLayout trafficLayout = (VehicleLayout) streets.get(0);
		SpawnConfig config = trafficLayout.seats[0];
        app.landscape.scene.TownLandscape town = (app.landscape.scene.TownLandscape)getLandscape();
		Placement shopPlacements[] = new Placement[] {
				new DoorScript(this, town.firstLineHouses.firstHouse.door, "pizza", street, trafficLayout),
				new DoorScript(this, town.firstLineHouses.secondHouse.door, "house2", street, trafficLayout),
				new DoorScript(this, town.firstLineHouses.thirdHouse.door, "cafe1", street, trafficLayout),
				new DoorScript(this, town.firstLineHouses.fourthHouse.door, "cafe2", street, trafficLayout),
				new DoorScript(this, town.firstLineHouses.fifthHouse.door, "fineFoods", street, trafficLayout),
				new DoorScript(this, town.firstLineHouses.sixthHouse.door, "shoes", street, trafficLayout)
		};
		
		List<Placement> effects;
		// Arrays.asList gives a fixed-size list backed by shopPlacements, so any add or remove on
		// config.effects throws UnsupportedOperationException.
		effects = Arrays.asList(shopPlacements);
		config.effects = effects;
		
		// create table and chairs symbol
		CafeSeats cafeSeats = createCafeSeats();
		setCafeSeats(cafeSeats);

		// distribute targets along the street
        int count = effects.size();
		// Each of the six door scripts is cast to ActivatableBehavior and registered on both the
		// vehicle routes and the traffic routes.
		for (int i = 0; i < count; i++) {
			addVehicleRoute((ActivatableBehavior) effects.get(i));
			addTrafficRoute((ActivatableBehavior) effects.get(i));
		}

		// Avenues 0, 1 and 3 each get a fresh list holding one visible placement at z = 225 *
		// scale (225 at scale 1). Avenue 2 is left as it was.
		Avenue avenue = avenues.get(0);
		avenue.placements = new ArrayList<Placement>();
        Placement beachPlacement = new Placement();
        beachPlacement.z = getViewScale() * 225;
        beachPlacement.visible = true;
        avenue.placements.add(beachPlacement);

        avenue = avenues.get(1);
        avenue.placements = new ArrayList<Placement>();
        beachPlacement = new Placement();
        beachPlacement.z = getViewScale() * 225;
        beachPlacement.visible = true;
        avenue.placements.add(beachPlacement);

        avenue = avenues.get(3);
        avenue.placements = new ArrayList<Placement>();
        beachPlacement = new Placement();
        beachPlacement.z = getViewScale() * 225;
        beachPlacement.visible = true;
        avenue.placements.add(beachPlacement);
    }

    /**
     * Starts the walk on avenue 0, at its x2 and at z = 810 * scale. It then asks for a street
     * path on streets.get(1) with side 2 and builds a ManRouteScript over the path between the two
     * placements.
     */
    private void startGirlWalk () {
        // A girl walker is made for the debug walk.
        ManCreature girl = getTrafficController().getWalkerFactory().createByName("girl");

        girl.updateScale2();

        Avenue avenue = avenues.get(0);
        Placement placement1 = new Placement();
        placement1.item = avenue;
        placement1.z = getViewScale() * 810;
        placement1.x = avenue.x2;

        RandomZone street = streets.get(1);
        Placement placement2 = getTrafficController().createStreetPathWithSide(street, 2);
        ArrayList<Placement> path = getTrafficController().getPathBetween(placement1, placement2);
        ManRouteScript script = new ManRouteScript(girl, path);
        girl.globalToLocal(script);
    }

    /**
     * Spawns one lorry straight into the vehicle spawner, bypassing RandomEventPicker's weights.
     * It calls ensureTravelLength first, as createActor does.
     */
    private void openMenu() {
        LorrySymbol actor = new LorrySymbol(this);
        actor.ensureTravelLength();
        getVehicleSpawner().activateActor(false, actor);
    }

	private void pauseScene() {
		getTrafficController().setEnabled(false);
	}

    private void walkGirl() {
        startGirlWalk();
    }

	@Override
	protected ActorSpawner createVehicleSpawner () {
		ActorSpawner spawner = new ActorSpawner(this);
		spawner.setModel(new RandomEventPicker(this));
		return spawner;
	}

	@Override
	protected GhostController createGhostSpawner () {
		GhostController spawner = new GhostController(this);
		// Seven raw X/Z spawn points; unlike the other coordinates in this class, they are not
		// multiplied by getViewScale.
		spawner.spawnPoints = new Vector3[] {
			Vector3.fromXZ(607, 1103),
			Vector3.fromXZ(139, 1168.65f),
			Vector3.fromXZ(979.6f, 1160.6f),
			Vector3.fromXZ(588.5f, 1141.6f),
			Vector3.fromXZ(606.5f, 1059.55f),
			Vector3.fromXZ(521.5f, 1111.6f),
			Vector3.fromXZ(704.55f, 1198.6f),
		};
		return spawner;
	}

	@Override
	protected boolean isPathMatch (String command) {
		// Returns true only for q, w or e; any other command leaves result false.
		boolean result = false;
				
		if (ObjectUtil.equal(command, "q")) {
			pauseScene(); // scene off
			result = true;
		} else if (ObjectUtil.equal(command, "w")) {
			walkGirl();
			result = true;
		} else if (ObjectUtil.equal(command, "e")) {
			openMenu();
			result = true;
		}

		return result;
	}

	/**
	 * Set in createPreloadTask, then read and cleared in doStart. If it is still non-null at
	 * dispose, start never took it and the task may still be running.
	 */
	private ActorsLoadTask armatureLoader;

	@Override
	protected AsyncTask createPreloadTask () {
		armatureLoader = new ActorsLoadTask(getLandscape().getContext());
		return armatureLoader;
	}

	@Override
	protected void doDispose () {
		if (armatureLoader != null) {
			Log2.e("myArmatureFactoryCollectionLoadTask.isRunning()=" + armatureLoader.isRunning());
			if (armatureLoader.isRunning()) armatureLoader.cancel();
			armatureLoader = null;
		}
		
		// symbolLibrary is taken from the loader in doStart; it is disposed and cleared so that a
		// repeat doDispose skips it.
		if (symbolLibrary != null) {
			symbolLibrary.dispose();
			symbolLibrary = null;
		}
		
		super.doDispose();
	}

	@Override
	protected void doStart () {
		super.doStart();
		
		// createPreloadTask must have run first, because armatureLoader is dereferenced without a
		// null check and would throw NullPointerException.
		symbolLibrary = armatureLoader.getSpriteTree();
		armatureCollection = armatureLoader.getArmatureCollection();
		armatureLoader = null;
		
		float scale = getViewScale();

		// Clock bounds and horizon are unscaled values times the view scale. At scale 0.5 the
		// bounds become 530.5, 575, 589.5, 387.5 and the horizon 380. The clock starts disabled.
		Kicker k = new Kicker();
		k.setBounds(1061 * scale, 1150 * scale , 1179 * scale, 775 * scale);
		k.setHorizonLevel(760 * scale);
		k.setEnabled(false);
		clock = k;
		
		layoutItems(pathSegments, pathPoints);
		trafficScale = streets.get(1).z1;
		
		// setupShops comes last and reads streets, items and avenues. Its createCafeSeats call
		// also reads streets.get(1).
		setupShops();
	}


	/**
	 * Ten zones in order: a VehicleLayout with two spawn configs, two RandomZones, two
	 * VehicleLayouts with one config each, a RandomZone, then four Avenues.
	 */
	private ZoneBounds[] pathSegments = new ZoneBounds[] {
			new VehicleLayout(0, 1200, 786, 763,
					new SpawnConfig[] {
							new SpawnConfig(1, 786, 786),
							new SpawnConfig(2, 763, 763),
					}),

			new RandomZone(0, 1200, 805),
			
			new RandomZone(260, 1160, 940),
			
			new VehicleLayout(260, 1160, 945, 945,
					new SpawnConfig[] {
							new SpawnConfig(2, 945)
					}),

			new VehicleLayout(260, 1160, 1130, 1130,
					new SpawnConfig[] {
							new SpawnConfig(1, 1130)
					}),
			
			new RandomZone(260, 1160, 1150),
			
			// streets
			new Avenue(295, 290, 10, 50, 1150, 805),
			new Avenue(510, 500, 60, 50, 940, 805),
			new Avenue(570, 570, 50, 40, 940, 805),
			new Avenue(847, 862, 40, 58, 1150, 805), 
	};
	
	/**
	 * 22 crossings, each built from two ints. The second runs 0 to 3 in groups of 6, 5, 5 and 6,
	 * and the first counts up from 0 within each group.
	 */
	private final Crossing[] pathPoints = new Crossing[] {
			new Crossing(0, 0),
			new Crossing(1, 0),
			new Crossing(2, 0),
			new Crossing(3, 0),
			new Crossing(4, 0),
			new Crossing(5, 0),

			new Crossing(0, 1),
			new Crossing(1, 1),
			new Crossing(2, 1),
			new Crossing(3, 1),
			new Crossing(4, 1),

			new Crossing(0, 2),
			new Crossing(1, 2),
			new Crossing(2, 2),
			new Crossing(3, 2),
			new Crossing(4, 2),
			
			new Crossing(0, 3),
			new Crossing(1, 3),
			new Crossing(2, 3),
			new Crossing(3, 3),
			new Crossing(4, 3),
			new Crossing(5, 3),
	};
}
