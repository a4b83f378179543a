/*
 * Owns a landscape's street layout and the people, vehicles and decor living on it. layoutItems
 * scales and indexes the streets and avenues and links each crossing to both its street and its
 * avenue. Routes and other placements are registered by id for lookup. doAttach creates the
 * traffic controller and, depending on the static toggles, the vehicle spawner and the cat, dog,
 * biker, rider, woman and ghost spawners. doDetach disposes all actors and stops those spawners,
 * and doDispose releases the registries and shared resources. Each actor is held both in the
 * actors list and as a child of the container, and addActor and removeActor also route walkers to
 * the traffic controller and vehicles to the vehicle spawner.
 */
package app.landscape.actors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.core.time.StageChanges;
import app.creature.CreatureContext;
import app.creature2.ManCreature;
import app.landscape.cafe.CafeSeats;
import app.scene.route.StreetMenPlacer;
import app.street.seats.SeatingStreet;
import app.street.seats.StreetSeating;
import app.ui.symbol.Vehicle;
import app.ui.symbol.VehicleLayout;

import rs.lib.Kicker;
import engine.core.Log2;

import rs.lib.gl.actor.ActorLink;
import rs.lib.gl.actor.ZOrderSorter;
import rs.lib.gl.armature.ArmatureFactoryCollection;
import rs.lib.gl.sprite.SpriteTree;
import rs.lib.mp.Debug;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.LandscapeWeatherLayer;
import yo.lib.gl.stage.landscape.ParticleManager;

/**
 * Keeps the street layout, routes and actors of a landscape and runs their spawners.
 */

public class StreetLife extends LandscapePart {

    /**
     * The toggles are static, so one setting applies to every StreetLife instance.
     */
    public static boolean defaultToggle = true;
    public static boolean spawnersEnabled = defaultToggle;
    public static boolean walkersEnabled = defaultToggle;
    public static boolean vehiclesEnabled = defaultToggle;
    public Kicker clock;
    /**
     * Layout items in the order passed to layoutItems; the list is fixed-size because it wraps
     * that array.
     */
    public List<ZoneBounds> items;
    /**
     * These are positions in items, not in streets: streets without a VehicleLayout go here, those
     * with one go to layoutStreetIndices.
     */
    public List<Integer> straightStreetIndices;
    public List<Integer> layoutStreetIndices;
    protected ArmatureFactoryCollection armatureCollection;
    protected SpriteTree symbolLibrary;
    private PedestrianSpawner trafficController;
    protected ActorSpawner vehicleSpawner;
    private CatController catSpawner;
    private DogController dogWalkerSpawner;
    private BikerSpawner bikerSpawner;
    private VehicleRiderScene riderSpawner;
    private WomanSpawner womanSpawnerHelper;
    private GhostController ghostSpawner;
    private ParticleManager particleManager;
    /**
     * Any event on an actor's event signal is treated as an ActorLink and removes that actor.
     */
    EventListener actorListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            removeActor((LandscapeWeatherLayer) ((ActorLink) event).actor);
        }
    };
    public ArrayList<RandomZone> streets = new ArrayList<RandomZone>();
    public ArrayList<Avenue> avenues = new ArrayList<Avenue>();
    /**
     * Holds one entry per id, so a later placement with the same id replaces the earlier one.
     */
    private HashMap<String, Placement> placementsById = new HashMap<String, Placement>();
    public ArrayList<ActivatableBehavior> walkerRoutes = new ArrayList<ActivatableBehavior>();
    public ArrayList<ActivatableBehavior> vehicleRoutes = new ArrayList<ActivatableBehavior>();
    public ArrayList<SeatingStreet> decor = new ArrayList<SeatingStreet>();
    public ArrayList<StreetSeating> movingDecor = new ArrayList<StreetSeating>();
    public ArrayList<StreetMenPlacer> effectList = new ArrayList<StreetMenPlacer>();
    private CafeSeats cafeSeats = null;
    /**
     * Re-read from the location on attach and on every update; it holds 2 until then.
     */
    public int trafficSide = 2;
    public boolean loaded = false;
    public float trafficScale = Float.NaN;
    /**
     * Mirrors the actor children of the container, and containsActor throws when the two disagree.
     */
    private ArrayList<LandscapeWeatherLayer> actors = new ArrayList<LandscapeWeatherLayer>();
    private CreatureContext environment;
    /**
     * True only while doDetach runs, and addActor refuses new actors during that time.
     */
    private boolean detaching = false;

    public StreetLife(String name) {
        super(name);
        environment = new CreatureContext();
        environment.host = this;

        // With Debug.enabled, each new instance resets the shared toggles to defaultToggle, which
        // overrides any earlier change.
        if (Debug.enabled) {
            spawnersEnabled = defaultToggle;
            walkersEnabled = defaultToggle;
            vehiclesEnabled = defaultToggle;
        }
    }

    private void updateTrafficSide() {
        trafficSide = getStageModel().getLocation().getInfo().getTrafficSide();
    }

    /**
     * Always takes the last actor, so the list shrinks from the end without index shifts. Each
     * removeActor must drop exactly one entry, or this throws. An actor that is already disposed
     * is still removed, with a warning, and dispose is called on it again.
     */
    public void disposeActors() {
        int n = actors.size();
        for (int i = 0; i < n; i++) {
            LandscapeWeatherLayer actor = actors.get(actors.size() - 1);
            if (actor.isDisposed()) {
                Log2.warn("actor is disposed, actor=" + actor);
            }
            int size1 = actors.size();
            removeActor(actor);
            if (size1 - 1 != actors.size()) {
                throw new RuntimeException("unexpected actors count on dispose");
            }
            actor.dispose();
        }
    }

    protected PedestrianSpawner createTrafficController() {
        return new PedestrianSpawner(this);
    }

    protected VehicleRiderScene createRiderSpawner() {
        return new VehicleRiderScene(this);
    }

    public ArmatureFactoryCollection getArmatureCollection() {
        return armatureCollection;
    }

    public SpriteTree getSymbolLibrary() {
        return symbolLibrary;
    }

    public BikerSpawner getBikerSpawner() {
        return bikerSpawner;
    }

    public CafeSeats getCafeSeats() {
        return cafeSeats;
    }

    public CreatureContext getEnvironment() {
        return environment;
    }

    /**
     * The coordinates of every street and avenue are multiplied by getViewScale() here, so a
     * layout must be passed in only once or it is scaled twice.
     */
    protected void layoutItems(ZoneBounds[] streetPlacement, Crossing[] streetFurniture) {
        items = Arrays.asList(streetPlacement);

        List<Crossing> placementList = Arrays.asList(streetFurniture);

        float m = getViewScale();
        straightStreetIndices = new ArrayList<Integer>();
        layoutStreetIndices = new ArrayList<Integer>();
        // The recorded indices are positions in the input array, while zoneId numbers count
        // streets and avenues separately. For example, [street, avenue, street] gives street-0 at
        // index 0, avenue-0 at index 1 and street-1 at index 2.
        for (int i = 0, n = streetPlacement.length; i < n; i++) {
            ZoneBounds item = streetPlacement[i];
            item.attach(this);
            if (item instanceof RandomZone) {
                RandomZone street = (RandomZone) item;
                boolean vehicleRoadLayout = street instanceof VehicleLayout;
                if (vehicleRoadLayout) {
                    layoutStreetIndices.add(i);
                } else {
                    straightStreetIndices.add(i);
                }
                streets.add(street);
                item.zoneId = "street-" + (streets.size() - 1);
                street.x1 = street.x1 * m;
                street.x2 = street.x2 * m;
                street.z2 = street.z2 * m;
                street.z1 = street.z1 * m;
                // Seats on a vehicle layout are bound to their street, and their min and max
                // delays are scaled by the same factor as the coordinates.
                if (vehicleRoadLayout) {
                    VehicleLayout roadLayout = (VehicleLayout) item;
                    for (int k = 0, l = roadLayout.seats.length; k < l; k++) {
                        SpawnConfig seat = roadLayout.seats[k];
                        seat.area = street;
                        seat.minDelay *= m;
                        seat.maxDelay *= m;
                    }
                }
            } else if (item instanceof Avenue) {
                Avenue avenue = (Avenue) item;
                avenues.add(avenue);
                item.zoneId = "avenue-" + (avenues.size() - 1);
                avenue.x1 = avenue.x1 * m;
                avenue.x2 = avenue.x2 * m;
                avenue.z2 = avenue.z2 * m;
                avenue.z1 = avenue.z1 * m;
                avenue.width = avenue.width * m;
                avenue.depth = avenue.depth * m;
            }
        }
        // A crossing's column indexes the streets list and its row indexes the avenues list, so
        // both must be within range after all items are processed. The crossing is added to both
        // items and points back to both.
        for (Crossing placement : placementList) {
            RandomZone street = streets.get(placement.column);
            Avenue avenue = avenues.get(placement.row);
            street.items.add(placement);
            avenue.items.add(placement);
            placement.street = street;
            placement.avenue = avenue;
        }
    }

    public ActorSpawner getVehicleSpawner() {
        return vehicleSpawner;
    }

    public CatController getCatSpawner() {
        return catSpawner;
    }

    public void addVehicleRoute(ActivatableBehavior r) {
        vehicleRoutes.add(r);
        registerPlacement(r);
    }

    public boolean hasVehicleRoutes() {
        return vehicleRoutes.size() != 0;
    }

    public ActivatableBehavior pickRandomVehicleRoute() {
        return pickOtherRoute(null);
    }

    public boolean containsDecor(SeatingStreet d) {
        return decor.contains(d);
    }

    // Picks a random vehicle route, stepping to the next one when the pick equals the given route.
    public ActivatableBehavior pickOtherRoute(Placement route) {
        // Example with three routes: a draw of 0.7 gives index 2, and if that is the given route
        // the index wraps to 0. With a single route the given route can still come back, and an
        // empty list makes get throw.
        int i = ((int) (vehicleRoutes.size() * Math.random()));
        ActivatableBehavior r = vehicleRoutes.get(i);
        if (r == route) {
            i++;
            i = i % vehicleRoutes.size();
        }
        r = vehicleRoutes.get(i);
        return r;
    }

    public void removeDecor(SeatingStreet d) {
        // Decor that is also a StreetSeating is dropped from the moving list as well.
        if (d instanceof StreetSeating) {
            movingDecor.remove(d);
        }
        decor.remove(d);
    }

    public void removeActor(LandscapeWeatherLayer actor) {
        // Only detaches the actor while it is still a child of this container, so an actor already
        // moved elsewhere stays there. Removing a walker needs the traffic controller, and
        // removing a vehicle needs the vehicle spawner.
        if (getContainer() == actor.parent) getContainer().removeChild(actor);
        actor.getEventSignal().remove(actorListener);
        int index = actors.indexOf(actor);
        if (index != -1) {
            actors.remove(index);
        } else {
            Log2.warn("actor not found in myActors, name=" + actor.name);
        }
        if (actor instanceof ManCreature) {
            trafficController.removeWalker((ManCreature) actor);
        } else if (actor instanceof Vehicle) {
            vehicleSpawner.removeActor((Vehicle) actor);
        }
    }

    public Placement getPlacementById(String id) {
        return placementsById.get(id);
    }

    /**
     * Returns the first street in layout order whose z range, inclusive at both ends (z1 <= z <=
     * z2), contains z, or null if none does; avenues are skipped.
     */
    public RandomZone findStreetAt(float z) {
        int i, n = items.size();
        for (i = 0; i < n; i++) {
            ZoneBounds item = items.get(i);
            if (item instanceof RandomZone) {
                RandomZone street = (RandomZone) item;
                if (z <= street.z2 && z >= street.z1) {
                    return street;
                }
            }
        }
        return null;
    }

    public DogController getDogWalkerSpawner() {
        return dogWalkerSpawner;
    }

    public PedestrianSpawner getTrafficController() {
        return trafficController;
    }

    public VehicleRiderScene getRiderSpawner() {
        return riderSpawner;
    }

    public ParticleManager getParticleManager() {
        return particleManager;
    }

    @Override
    protected void doAttach() {
        // Re-sorts draw order when attached; the particle manager and traffic side are set up before
        // the early return.
        ZOrderSorter.sortByPseudoZ(getContainer());
        LandscapeView view = getView();
        particleManager = new ParticleManager(view);
        updateTrafficSide();
        // With no armatureCollection no controllers or spawners are created, and cafeSeats are not attached.
        if (armatureCollection == null) {
            return;
        }
        // The traffic controller is created even when walkers are disabled, because addActor and
        // removeActor call into it.
        trafficController = createTrafficController();
        if (walkersEnabled) {
            trafficController.start();
        }
        // createVehicleSpawner returns null unless a subclass overrides it, hence the null check.
        vehicleSpawner = createVehicleSpawner();
        if (vehiclesEnabled && vehicleSpawner != null) {
            vehicleSpawner.attach();
        }
        // createGhostSpawner throws in this class, so a subclass must override it whenever
        // spawnersEnabled is true; createRiderSpawner may return null.
        if (spawnersEnabled) {
            catSpawner = new CatController(this);
            catSpawner.start();
            dogWalkerSpawner = new DogController(this);
            dogWalkerSpawner.start();
            bikerSpawner = new BikerSpawner(this);
            bikerSpawner.start();
            riderSpawner = createRiderSpawner();
            if (riderSpawner != null) {
                riderSpawner.start();
            }
            womanSpawnerHelper = new WomanSpawner(this);
            womanSpawnerHelper.start();
            ghostSpawner = createGhostSpawner();
            if (ghostSpawner != null) {
                ghostSpawner.start();
            }
        }
        if (cafeSeats != null) {
            cafeSeats.attach();
        }
    }

    @Override
    protected void doDetach() {
        // Set before actors are disposed, so any addActor triggered during teardown throws instead
        // of adding to a list that is being emptied.
        detaching = true;
        // Actors go before the spawners are released, while the traffic controller and vehicle
        // spawner still exist to receive removeWalker and removeActor.
        disposeActors();
        if (cafeSeats != null) {
            cafeSeats.detach();
        }
        // The spawners are only released when a traffic controller exists, which is only after an
        // attach that got past the armatureCollection check.
        if (trafficController != null) {
            trafficController.dispose();
            trafficController = null;
            if (vehicleSpawner != null) {
                vehicleSpawner.dispose();
                vehicleSpawner = null;
            }
            if (catSpawner != null) {
                catSpawner.stop();
                catSpawner = null;
            }
            if (dogWalkerSpawner != null) {
                dogWalkerSpawner.stop();
                dogWalkerSpawner = null;
            }
            if (bikerSpawner != null) {
                bikerSpawner.stop();
                bikerSpawner = null;
            }
            if (riderSpawner != null) {
                riderSpawner.stop();
                riderSpawner = null;
            }
            if (womanSpawnerHelper != null) {
                womanSpawnerHelper.stop();
                womanSpawnerHelper = null;
            }
            if (ghostSpawner != null) {
                ghostSpawner.stop();
                ghostSpawner = null;
            }
        }
        if (particleManager != null) {
            particleManager.dispose();
            particleManager = null;
        }
        detaching = false;
    }

    @Override
    protected void doDispose() {
        // Releases what outlives detach: the placement lookup, vehicle routes, effect placers,
        // cafe seats and the armature collection. Without the armature collection, a later
        // doAttach creates no controllers or spawners.
        placementsById.clear();
        vehicleRoutes.clear();
        for (StreetMenPlacer placer : effectList) {
            placer.dispose();
        }
        if (cafeSeats != null) {
            cafeSeats.dispose();
            cafeSeats = null;
        }
        if (armatureCollection != null) {
            armatureCollection.dispose();
            armatureCollection = null;
        }
    }

    public boolean containsActor(LandscapeWeatherLayer a) {
        // Throws when the container parent and the actors list disagree, so a broken pairing
        // surfaces here instead of giving a wrong answer.
        boolean b = a.parent == getContainer();
        boolean b2 = actors.indexOf(a) != -1;
        if (b != b2) {
            throw new RuntimeException("contract broken, actor=" + a + ", actor.parent=" + a.parent + ", container=" + getContainer() + ", disposed=" + a.isDisposed());
        }
        return b;
    }

    @Override
    protected void onUpdate(StageChanges changes) {
        // Traffic side is re-read on every stage change, so a location change takes effect without
        // reattaching.
        updateTrafficSide();
    }

    public void addTrafficRoute(ActivatableBehavior route) {
        walkerRoutes.add(route);
        registerPlacement(route);
    }

    public void registerPlacement(Placement placement) {
        // Keyed by placement.id; HashMap accepts a null id, and a repeated id overwrites the
        // earlier entry.
        placementsById.put(placement.id, placement);
    }

    public void addDecor(SeatingStreet d) {
        if (d instanceof StreetSeating) {
            movingDecor.add((StreetSeating) d);
        }
        decor.add(d);
    }

    public void setCafeSeats(CafeSeats e) {
        cafeSeats = e;
    }

    /**
     * Throws on a duplicate or while detaching. Walkers and vehicles need the traffic controller
     * and vehicle spawner to exist; the vehicle spawner is null by default.
     */
    public void addActor(LandscapeWeatherLayer a) {
        if (detaching) {
            throw new RuntimeException("addActor() called while detaching");
        }
        int index = actors.indexOf(a);
        if (index != -1) {
            throw new RuntimeException("StreetLife.addActor(), actor is already added, skipped");
        }
        // The actor is tracked and parented before it is routed, so the controller receives an
        // actor already in the container. The removal listener is added last.
        actors.add(a);
        getContainer().addChild(a);
        if (a instanceof ManCreature) {
            trafficController.addWalker((ManCreature) a);
        } else if (a instanceof Vehicle) {
            vehicleSpawner.addActor((Vehicle) a);
        }
        a.getEventSignal().add(actorListener);
    }

    public boolean hasPerson(ManCreature woman) {
        // Checks the actors list only, not the container.
        return actors.indexOf(woman) != -1;
    }

    protected ActorSpawner createVehicleSpawner() {
        // Returns null here, so vehicles need a subclass that supplies a spawner.
        return null;
    }

    protected GhostController createGhostSpawner() {
        throw null;
    }
}
