/*
 * Spawns pedestrian walkers on a street landscape and sends each along a route. start() hooks
 * timeListener to the crowdCounter signal, fills the scene through spawnFull, pushes the computed
 * maximum into crowdCounter, schedules the first crossing spawn and subscribes to stage moment and
 * garland changes. Each crowdCounter beat runs updateWalkers(true). That call takes one of four
 * paths: a crossing walker once nextSpawnTime has passed, a door walker, a hand-off to a landmark
 * route, or a route that StreetRouter builds between a start and an end Placement. The walkers
 * list, changed through addWalker and removeWalker, sets the counter level and the stage state
 * index. dispose() removes these listeners again and releases the factory, the counter and the
 * santa manager.
 */
package app.landscape.actors;

import java.util.ArrayList;

import engine.core.Log2;
import rs.lib.mp.event.DataEvent;
import lib.core.script.Script;

import app.core.time.StageChanges;
import app.core.time.YoStageModel;
import app.creature2.ManCreature;
import app.creature2.ManFactory;
import app.creature2.ManRouteScript;
import app.creature2.ManWalkScript;
import app.creature2.StreetRouter;
import app.landscape.cafe.CafeChairLocation;
import app.landscape.cafe.CafeSeats;
import app.scene.route.RouteStartNode;
import app.scene.route.RouteToPointScript;
import app.scene.route.StreetMenPlacer;
import app.street.seats.Seat;
import app.street.seats.SeatPath;
import app.street.seats.SeatWalkTask;
import app.street.seats.SeatingStreet;
import app.street.seats.StreetSeating;

import rs.lib.gl.actor.ActorLink;
import rs.lib.mp.Debug;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.time.Ticker;
import rs.lib.util.MathUtil;

import yo.lib.gl.stage.landscape.LandscapeWeatherLayer;
import yo.lib.model.location.moment.MomentModelDelta;

public class PedestrianSpawner {
	/**
	 * Stage change events arrive as DataEvent carrying StageChanges; counts are recomputed only
	 * when the delta exists and its moment flag is set.
	 */
	private final EventListener<Event> momentListener = (event) -> {
		DataEvent bridge = (DataEvent)event;
		StageChanges changes = (StageChanges)bridge.data;
		MomentModelDelta delta = changes.delta;
		if(delta != null && delta.moment) refreshCounts();
	};
	/**
	 * On a garland visibility change, creates or toggles the santa manager.
	 */
	private EventListener<Event> garlandsListener = (event) -> {
		updateSantas();
	};

	private SantaManager santaManager;
	protected StreetLife landscape;
	private StreetRouter pathProjector;
	protected ManFactory walkerFactory;

	/**
	 * Runs on each crowdCounter beat: adds one walker using the moment-based choices, then
	 * reapplies the maximum so the rate follows current light, date and decor.
	 */
	private final EventListener<Event> timeListener = (event) -> {
		updateWalkersWith(true);
		refreshCounts();
	};

	private Ticker ticker;
	private ThrottledTicker crowdCounter;
	public final Daylight menDensityController;
	/**
	 * Base walker count that computeMaxWalkers scales by the daylight level.
	 */
	public int density = 12;
	/**
	 * The size of this list is what spawnWalkers subtracts from the maximum and what
	 * updateWalkerCount publishes.
	 */
	private ArrayList<ManCreature> walkers = new ArrayList<>();
	/**
	 * Ticker time after which updateWalkers spawns a crossing walker; it stays -1 until
	 * updateSpawnTime first succeeds.
	 */
	private float nextSpawnTime = -1;

	/**
	 * The landscape is stored first because the router, factory, ticker and Daylight are all built
	 * from it; crowdCounter wraps the stage ticker.
	 */
	public PedestrianSpawner (StreetLife landscape) {
		this.landscape = landscape;
		pathProjector = new StreetRouter(landscape);
		walkerFactory = new ManFactory(this.landscape.getEnvironment());
		ticker = this.landscape.getStageModel().ticker;
		crowdCounter = new ThrottledTicker(ticker);
		menDensityController = new Daylight(landscape.getStageModel());
	}

	/**
	 * Set timer to next event of man adding. This could be adding a man on crossing or adding just another man
	 */
	private void updateSpawnTime () {
		CafeSeats effect = landscape.getCafeSeats();
		// Without cafe seats nextSpawnTime keeps its previous value; updateWalkers also checks for
		// seats before using it.
		if(effect == null) return;
		float light = effect.getLightLevel();

		// A light level of 0 makes this float Infinity, so nextSpawnTime becomes Infinity and no
		// crossing spawn fires until a later recompute.
		float dayLightFactor = 1 / light;

		// control frequency with daylight
		float dayLightFactor1 = dayLightFactor * effect.delayTimer.random() / effect.getChairCount();
		// Example: light 0.5 gives factor 2; a random delay of 4 over 2 chairs gives 2 * 4 / 2 = 4
		// ticker units from now.
		nextSpawnTime = ticker.getTime() + dayLightFactor1;
	}

	/**
	 * Feeds the current maximum into crowdCounter, whose signal drives timeListener.
	 */
	private void refreshCounts () {
		int maxMen = computeMaxWalkers();
		crowdCounter.setSpeed(20000f);
		crowdCounter.setRate(maxMen);
		crowdCounter.refresh();
	}

	/**
	 * The manager is created only the first time garlands are visible; after that it is only
	 * switched on or off until dispose.
	 */
	private void updateSantas () {
		boolean enabled = landscape.getStageModel().seasonalDecor.isGarlandsVisible();
		if(enabled && santaManager == null) santaManager = new SantaManager(this);
		if(santaManager != null) santaManager.setEnabled(enabled);
	}

	/**
	 * Runs only in daytime, in comfortable weather, and when a chair can be taken. The walker's
	 * route goes from the traffic controller's start path to that chair.
	 */
	private void spawnOnCrossing () {
		CafeSeats cafe = landscape.getCafeSeats();
		if(cafe == null) return;
		if (!cafe.isDaytimeNow() || !cafe.isComfortableWeather()) return;
		CafeChairLocation chair = cafe.takeChair(true);
		if(chair == null) return;
		ManCreature man = createWalker();
		Placement start = landscape.getTrafficController().findStartPath(man);
		ArrayList<Placement> route = landscape.getTrafficController().pathProjector.findRoute(start, chair);
		ManRouteScript script = new ManRouteScript(man, route);
		man.globalToLocal(script);
	}


	/**
	 * Returns 0 when walkers are globally disabled or no temperature is provided, which also stops
	 * timed spawning through refreshCounts.
	 */
	private int computeMaxWalkers () {
		YoStageModel stage = landscape.getStageModel();

		boolean enabled = StreetLife.walkersEnabled;
		if(enabled) {
			if(!stage.getWeather().temperature.isProvided()) return 0;
		}
		else {
			return 0;
		}

		float density = menDensityController.getLevel();
		// The base density of 12 is scaled by the menDensityController level and truncated. Level 0.5 gives 6,
		// a notable date doubles it to 12, and an enabled renderer adds 2 for 14.
		int maxLevel = (int)(this.density * density);
		if(stage.getDay().isNotableDate(3)) maxLevel *= 2;
		if(stage.seasonalDecor.isGarlandsVisible()) maxLevel += 2;

		return maxLevel;
	}

	/**
	 * Both bounds are strict, so exactly 14.0 or 16.0 is not afternoon.
	 */
	private boolean isAfternoon () {
		YoStageModel stage = landscape.getStageModel();
		float hour = stage.moment.getLocalRealHour();
		return hour > 14 && hour < 16;
	}

	/**
	 * Strict window: hours 8.0 and 9.0 themselves are excluded.
	 */
	private boolean isMorning () {
		YoStageModel stage = landscape.getStageModel();
		float hour = stage.moment.getLocalRealHour();
		return hour > 8 && hour < 9;
	}

	/**
	 * Called after every add or remove so the counter level and stage index match the list size.
	 */
	private void updateWalkerCount () {
		int numMan = walkers.size();
		crowdCounter.setLevel(numMan);
		YoStageModel stageModel = landscape.getStageModel();
		stageModel.stateIndex.setIndex(numMan);
	}

	/**
	 * Builds a type 6 walker that is male and disabled, the same setup createWalkerOfKind gives
	 * type 6.
	 */
	private ManCreature createWalker () {
		ManCreature m = walkerFactory.createByType(6);

		m.setMale(true);

		m.setEnabled(false);
		m.updateScale2();
		return m;
	}

	/**
	 * Index lies in [0, size); an empty route list makes get throw IndexOutOfBoundsException.
	 */
	private ActivatableBehavior pickRandomLandmark () {
		int index = (int)(landscape.walkerRoutes.size() * Math.random());
		return landscape.walkerRoutes.get(index);
	}

	private ManCreature createTransientWalker () {
		YoStageModel stage = landscape.getStageModel();
		// && binds tighter than ||, so a 20% roll applies on a notable date and a 10% roll when
		// garlands show; the second is tried only if the first fails. Returns null otherwise.
		if(stage.getDay().isNotableDate(3) && Math.random() < 0.2 ||
				stage.seasonalDecor.isGarlandsVisible() && Math.random() < 0.1) {
			ManCreature m = walkerFactory.createByType(5);
			m.updateScale2();
			return m;
		}
		return null;
	}

	/**
	 * Type 4 walkers appear only in the morning or afternoon windows, each with a 50% chance; null
	 * otherwise.
	 */
	private ManCreature createTimeOfDayWalker () {
		if(isMorning()) {
			if (Math.random() < 0.5) {
				ManCreature m = walkerFactory.createByType(4);
				m.updateScale2();
				return m;
			}
		}
		else if(isAfternoon()) {
			if (Math.random() < 0.5) {
				ManCreature m = walkerFactory.createByType(4);
				m.updateScale2();
				return m;
			}
		}
		return null;
	}

	private void spawnCrossingWalkers () {
		CafeSeats cafe = landscape.getCafeSeats();
		if(cafe == null) return;
		if (!cafe.isDaytimeNow() || !cafe.isComfortableWeather()) return;

		// Example: light 0.5 and 4 chairs give chairFree 2, a spot drawn between 1.25 and 2.75,
		// and rspot between 1.75 and 3.25 before clamping to [0, 4].
		float light = cafe.getLightLevel();
		float chairFree = light * cafe.getChairCount();
		float spread = 1.5f;
		float distance = chairFree - spread / 2;
		float spot = MathUtil.randomFloat(distance, chairFree + spread / 2);
		float rspot = spot + 0.5f;
		rspot = (float)Math.min(cafe.getChairCount(), Math.max(0, rspot));
		// Flooring that example gives 1, 2 or 3 crossing spots.
		int crossingSpots = (int)Math.floor(rspot);
		// Two or more spots fill the first two chairs. Any remainder, even one above 1, adds only
		// a single walker on a taken chair.
		if(crossingSpots >= 2) {
			CafeChairLocation[] crossings = cafe.getFirstTwoChairs();
			addWalkerOnRoad(crossings[0]);
			addWalkerOnRoad(crossings[1]);
			crossingSpots -= 2;
		}
		if(crossingSpots != 0) {
			CafeChairLocation chair = cafe.takeChair(true);
			addWalkerOnRoad(chair);
		}
	}

	/**
	 * After this, crowdCounter is null, so setEnabled returns early, and walkerFactory is null, so
	 * no walker can be created.
	 */
	public void dispose () {
		if(pathProjector == null) return;
		YoStageModel stage = landscape.getStageModel();
		stage.changeEvents.remove(momentListener);
		stage.seasonalDecor.garlandsVisibleChanged.remove(garlandsListener);

		walkerFactory.dispose();
		walkerFactory = null;

		crowdCounter.signal.remove(timeListener);
		crowdCounter.stopTimer();
		crowdCounter = null;

		if(santaManager != null) {
			santaManager.dispose();
			santaManager = null;
		}
	}

	/**
	 * Seated, crossing and zone walkers are placed first; the loop then tops up to the maximum.
	 */
	public void spawnWalkers (int maxNumberOfMen) {
		if(!StreetLife.walkersEnabled) return;
		if(!landscape.getStageModel().getWeather().temperature.isProvided()) return;

		spawnAlongRoutes();
		spawnCrossingWalkers();
		spawnZoneGroups();

		int maxMen;
		// -1 means the limit is computed from menDensityController and date. Any other value is used as given.
		if(maxNumberOfMen == -1) {
			maxMen = computeMaxWalkers();
		}
		else {
			maxMen = maxNumberOfMen;
		}
		// Example: maximum 14 with 5 listed walkers gives 9 calls. When the list already exceeds
		// the maximum, this is negative and the loop does not run.
		int numManToAdd = maxMen - walkers.size();
		for(int i = 0; i < numManToAdd; i++) {
			updateWalkersWith(false);
		}
	}

	/**
	 * isVisible2 walkers always start on a street. Others get a 50% street and 50% sidewalk split,
	 * and an empty avenue list forces the street.
	 */
	public Placement chooseRouteFor (ManCreature man) {
		if(man.isVisible2) {
			return createPathOnStreet(null);
		}
		float roll = (float)Math.random();
		float onStreetChance = 0.5f;
		Placement start = null;
		if(roll < onStreetChance || man.isVisible2 || landscape.avenues.size() == 0) {
			start = createPathOnStreet(null);
		}
		else if(roll < 1) {
			start = createPathOnSidewalk(null);
		}
		return start;
	}

	public StreetRouter getPathProjector () {
		return pathProjector;
	}

	public StreetLife getLandscape () {
		return landscape;
	}

	/**
	 * Comfortable means hours 7 to 21 inclusive and a feels-like temperature not below -30. A NaN
	 * temperature counts as comfortable.
	 */
	protected final boolean isComfortable () {
		YoStageModel stage = landscape.getStageModel();
		float hour = stage.moment.getLocalRealHour();

		float dangerousTemperature = -30;
		float temperature = stage.getWeather().feelsLikeTemperature.safeValue;

		return !(hour < 7 || hour > 21) &&
				!(!Float.isNaN(temperature) && temperature < dangerousTemperature);
	}

	/**
	 * Returns null when the landscape is not loaded, because createSidewalkPath does.
	 */
	public Placement chooseRandomPath () {
		return createSidewalkPath(null);
	}

	/**
	 * Picks uniformly among straight streets through the index list, then looks the street up in
	 * streets.
	 */
	public RandomZone randomStreet () {
		int index = (int)(Math.random() * landscape.straightStreetIndices.size());
		int streetIndex = landscape.straightStreetIndices.get(index);
		RandomZone streetItem = landscape.streets.get(streetIndex);
		return streetItem;
	}

	public Placement randomStreetPath () {
		return createStreetPath(null);
	}

	/**
	 * May return null when neither the date nor the garland roll succeeds.
	 */
	protected final ManCreature createRandomWalker () {
		return createTransientWalker();
	}

	public void spawnFull () {
		spawnWalkers(-1);
	}

	/**
	 * For each seating that allows sitting, tries every seat index j.
	 */
	public void spawnAlongRoutes () {
		float density = menDensityController.getLevel();

		ArrayList<SeatingStreet> seatings = getLandscape().decor;
		int size = seatings.size();
		for(int i = 0; i < size; i++) {
			SeatingStreet seating = seatings.get(i);
			if(!seating.canSit()) continue;
			int nseats = seating.seatCount();
			for(int j = 0; j < nseats; j++) {

				// Example: sitChance 0.4 at density 0.5 seats a man at a given index with 20%
				// probability.
				if(Math.random() > seating.sitChance * density) continue;

				ManCreature man = createWalkerOfKind(6);
				man.events.add(walkerDisposeListener);
				// The man is added to the landscape before the free-seat check, so when no seat is
				// free or seatMan returns null he stays added with no seat task.
				getLandscape().addActor((LandscapeWeatherLayer)man);
				if(!seating.hasFreeSeat()) continue;

				Seat seat = seating.seatMan(man, j);
				if(seat == null) continue;

				SeatWalkTask script = new SeatWalkTask(seating, seat);
				script.finished = true;
				man.globalToLocal(script);
			}
		}
	}

	public void spawnZoneGroups () {

		for(StreetMenPlacer placer: landscape.effectList) {
			float density = menDensityController.getLevel();
			// Rounds the expected count randomly. Example: defaultSpeed 3 at density 0.5 gives 2.5
			// - r with r in [0, 1), so 1 or 2 walkers with equal chance.
			int num =  (int)((placer.defaultSpeed * density + 1) - Math.random()) ;
			for (int i = 0; i < num; i++) {
				RouteStartNode start = placer.createRandomLocationAlt();

				ManCreature man = createWalkerOfKind(-1);
				man.events.add(walkerDisposeListener);

				man.setSpot(start);
				RouteToPointScript script = new RouteToPointScript(placer, man);
				man.globalToLocal(script);
			}
		}
	}

	/**
	 * Only a DoorScript route spawns a walk. The side is 1 or 2 at random, and the script runs on
	 * the stage ticker.
	 */
	public void spawnAnimatedWalker () {
		ManCreature man = createWalkerOfType(1);
		int index = (int)(landscape.vehicleRoutes.size() * Math.random());
		Placement pp = landscape.vehicleRoutes.get(index);
		if(!(pp instanceof DoorScript)) return;
		DoorScript script = (DoorScript)pp;
		boolean isLeft = Math.random() < 0.5;
		Script walk = new ManWalkScript(man, script, (isLeft ? 1 : 2));
		walk.setPlay(true);
		walk.setTicker(landscape.getStageModel().ticker);
		walk.start();
	}

	/**
	 * timeListener is attached before spawnFull and refreshCounts, so later beats top up from the
	 * initial fill.
	 */
	public void start () {
		crowdCounter.signal.add(timeListener);
		spawnFull();

		refreshCounts();
		updateSpawnTime();

		updateSantas();

		YoStageModel stage = landscape.getStageModel();
		stage.changeEvents.add(momentListener);
		stage.seasonalDecor.garlandsVisibleChanged.add(garlandsListener);
	}

	public void addWalker (ManCreature walker) {
		walkers.add(walker);
		updateWalkerCount();
	}

	/**
	 * Places a type 6 walker at the crossing spot and gives it no route script.
	 */
	public void addWalkerOnRoad (CafeChairLocation crossing) {
		ManCreature walker = createWalker();
		walker.setSpot(crossing);
	}

	public SantaManager getSantaManager () {
		return santaManager;
	}

	/**
	 * Unsubscribes first so a repeated event cannot dispose twice, then removes the man from the
	 * landscape only if present, then disposes him.
	 */
	private EventListener<Event> walkerDisposeListener = new EventListener<Event>() {
		@Override
		public void onEvent (Event event) {
			ManCreature man = (ManCreature)((ActorLink) event).actor;
			man.events.remove(walkerDisposeListener);
			if(landscape.containsActor(man)) landscape.removeActor(man);
			man.dispose();
		}
	};

	protected void updateWalkers (boolean useMoment) {

		// When the spawn time has passed, this call spawns on a crossing and reschedules instead
		// of adding a regular walker.
		if(useMoment && landscape.getCafeSeats() != null && nextSpawnTime < ticker.getTime()) {
			spawnOnCrossing();
			updateSpawnTime();
			return;
		}

		// 10% of timed calls produce a door walker when vehicles are enabled and vehicle routes
		// exist.
		if(useMoment && Math.random() < 0.1 && StreetLife.vehiclesEnabled && landscape.getVehicleSpawner() != null && landscape.hasVehicleRoutes()) {
			spawnAnimatedWalker();
			return;
		}

		ManCreature walker = createWalkerOfKind(-1);
		walker.events.add(walkerDisposeListener);

		boolean musingTime = true;
		boolean musingCustomPath = false;
		// For variant 4, musingTime stays true only in the afternoon; in the morning it is false
		// and the custom profile path is requested. Every other variant is not musing.
		if(walker.getVariant() == 4) {
			if(isMorning()) {
				musingTime = false;
				musingCustomPath = true;
			}
			else if(!isAfternoon()) {
				musingTime = false;
			}
		}
		else {
			musingTime = false;
		}

		// Non-musing walkers are offered to a random landmark route 25% of the time; an active
		// route lets them fall through to normal routing.
		if (useMoment && !musingTime && Math.random() < 0.25) {
			ActivatableBehavior routeBehavior = pickRandomLandmark();
			// hand the man over to the landmark route while it is free
			if (!routeBehavior.isActive()) {
				routeBehavior.onExit(walker);
				return;
			}
		}

		// Timed calls start with findStartPath; the initial fill uses chooseRouteFor.
		Placement start = useMoment? findStartPath(walker) : chooseRouteFor(walker);
		Placement end = chooseRouteWithProfile(walker, start, musingCustomPath);

		ArrayList<Placement> route = pathProjector.findRoute(start, end);

		ManRouteScript script = new ManRouteScript(walker, route);
		walker.globalToLocal(script);
	}

	/**
	 * On a loaded landscape a start is 70% street and 30% sidewalk, with a street fallback when
	 * the sidewalk path is null. Unloaded landscapes always use a street.
	 */
	public Placement findStartPath (ManCreature man) {
		if(man.isVisible2) {
			return createPathOnStreet(null);
		}
		boolean onAvenue = landscape.loaded;
		float streetParkChance = onAvenue ? 0.7f : 1;
		Placement start = null;
		float roll = (float)Math.random();
		if(roll < streetParkChance) {
			start = randomStreetPath();
		}
		else if(roll < 1) {
			start = chooseRandomPath();
			if(start == null) {
				start = randomStreetPath();
			}
		}
		return start;
	}

	public void removeWalker (ManCreature walker) {
		int index = walkers.indexOf(walker);
		if(index == -1) Log2.error("Man.dispose(), man not found in StreetLife.men");
		walkers.remove(index);

		updateWalkerCount();
	}

	public void updateWalkersWith (boolean includeMoment) {
		updateWalkers(includeMoment);
	}

	/**
	 * Builds a walker of the given factory type and rescales it, with no dispose listener
	 * attached.
	 */
	public ManCreature createWalkerOfType (int type) {
		ManCreature man = walkerFactory.createByType(type);
		boolean isDebug = Debug.enabled;
		man.updateScale2();
		return man;
	}

	public ManFactory getWalkerFactory () {
		return walkerFactory;
	}

	/**
	 * A random point on the street, with direction 1 or 2 chosen evenly.
	 */
	public Placement createPathOnStreet (RandomZone street) {
		if(street == null) street = randomStreet();

		Placement start = new Placement();
		start.item = street;
		start.x = street.randomX();
		start.z = street.randomZ();
		start.direction = Math.random() < 0.5f ? 1 : 2;

		return start;
	}

	/**
	 * Direction 0 makes createPathWithHeight leave direction and x unset.
	 */
	public Placement createPathOnSidewalk (Avenue avenue) {
		// return random path on sidewalk of avenue or any
		return createPathWithHeight(avenue, 0);
	}

	/**
	 * isVisible2 walkers must start on a RandomZone and end on the opposite side of the same
	 * street. An anchor of -1 picks a side at random; any anchor other than 1 maps to side 1, e.g.
	 * anchor 2 gives side 1.
	 */
	public Placement chooseRouteWithProfile (ManCreature man, Placement start, boolean profileProjection) {
		Placement end;
		if(man.isVisible2) {
			if(!(start.item instanceof RandomZone)) throw new RuntimeException("start.road is not Street for profileProjection");

			int startSide = start.anchor;
			int side;
			if(startSide == -1) {
				side = Math.random() < 0.5 ? 1 : 2;
			}
			else side = startSide == 1 ? 2 : 1;

			if(!(start.item instanceof RandomZone)) Log2.error("road is not Street");
			end = createStreetPathWithSide(((RandomZone)start.item), side);
		}
		else {
			end = chooseRouteFromWith(man, start, profileProjection);
		}
		return end;
	}

	/**
	 * For kind -1, comfortable hours first try a time-of-day walker, then a transient one, and
	 * fall back to factory type 1, or type 3 when uncomfortable. The callers attach the dispose
	 * listener.
	 */
	protected ManCreature createWalkerOfKind (int type) {
		ManCreature man = null;
		int tp = type;
		boolean comfortable = isComfortable();
		if(tp == -1) {
			if(comfortable) man = createTimeOfDayWalker();
			if(man == null) man = createRandomWalker();
			tp = !comfortable ? 3 : 1;
		}
		if(man == null) {
			man = walkerFactory.createByType(tp);

			if (tp == 6) {
				man.setMale(true);
				man.setEnabled(false);
			}

			man.updateScale2();
		}
		return man;
	}

	/**
	 * Unlike the other creators, attaches walkerDisposeListener itself.
	 */
	public ManCreature createRandomWalker2 () {
		ManCreature man = walkerFactory.createRandom();
		man.updateScale2();
		man.events.add(walkerDisposeListener);
		return man;
	}

	public Placement createStreetPath (RandomZone street) {
		return createStreetPathWithSide(street, -1);
	}

	/**
	 * Side 1 starts at x1 heading in direction 2; any other side starts at x2 heading in direction
	 * 1.
	 */
	public Placement createStreetPathWithSide (RandomZone street, int side) {
		if(street == null) street = randomStreet();

		Placement start = new Placement();
		start.item = street;

		if(side == -1) {
			side = Math.random() < 0.5 ? 1 : 2;
		}
		start.anchor = side;

		if(side == 1) {
			start.x = street.x1;
			start.direction = 2;
		}
		else {
			start.x = street.x2;
			start.direction = 1;
		}

		float chance = (float)Math.random();
		// With chance in [0, 1), z lies in (z2, z1]. Example: z1 10, z2 0 and chance 0.25 give
		// 7.5.
		start.z = street.z2 + (street.z1 - street.z2) * (1 - chance);

		return start;
	}

	/**
	 * Starts at the avenue's z2 end with anchor 2 and direction 3, x taken from the avenue at that
	 * z.
	 */
	public Placement createSidewalkPath (Avenue avenue) {
		if(!landscape.loaded) return null;

		if(avenue == null) {
			avenue = landscape.avenues.get((int)(Math.random() * landscape.avenues.size()));
		}

		Placement start = new Placement();
		start.item = avenue;
		start.anchor = 2;
		start.direction = 3;

		start.z = avenue.z2;
		start.x = avenue.interpolateAnchored(start.z, 3);
		return start;
	}

	public Placement createPathWithHeight (Avenue avenue, int direction) {
		if(avenue == null) {
			avenue = landscape.avenues.get((int)(Math.random() * landscape.avenues.size()));
		}
		Placement start = new Placement();
		start.item = avenue;

		float chance = (float)Math.random();
		// z is spread between z2 and z1. If that z falls on a street, it is moved to 1 past the
		// street's z2 or 1 short of its z1, e.g. z 11 or 19 for a street from 10 to 20.
		start.z = avenue.z2 + (avenue.z1 - avenue.z2) * (chance);

		ZoneBounds street = landscape.findStreetAt(start.z);
		if(street != null) {
			if(Math.random() < 0.5) {
				start.z = street.z2 + 1;

			}
			else {
				start.z = street.z1 - 1;
			}
		}

		// With direction 0, direction and x keep whatever a new Placement holds.
		if	(direction != 0) {
			start.direction = direction;
			start.x = avenue.interpolateAnchored(start.z, direction);
		}

		return start;
	}

	public ArrayList<Placement> getPathBetween (Placement start, Placement end) {
		return pathProjector.findRoute(start, end);
	}

	public Placement chooseRouteFrom (ManCreature man, Placement start) {
		return chooseRouteWithProfile(man, start, false);
	}

	protected Placement chooseRouteFromWith (ManCreature man, Placement start, boolean profileProjection) {

		ArrayList<StreetMenPlacer> placers = landscape.effectList;
		// The chance grows by 0.2 per placer, so five or more placers always end at a placer
		// location.
		if(Math.random() < ((double)placers.size() * 0.2)) {
			int index = MathUtil.randomInt(0, placers.size() - 1);
			StreetMenPlacer placer = placers.get(index);
			return placer.createRandomLocation();
		}

		// Type 6 men may target a moving-decor seat path, returned only when the start is a
		// SeatPath on a different street.
		if (ManFactory.matchesManType(man, 6)) {
			if (Math.random() < ((double)landscape.movingDecor.size() * 0.2)) {
				int index = MathUtil.randomInt(0, landscape.movingDecor.size() - 1);
				StreetSeating seating = landscape.movingDecor.get(index);
				SeatPath seatSpot = seating.createSeatPath(man);
				if (seatSpot != null && start instanceof SeatPath && ((SeatPath) start).seat.street != seatSpot.seat.street) {
					return seatSpot;
				}
			}
		}

		// determine where to go
		boolean onAvenue = !profileProjection && landscape.hasVehicleRoutes();
		// With vehicle routes and no profile, the split is 50% street, 25% avenue and 25% other
		// route; otherwise it is 70% street and 30% avenue.
		float streetParkChance = onAvenue ? 0.5f : 0.7f;
		float avenueStopChance = onAvenue ? 0.75f : 1;
		// Unloaded landscapes and isVisible2 walkers skip avenues: either always a street, or 75%
		// street and 25% other route when vehicle routes exist.
		if(!landscape.loaded || man.isVisible2) {
			streetParkChance = avenueStopChance;
		}
		float roll = (float)Math.random();
		Placement end = null;
		if(roll < streetParkChance) {
			int index = (int)(Math.random() * landscape.straightStreetIndices.size());
			// The random slot is mapped through straightStreetIndices into items, so the end is
			// always a straight street.
			index = landscape.straightStreetIndices.get(index);
			RandomZone endStreet = (RandomZone)landscape.items.get(index);
			int endSide;
			if(Math.random() <0.5) endSide = 1;
			else endSide = 2;

			// if this is the same street then update the side
			if(start != null && start.item == endStreet && start.anchor == endSide) {
				if(endSide == 1) endSide = 2;
				else endSide = 1;
			}

			end = createStreetPathWithSide(endStreet, endSide);
		}
		else if(roll < avenueStopChance){
			int index = (int)(Math.random() * landscape.avenues.size());
			Avenue endAvenue = landscape.avenues.get(index);
			// if this is the same street then get a new street unless we have only one street
			if(start != null && start.item == endAvenue) {
				// With a single avenue the modulo returns the same index, so the end may stay on
				// the start avenue.
				index = (index + 1) % landscape.avenues.size();
				endAvenue = landscape.avenues.get(index);
			}
			end = createSidewalkPath(endAvenue);
		}
		else if(roll < 1) {
			// get some path from currently visited point
			DoorScript endPath = null;
			// Only a DoorScript start is passed on; any other start passes null.
			if(start instanceof DoorScript) endPath = (DoorScript)start;
			end = landscape.pickOtherRoute(endPath);
		}

		return end;
	}

	/** Off: no more walkers are sent in on the crowd counter's beat (those on the street walk on); on: the beat sends them again. */
	public void setEnabled (boolean enabled) {
		if(crowdCounter == null) return;
		// Removing before the optional add keeps timeListener from being registered twice.
		crowdCounter.signal.remove(timeListener);
		if(enabled) crowdCounter.signal.add(timeListener);
	}
}
