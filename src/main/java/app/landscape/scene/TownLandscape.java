/*
 * Builds a town scene and repopulates its street actors when a seasonal transition starts and when
 * it ends. doLandscapeLoad has to run first: it creates the landscape view, the sky, the land
 * layer and a season book holding the ground, skyline parts, the second-line row and the
 * street-life part, which in turn holds the houses, trees, lanterns and decorations. The season
 * callbacks dispose the street-life actors, then place vehicles, animals and walkers at offsets
 * multiplied by the view scale. A wind model, plus a sound controller when the stage has a sound
 * manager, follows effective visibility and is released in onDispose along with any pending timer.
 */
package app.landscape.scene;

import dragonBones.animation.Animation;

import core.util.Facing;
import lib.core.FloatRange;

import app.landscape.cafe.CafeChairLocation;
import app.cat.Cat;
import app.cat.CatArmature;
import app.creature2.CreatureFactory;
import app.creature2.ManCreature;
import particles.ParticleSpriteLayer;
import app.creature.dog.DogCreature;
import app.creature.dog.DogRig;
import app.lantern.Lanterns;
import app.landscape.actors.PedestrianSpawner;
import app.landscape.actors.Placement;
import app.landscape.actors.RandomZone;
import app.landscape.actors.SantaManager;
import app.landscape.actors.RandomZone;
import app.landscape.actors.StreetLife;
import app.creature.WalkTask;
import app.ui.symbol.BusSymbol;
import app.ui.symbol.LorrySymbol;
import app.ui.symbol.TaxiSymbol;
import app.ui.symbol.VehicleLayout;
import app.ui.symbol.WvBugSymbol;
import scene.egg.EggCollection;
import p.c.h.c.newyear.NewYearTreePart;
import app.sky.scene.SkyLandscape;
import app.appdata.DynamicWindModel;
import landscape.firstlinehouses.FirstLineHouses;
import app.landscape.secondline.SecondLineRow;

import rs.lib.gl.actor.ActorLink;
import rs.lib.gl.armature.ArmatureContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;
import rs.lib.util.ObjectUtil;

import yo.lib.gl.stage.landscape.LandLayer;
import yo.lib.gl.stage.landscape.LandscapeBase;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.parts.BirdsPart;
import yo.lib.gl.stage.landscape.parts.GroundGradientPart;
import yo.lib.gl.stage.landscape.parts.SnowmanSeasonBook;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.gl.stage.landscape.airplane.AirplaneSpawner;
import yo.lib.gl.stage.landscape.balloon.BalloonLandscape;
import yo.lib.gl.stage.landscape.seasonal.SeasonalDecorVisibility;
import yo.lib.sound.town.TownSoundController;

public class TownLandscape extends LandscapeBase {
    /**
     * Set only by onSeasonChangeEnd and null when no wait is pending; onDispose stops it if it is
     * still set.
     */
    private Timer timer;
    public BalloonLandscape balloons;
    public FirstLineHouses firstLineHouses;
    public SecondLineRow secondLineRow;
    /**
     * Street-life part whose streets list is used by position: entries 0 and 4 are cast to
     * VehicleLayout for cars, 1 serves as the cat's zone, 3 as a parking line, and
     * straightStreetIndices picks the street for the SantaManager character.
     */
    private app.landscape.town.TownLandscape streetLife;
    /**
     * Created in doLandscapeLoad and handed to the lanterns and the sound controller; onDispose
     * and visibility changes call it without a null check, so both need the load to have run.
     */
    private DynamicWindModel windModel;
    private TownSoundController soundController;

    public TownLandscape() {
    }

    /**
     * Places the fixed cast for the ordinary look, or for profile 1 in the forced look. The bug,
     * the bus and the man with his dog appear only when SeasonalDecorVisibility.forceVisible is
     * false; the taxi, the bread lorry, the cat and the two café walkers are placed every time.
     * Each x is an unscaled offset times the view scale, so at scale 2 the taxi sits at 1680.
     */
    private void addCharacters() {
        VehicleLayout streetLine = (VehicleLayout) this.streetLife.streets.get(0);
        float scale = getLandscapeView().getViewScale();
        if (!SeasonalDecorVisibility.forceVisible) {
            Placement oncom = new Placement();
            oncom.owner = streetLine.seats[1];
            oncom.x = 490.0F * scale;
            WvBugSymbol bug = new WvBugSymbol(this.streetLife);
            bug.bodyColor = 8047326;
            bug.setLocation(oncom);
        }

        Placement oncom1 = new Placement();
        oncom1.owner = streetLine.seats[0];
        oncom1.x = 840.0F * scale;
        TaxiSymbol taxi = new TaxiSymbol(this.streetLife);
        taxi.setLocation(oncom1);
        // oncom1 is changed after the taxi's setLocation and then handed to the lorry, with x 220
        // on the same seat.
        oncom1.x = 220.0F * scale;
        oncom1.owner = streetLine.seats[0];
        LorrySymbol lorry = new LorrySymbol(this.streetLife);
        lorry.setCargo(LorrySymbol.BREAD, null);
        lorry.findNearestVehicle();
        lorry.setLocation(oncom1);
        VehicleLayout parkingLine = (VehicleLayout) this.streetLife.streets.get(3);
        Placement parkinglot = new Placement();
        parkinglot.owner = parkingLine.seats[0];
        VehicleLayout mainStreet = (VehicleLayout) this.streetLife.streets.get(4);
        if (!SeasonalDecorVisibility.forceVisible) {
            Placement mainStreetCar = new Placement();
            mainStreetCar.owner = mainStreet.seats[0];
            mainStreetCar.x = 430.0F * scale;
            BusSymbol bus = new BusSymbol(this.streetLife);
            bus.setLocation(mainStreetCar);
        }

        Cat cat = (Cat) CreatureFactory.create(this.streetLife.getEnvironment(), "cat");
        cat.setScale(0.5F * scale);
        cat.setState(1);
        RandomZone zone = this.streetLife.streets.get(1);
        CatArmature armature = cat.getCatArmature();
        armature.setColorState(CatArmature.STATE_WARM);
        armature.selectArmature("Profile");
        cat.setX(350.0F * scale);
        // The cat's position is street 1's z1 less 10 scaled units, e.g. z1 - 20 at scale 2.
        cat.setPosition(zone.z1 - 10.0F * scale);
        this.streetLife.addActor(cat);
        PedestrianSpawner walkerSpawner = this.streetLife.getTrafficController();
        if (!SeasonalDecorVisibility.forceVisible) {
            ManCreature man = walkerSpawner.getWalkerFactory().createByName("gentleman");
            ArmatureContainer manBody = man.getBody();
            man.isVisible2 = true;
            man.updateScale2();
            Placement peopleSpot = new Placement();
            peopleSpot.item = this.streetLife.items.get(2);
            peopleSpot.x = 530.0F * scale;
            // Subtracting 0 scaled units leaves z equal to the item's z1.
            peopleSpot.z = peopleSpot.item.z1 - 0.0F * scale;
            peopleSpot.direction = 2;
            man.setSpot(peopleSpot);
            Animation manAnimation = manBody.getArmature().getAnimation();
            manAnimation.gotoAndStop("default");
            manAnimation.advanceTime(0.8F);
            DogCreature dog = (DogCreature) CreatureFactory.create(this.streetLife.getEnvironment(), "dog");
            DogRig dogRig = dog.getDogRig();
            dogRig.currentColor = 0;
            dog.refreshRig();
            dogRig.selectArmature("Profile");
            dog.setScale(0.35F * scale);
            // The dog walks a little ahead of the man, in his direction
            dog.setX(man.getX() + scale * 20.0F * Facing.sideSign(man.getState()));
            // Position, state and speed are copied from the man, so the dog shares his depth,
            // facing and pace.
            dog.setPosition(man.getPosition());
            dog.setState(man.getState());
            dog.setSpeed(man.getSpeed());
            this.streetLife.addActor(dog);
        }

        // Indexes 0 and 1 need the returned array to hold at least two chairs; each chair gets one
        // walker on the road.
        CafeChairLocation[] chairs = this.streetLife.getCafeSeats().getFirstTwoChairs();
        walkerSpawner.addWalkerOnRoad(chairs[0]);
        walkerSpawner.addWalkerOnRoad(chairs[1]);
    }

    public StreetLife getStreetLife() {
        return this.streetLife;
    }

    @Override
    public void onSeasonChangeStart(String profile) {
        // Actors from the previous arrangement are disposed and 10 fresh walkers spawned before
        // anything else is placed.
        this.streetLife.disposeActors();
        this.streetLife.getTrafficController().spawnWalkers(10);
        if (SeasonalDecorVisibility.forceVisible) {
            // In the forced seasonal look, a SantaManager character is placed on the first
            // straight street before the profile check.
            SantaManager santaBook = this.streetLife.getTrafficController().getSantaManager();
            ParticleSpriteLayer bike = santaBook.createCharacter(0);
            StreetLife streetLife = this.streetLife;
            RandomZone zone = streetLife.streets.get(streetLife.straightStreetIndices.get(0).intValue());
            Placement place = new Placement();
            place.item = zone;
            // Profile "0" puts it at 515 and any other profile at 525, times the view scale: 1030
            // or 1050 at scale 2. Profile "0" also advances the stopped animation by 0.4 instead
            // of 0.8.
            place.x = (ObjectUtil.equal(profile, "0") ? 515 : 525) * getLandscapeView().getViewScale();
            place.z = zone.z1;
            bike.setSpot(place);
            Animation anim = bike.getBody().getArmature().getAnimation();
            anim.gotoAndStop("default");
            anim.advanceTime(ObjectUtil.equal(profile, "0") ? 0.4f : 0.8f);
        }
        // With forceVisible set, only profile "1" goes on to addCharacters. Without it every
        // profile does, and addCharacters then adds its non-seasonal extras too.
        if (SeasonalDecorVisibility.forceVisible && !ObjectUtil.equal(profile, "1")) {
            return;
        }
        addCharacters();
    }

    @Override
    public void onSeasonChangeEnd(String profile) {
        // Same reset as at the start, plus the particles are cleared, before the ending
        // arrangement is placed.
        this.streetLife.disposeActors();
        this.streetLife.getTrafficController().spawnWalkers(10);
        this.streetLife.getParticleManager().clearParticles();
        SantaManager santaBook = this.streetLife.getTrafficController().getSantaManager();
        StreetLife streetLife = this.streetLife;
        RandomZone zone = streetLife.streets.get(streetLife.straightStreetIndices.get(0).intValue());
        Placement bikeSite = new Placement();
        bikeSite.item = zone;
        float scale = getLandscapeView().getViewScale();
        bikeSite.x = 430.0F * scale;
        // z equals the zone's z1, and direction 2 is the same value given to the man in
        // addCharacters.
        bikeSite.z = zone.z1 - 0.0F * scale;
        bikeSite.direction = 2;
        final ParticleSpriteLayer bike = santaBook.createCharacter(0);
        // Density and speed both scale with the character's own scale: a scale of 0.5 gives about
        // 0.0386 for each.
        bike.setDensity(bike.getScale() * 0.07714286f);
        bike.setSpeed(bike.getScale() * 0.07714286f);
        bike.setSpot(bikeSite);
        // A WalkTask on the same zone is handed to the character through globalToLocal.
        bike.globalToLocal(new WalkTask(bike, zone));
        // Stops waiting once the timer fires or the character goes away, whichever comes first
        this.timer = new Timer(2500L);
        this.timer.start();
        // Runs once: it calls updateWeather, removes itself and clears the field, so a later
        // character event finds no timer left to stop.
        this.timer.getOnTick().add(new EventListener<Event>() {
            @Override
            public void onEvent(Event event) {
                bike.updateWeather();
                TownLandscape.this.timer.getOnTick().remove(this);
                TownLandscape.this.timer = null;
            }
        });
        // Removes itself on the first event, so it stops a still-pending wait at most once.
        bike.getEventSignal().add(new EventListener<ActorLink>() {
            @Override
            public void onEvent(ActorLink event) {
                bike.getEventSignal().remove(this);
                if (TownLandscape.this.timer != null) {
                    TownLandscape.this.timer.stop();
                    TownLandscape.this.timer = null;
                }
            }
        });
        // Street 0 takes a taxi at 1540 on seat 0 and a bread lorry at 0 on seat 1, and street 4
        // takes a bus at 430, all scaled; resetMoving is called on each after placement.
        VehicleLayout mainStreet = (VehicleLayout) this.streetLife.streets.get(0);
        Placement taxiSite = new Placement();
        taxiSite.owner = mainStreet.seats[0];
        taxiSite.x = scale * 1540.0F;
        TaxiSymbol truck = new TaxiSymbol(this.streetLife);
        truck.setLocation(taxiSite);
        truck.resetMoving();
        // taxiSite is reused after the taxi's setLocation, with its x and owner set again for the
        // lorry.
        taxiSite.x = 0.0F * scale;
        taxiSite.owner = mainStreet.seats[1];
        LorrySymbol lorry = new LorrySymbol(this.streetLife);
        lorry.setCargo(LorrySymbol.BREAD, null);
        lorry.findNearestVehicle();
        lorry.setLocation(taxiSite);
        lorry.resetMoving();
        VehicleLayout mainStreet2 = (VehicleLayout) this.streetLife.streets.get(4);
        Placement mainStreetCar = new Placement();
        mainStreetCar.owner = mainStreet2.seats[0];
        mainStreetCar.x = 430.0F * scale;
        BusSymbol bus = new BusSymbol(this.streetLife);
        bus.setLocation(mainStreetCar);
        bus.resetMoving();
        this.streetLife.getTrafficController().updateWalkersWith(false);
        this.streetLife.getTrafficController().updateWalkersWith(false);
        PedestrianSpawner walkerSpawner = this.streetLife.getTrafficController();
        // As in addCharacters, each of the first two café chairs gets a walker.
        CafeChairLocation[] chairs = this.streetLife.getCafeSeats().getFirstTwoChairs();
        walkerSpawner.addWalkerOnRoad(chairs[0]);
        walkerSpawner.addWalkerOnRoad(chairs[1]);
    }

    @Override
    protected void onDispose() {
        windModel.dispose();
        windModel = null;
        if (soundController != null) {
            soundController.dispose();
            soundController = null;
        }
        if (timer != null) {
            timer.stop();
            timer = null;
        }
        firstLineHouses = null;
        secondLineRow = null;
        streetLife = null;
        super.onDispose();
    }

    @Override
    protected void onEffectiveVisibleChanged(boolean visible) {
        // Wind always follows visibility; sound follows it only when a controller was created
        // during load.
        super.onEffectiveVisibleChanged(visible);
        windModel.setPlay(visible);
        if (soundController != null) {
            soundController.setPlay(visible);
        }
    }

    @Override
    protected void doLandscapeLoad() {
        // View setup comes first because getLandscapeView() is read further down for zoom, scales
        // and offsets.
        LandscapeView landView = new LandscapeView(this);
        landView.setScale(1.0666667f);
        landView.setPanRange(40.0f, 10.0f);
        landView.setSoftness(1.0f);
        landView.setParallaxBase(400.0f);
        setLandscapeView(landView);
        landView.setSkyPart(new SkyLandscape("sky"));
        LandLayer land = new LandLayer("land");
        landView.setLandPart(land);
        SpriteTreeSeasonBook seasonBook = new SpriteTreeSeasonBook("seasonBook");
        seasonBook.setLandscapePath(this, 0);
        land.addChild(seasonBook);
        // Zoom is the view scale times 3.967742, about 3.97 at view scale 1.
        getLandscapeView().setZoom(getLandscapeView().getViewScale() * 3.967742f);
        // Built before the lanterns and the sound controller, which both take it.
        this.windModel = new DynamicWindModel();
        this.windModel.setStageModel(getStageModel());
        this.windModel.setStageModel(getStageModel());
        GroundGradientPart ground = new GroundGradientPart("ground", 100.0f, 500.0f);
        ground.transformDeltaX(5000.0f);
        ground.seasonAware = true;
        // Ground and street life share Z 400, while the second-line row gets 550.
        ground.setZ(400.0f);
        seasonBook.addChild(ground);
        seasonBook.addChild(new WindowLandscape("ozerki"));
        seasonBook.addChild(new LightsLandscape("tv_tower"));
        seasonBook.addChild(new LightsLandscape("cell_tower"));
        this.secondLineRow = new SecondLineRow();
        this.secondLineRow.setZ(550.0f);
        seasonBook.addChild(this.secondLineRow);
        // Houses, tree line, lanterns and most seasonal parts go under the street-life part rather
        // than the season book, and the snowman layer takes the third first-line house.
        this.streetLife = new app.landscape.town.TownLandscape("streetLife");
        this.streetLife.setZ(400.0f);
        seasonBook.addChild(this.streetLife);
        FirstLineHouses firstLineHouses = new FirstLineHouses();
        this.firstLineHouses = firstLineHouses;
        this.streetLife.addChild(firstLineHouses);
        this.streetLife.addChild(new TreeLine());
        this.streetLife.addChild(new SnowmanLayer("cafe", this.firstLineHouses.thirdHouse));
        this.streetLife.addChild(new SweeperLayer("monument"));
        this.streetLife.addChild(new PosterLayer("booth"));
        Lanterns lanterns = new Lanterns(4, 225.0f, this.windModel);
        EggCollection eggCollection = getStageModel().sceneObjects;
        // Lantern 1 takes egg 7 from the stage's scene objects as its light source.
        lanterns.getLantern(1).myLightSource = eggCollection.getEgg(7);
        this.streetLife.addChild(lanterns);
        BirdsPart birdLine = new BirdsPart(400.0f, "birds", "secondLine");
        birdLine.setZ(Float.NaN);
        birdLine.birdType = "crow";
        seasonBook.addChild(birdLine);
        birdLine.setSpeed(150.0f);
        AirplaneSpawner airplanes = new AirplaneSpawner();
        airplanes.yRange = new FloatRange(500.0f, 850.0f);
        airplanes.widthRange = new FloatRange(500.0f, 2500.0f);
        seasonBook.addChild(airplanes);
        this.streetLife.addChild(new GarlandLayer());
        // The new-year tree and the snowman are placed by xMeters and yMeters; the snowman is also
        // shifted 206 in X and sized at 0.6 of the view scale.
        NewYearTreePart newYearTree = new NewYearTreePart(269.0f, "newyearTree", "first_line_house_7");
        newYearTree.xMeters = 578.0f;
        newYearTree.yMeters = 1085.0f;
        this.streetLife.addChild(newYearTree);
        SnowmanSeasonBook snowman = new SnowmanSeasonBook("snowman", "booth");
        snowman.xMeters = 605.0f;
        snowman.yMeters = 1160.0f;
        snowman.transformDeltaX(206.0f);
        snowman.scale = getLandscapeView().getViewScale() * 0.6f;
        this.streetLife.addChild(snowman);
        BalloonLandscape balloonLandscape = new BalloonLandscape("balloons", "secondLine");
        this.balloons = balloonLandscape;
        balloonLandscape.size = new FloatRange(350.0f, 1200.0f);
        // The balloon wind offset is 922 times the view scale.
        balloonLandscape.setWindOffset(getLandscapeView().getViewScale() * 922.0f);
        seasonBook.addChild(balloonLandscape);
        this.streetLife.addChild(new NotableDateLandscape());
        // The extra second-line part is added only when the scene objects report unlocked.
        if (getStageModel().sceneObjects.isUnlocked()) {
            seasonBook.addChild(new SecondLineLandscape());
        }
        // Without a sound manager, soundController stays null and both onDispose and visibility
        // changes skip it; otherwise it starts playing or paused to match isPlaying.
        if (getStageModel().soundManager != null) {
            TownSoundController townSoundController = new TownSoundController(getStageModel(), this.windModel);
            this.soundController = townSoundController;
            townSoundController.setPlay(this.isPlaying());
            this.soundController.start();
        }
    }

}
