/*
 * Builds a layered city landscape, then stages hand-placed street scenes around season changes.
 * doLandscapeLoad assembles the view, sky, land and a season book holding distant layers,
 * airplanes, balloons, a second street line, ground gradients and the street-life layer with its
 * cafe, birds and holiday props. It also starts the weather controller and, when the stage has
 * sound, a sound controller. Each season-change callback disposes the street's actors, respawns
 * walkers and places vehicles and creatures at x positions multiplied by the view scale.
 * doLandscapeLoad has to run before visibility changes or disposal, since both use the weather
 * controller it creates.
 */
package app.holiday;

import dragonBones.Armature;
import dragonBones.animation.Animation;

import gfx.core.Directions;
import gfx.core.Projector;
import lib.core.FloatRange;

import p.c.h.c.newyear.NewYearTreePart;
import app.sky.scene.SkyLandscape;
import app.appdata.DynamicWindModel;
import app.cafe.CafeScene;
import americana.street.landscape.AmericanaLandscape;
import americana.street.life.AmericanaStreetLife;
import app.landscape.bike.BikeLandscape;
import app.landscape.cafe.CafeChairLocation;
import app.ui.symbol.FordCrownSymbol;
import app.ui.symbol.MustangSymbol;
import app.ui.symbol.PobedaSymbol;
import app.ui.symbol.SchoolBusSymbol;
import app.ui.symbol.TaxiSymbol;
import app.ui.symbol.VehicleLayout;
import app.cat.Cat;
import app.cat.CatArmature;
import app.creature.dog.DogCreature;
import app.creature.dog.DogRig;
import app.landscape.actors.VehicleRiderScene;
import app.landscape.actors.PedestrianSpawner;
import app.landscape.actors.Placement;
import app.landscape.actors.RandomZone;
import app.landscape.actors.ZoneBounds;
import symbols.HarleySymbolView;
import symbols.SymbolBase;
import app.creature2.CreatureFactory;
import app.creature2.Gentleman;
import app.ui.symbol.Vehicle;
import rs.lib.gl.armature.ArmatureContainer;
import rs.lib.mp.pixi.DisplayObjectContainer;
import yo.lib.gl.stage.landscape.LandLayer;
import yo.lib.gl.stage.landscape.LandscapeWeatherLayer;
import yo.lib.gl.stage.landscape.LandscapeBase;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.parts.BirdsPart;
import yo.lib.gl.stage.landscape.parts.GroundGradientPart;
import yo.lib.gl.stage.landscape.parts.SnowmanSeasonBook;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.gl.stage.landscape.airplane.AirplaneSpawner;
import yo.lib.gl.stage.landscape.balloon.BalloonLandscape;
import yo.lib.sound.americana.AmericanaSoundController;

@SuppressWarnings("unused")
public class CityScene extends LandscapeBase {
    /**
     * Set in doLandscapeLoad and read by both season callbacks; cleared to null on dispose.
     */
    public AmericanaStreetLife streetLife;
    /**
     * Created in doLandscapeLoad and handed to the sound controller; its play state follows the
     * scene's visibility.
     */
    private DynamicWindModel weatherController;
    public BalloonLandscape balloonsLayer;
    /**
     * Null unless the stage model had a sound manager at load time, so each use below checks for
     * null first.
     */
    private AmericanaSoundController americanaSound;
    public AmericanaLandscape secondLineLayer;
    /**
     * Holds the CafeScene built over the street layer's first two scene objects.
     */
    public CafeScene carsLayer;

    @Override
    public void onSeasonChangeStart(String seasonId) {
        this.streetLife.disposeActors();
        // Fifteen walkers here, against ten when the season change ends.
        this.streetLife.getTrafficController().spawnWalkers(15);
        VehicleLayout street = (VehicleLayout) this.streetLife.streets.get(0);
        Placement busPlacement = new Placement();
        // A vehicle's owner is a seat slot of a street; the bus and taxi take seat 1 of street 0,
        // the two cars between them seat 0.
        busPlacement.owner = street.seats[1];
        // Positions are authored for scale 1 and multiplied by the view scale; at scale 1.5 the
        // bus lands at x = 270.
        float scale = this.getLandscapeView().getViewScale();
        busPlacement.x = 180.0F * scale;
        new SchoolBusSymbol(this.streetLife).setLocation(busPlacement);
        Placement pobedaPlacement = new Placement();
        pobedaPlacement.owner = street.seats[0];
        pobedaPlacement.x = 520.0F * scale;
        Vehicle pobeda = new PobedaSymbol(this.streetLife);
        // bodyColor takes a packed integer colour; the same values are reused for these models in
        // onSeasonChangeEnd, so both scenes show the same cars.
        pobeda.bodyColor = 5733283;
        pobeda.setLocation(pobedaPlacement);
        Placement fordPlacement = new Placement();
        fordPlacement.owner = street.seats[0];
        fordPlacement.x = 900.0F * scale;
        FordCrownSymbol ford = new FordCrownSymbol(this.streetLife);
        ford.policeOn = true;
        ford.setLocation(fordPlacement);
        // The Ford drives off, and its run ends a car length past the land's edge.
        ford.setPlacementEnd(ford.getLength());
        ford.resetMoving();
        ford.setBeaconEnabled(true);
        Placement taxiPlacement = new Placement();
        taxiPlacement.owner = street.seats[1];
        taxiPlacement.x = 1090.0F * scale;
        TaxiSymbol taxi = new TaxiSymbol(this.streetLife);
        taxi.taxi = false;
        taxi.bodyColor = 13727899;
        taxi.setLocation(taxiPlacement);
        VehicleLayout unusedStreet = (VehicleLayout) this.streetLife.streets.get(3);
        // Street index 3 also supplies the seats of both far cars in onSeasonChangeEnd.
        VehicleLayout farStreet = (VehicleLayout) this.streetLife.streets.get(3);
        Placement mustangPlacement = new Placement();
        mustangPlacement.owner = farStreet.seats[0];
        mustangPlacement.x = 825.0F * scale;
        Vehicle mustang = new MustangSymbol(this.streetLife);
        mustang.bodyColor = 6660951;
        mustang.setLocation(mustangPlacement);
        // The factory is keyed by name and returns a general type, so the cast relies on "cat"
        // producing a Cat.
        Cat cat = (Cat) CreatureFactory.create(this.streetLife.getEnvironment(), "cat");
        cat.setScale(0.5F * scale);
        cat.setState(1);
        // The cat's y is this zone's z1; offset is zero, so nothing is subtracted from it.
        ZoneBounds catZone = (RandomZone) this.streetLife.streets.get(1);
        CatArmature catBody = cat.getCatArmature();
        catBody.setColorState(CatArmature.STATE_DARK);
        catBody.selectArmature("Profile");
        cat.setX(800.0F * scale);
        float zoneZ = catZone.z1;
        float offset = 0.0F * scale;
        cat.setY(zoneZ - offset);
        this.streetLife.addActor(cat);
        PedestrianSpawner spawner = this.streetLife.getTrafficController();
        // Taken from the traffic controller's walker factory, unlike the cat, dog and riders,
        // which come from CreatureFactory.
        Gentleman walker = (Gentleman) spawner.getWalkerFactory().createByName("gentleman");
        ArmatureContainer walkerBody = walker.getBody();
        walker.isVisible2 = true;
        walker.update();
        Placement walkerPlacement = new Placement();
        // The walker's placement uses an item zone, items index 1, rather than a street seat; its
        // z is that zone's z1.
        ZoneBounds walkerZone = walkerPlacement.item = (RandomZone) this.streetLife.items.get(1);
        walkerPlacement.x = 380.0F * scale;
        walkerPlacement.z = walkerZone.z1 - offset;
        walkerPlacement.direction = 2;
        walker.setSpot(walkerPlacement);
        Animation animation = walkerBody.getArmature().getAnimation();
        animation.gotoAndStop("default");
        animation.advanceTime(0.8F);
        DogCreature dog = (DogCreature) CreatureFactory.create(this.streetLife.getEnvironment(), "dog");
        DogRig dogRig = dog.getDogRig();
        dogRig.currentColor = 0;
        dog.refreshRig();
        dogRig.selectArmature("Profile");
        // The same scale, 0.35 times the view scale, is reused for the biker below.
        float dogScale = 0.35F * scale; dog.setScale(dogScale);
        // the dog walks 20 units ahead of its owner
        dog.setX(walker.getX() + Directions.sign(walker.getState()) * 20.0F);
        // Besides the x offset, the dog copies the walker's y, state and speed, so the pair share
        // a line, a direction and a pace.
        dog.setY(walker.getY());
        dog.setState(walker.getState());
        dog.setSpeed(walker.getSpeed());
        this.streetLife.addActor(dog);
        // The motorcycle is built first so the seated driver can copy its y and be attached to it
        // as its top symbol.
        HarleySymbolView harley = new HarleySymbolView(this.streetLife);
        harley.resetMoving();
        Gentleman driver = (Gentleman) CreatureFactory.create(this.streetLife.getEnvironment(), "gentleman");
        // Disabled, with no random pauses and no spot, the driver is posed only through the sit
        // armature below rather than walking.
        driver.setEnabled(false);
        driver.setUsesRandomPause(false);
        driver.setSpot(null);
        driver.setY(harley.getY());
        driver.setBodyType(Gentleman.sitStateId);
        driver.update();
        // The sit armature is requested after the body type is switched to sitting and updated,
        // then stopped on the riding pose.
        Armature driverArmature = driver.getBody().requestArmature("Sit");
        driverArmature.getAnimation().gotoAndStop("harley_driver");
        // the right limbs are hidden behind the motorcycle
        driverArmature.findBone("ShoulderRight").setVisible(false);
        driverArmature.findBone("ForearmRight").setVisible(false);
        driverArmature.findBone("ThighRight").setVisible(false);
        driverArmature.findBone("LegRight").setVisible(false);
        harley.setTopSymbol(driver);
        VehicleLayout nearStreet = (VehicleLayout) this.streetLife.streets.get(0);
        Placement harleyPlacement = new Placement();
        harleyPlacement.owner = nearStreet.seats[1];
        harleyPlacement.x = 680.0F * scale;
        harley.setLocation(harleyPlacement);
        // The biker gets the dog's scale and rides a bike that BikeLandscape builds from the
        // library's "BikeSymbol"; setUp runs before the biker is positioned.
        Gentleman biker = (Gentleman) CreatureFactory.create(this.streetLife.getEnvironment(), "gentleman");
        biker.setScale(dogScale);
        biker.setUsesRandomPause(false);
        biker.update();
        biker.setState(1);
        DisplayObjectContainer bikeSymbol = (DisplayObjectContainer) this.streetLife.getSymbolLibrary().findDob("BikeSymbol");
        new BikeLandscape(this.streetLife.getSymbolLibrary(), this.streetLife.getView(), biker, bikeSymbol).setUp();
        // This placement only computes coordinates: its zone is item 4, and x and z are copied
        // straight into the biker's x and y instead of going through setSpot.
        Placement bikerPlacement = new Placement();
        ZoneBounds bikerZone = bikerPlacement.item = (RandomZone) this.streetLife.items.get(4);
        bikerPlacement.x = scale * 590.0F;
        bikerPlacement.z = bikerZone.z1 - offset;
        this.streetLife.addActor((LandscapeWeatherLayer) biker);
        biker.setY(bikerPlacement.z);
        biker.setX(bikerPlacement.x);
        // Each of the first two cafe chairs gets a walker; the returned array must hold at least
        // two entries.
        CafeChairLocation[] chairs = this.streetLife.getCafeSeats().getFirstTwoChairs();
        spawner.addWalkerOnRoad(chairs[0]);
        spawner.addWalkerOnRoad(chairs[1]);
    }

    @Override
    public void onSeasonChangeEnd(String seasonId) {
        this.streetLife.disposeActors();
        this.streetLife.getTrafficController().spawnWalkers(10);
        // The motion layer is cleared after the reset, before the traffic below is rebuilt.
        this.streetLife.getParticleManager().clearParticles();
        VehicleLayout street = (VehicleLayout) this.streetLife.streets.get(0);
        Placement busPlacement = new Placement();
        busPlacement.owner = street.seats[1];
        float scale = this.getLandscapeView().getViewScale();
        // A negative x starts the bus left of the land's origin: -100 at scale 1.
        busPlacement.x = -100.0F * scale;
        SchoolBusSymbol bus = new SchoolBusSymbol(this.streetLife);
        bus.setLocation(busPlacement);
        bus.resetMoving();
        Placement taxiPlacement = new Placement();
        taxiPlacement.owner = street.seats[1];
        taxiPlacement.x = 890.0F * scale;
        TaxiSymbol taxi = new TaxiSymbol(this.streetLife);
        taxi.taxi = false;
        taxi.bodyColor = 13727899;
        taxi.setLocation(taxiPlacement);
        taxi.resetMoving();
        Placement pobedaPlacement = new Placement();
        pobedaPlacement.owner = street.seats[0];
        pobedaPlacement.x = 750.0F * scale;
        PobedaSymbol pobeda = new PobedaSymbol(this.streetLife);
        pobeda.bodyColor = 5733283;
        pobeda.setLocation(pobedaPlacement);
        pobeda.resetMoving();
        Placement fordPlacement = new Placement();
        fordPlacement.owner = street.seats[0];
        fordPlacement.x = 1490.0F * scale;
        FordCrownSymbol ford = new FordCrownSymbol(this.streetLife);
        ford.policeOn = true;
        ford.setBeaconEnabled(true);
        ford.setLocation(fordPlacement);
        ford.setPlacementEnd(ford.getLength());
        // 200 · scale / 1000 = 0.2 · scale, e.g. 0.2 at scale 1; shared by the police car and both
        // far cars so they read as distant.
        float distantScale = 200.0F * scale / 1000.0F;
        ford.setUniformScale(distantScale);
        ford.resetMoving();
        VehicleLayout farStreet = (VehicleLayout) this.streetLife.streets.get(3);
        Placement mustangPlacement = new Placement();
        mustangPlacement.owner = farStreet.seats[0];
        mustangPlacement.x = 800.0F * scale;
        MustangSymbol mustang = new MustangSymbol(this.streetLife);
        mustang.bodyColor = 6660951;
        mustang.setUniformScale(distantScale);
        mustang.setLocation(mustangPlacement);
        mustang.resetMoving();
        VehicleLayout secondFarStreet = (VehicleLayout) this.streetLife.streets.get(3);
        Placement secondMustangPlacement = new Placement();
        secondMustangPlacement.owner = secondFarStreet.seats[1];
        secondMustangPlacement.x = 100.0F * scale;
        MustangSymbol secondMustang = new MustangSymbol(this.streetLife);
        secondMustang.bodyColor = 7891026;
        secondMustang.setUniformScale(distantScale);
        secondMustang.setLocation(secondMustangPlacement);
        secondMustang.resetMoving();
        // Chosen from the rider spawner by kind rather than built here like the start scene's
        // motorcycle; it is scaled to 0.35 · scale.
        SymbolBase moto = this.streetLife.getRiderSpawner().chooseScene(VehicleRiderScene.KIND_HARLEY);
        VehicleLayout nearStreet = (VehicleLayout) this.streetLife.streets.get(0);
        Placement motoPlacement = new Placement();
        motoPlacement.owner = nearStreet.seats[1];
        motoPlacement.x = 80.0F * scale;
        moto.setUniformScale(scale * 350.0F / 1000.0F);
        moto.setLocation(motoPlacement);
        moto.resetMoving();
        PedestrianSpawner spawner = this.streetLife.getTrafficController();
        this.streetLife.getBikerSpawner().stop();
        this.streetLife.getBikerSpawner().stop();
        this.streetLife.getDogWalkerSpawner().stop();
        this.streetLife.getDogWalkerSpawner().stop();
        this.streetLife.getCatSpawner().stop();
        this.streetLife.getCatSpawner().stop();
        // The same two chair walkers as in the start scene.
        CafeChairLocation[] chairs = this.streetLife.getCafeSeats().getFirstTwoChairs();
        spawner.addWalkerOnRoad(chairs[0]);
        spawner.addWalkerOnRoad(chairs[1]);
    }

    @Override
    protected void onDispose() {
        // The weather controller is created in doLandscapeLoad, and it must exist before
        // this runs.
        this.weatherController.dispose();
        this.weatherController = null;
        // the sound controller only exists when the stage has sound
        if (this.americanaSound != null) {
            this.americanaSound.dispose();
        }
        this.americanaSound = null;
        this.carsLayer = null;
        this.secondLineLayer = null;
        this.streetLife = null;
        super.onDispose();
    }

    @Override
    protected void onEffectiveVisibleChanged(boolean visible) {
        super.onEffectiveVisibleChanged(visible);
        this.weatherController.setPlay(visible);
        if (this.americanaSound != null) {
            this.americanaSound.setPlay(visible);
        }
    }

    @Override
    protected void doLandscapeLoad() {
        LandscapeView view = new LandscapeView(this);
        view.setScale(1.0666667F);
        view.setPanRange(40.0F, 20.0F);
        view.setSoftness(1.0F);
        // Parallax base 220 is the same depth given to ground1 and the street layer below.
        view.setParallaxBase(220.0F);
        this.setLandscapeView(view);
        view.setSkyPart(new SkyLandscape("sky"));
        LandLayer land = new LandLayer("land");
        view.setLandPart(land);
        SpriteTreeSeasonBook seasonBook = new SpriteTreeSeasonBook("seasonBook");
        seasonBook.setLandscapePath(this, 0);
        land.addChild(seasonBook);
        // Zoom is 3.967742 times the view scale, about 3.97 at scale 1.
        this.getLandscapeView().setZoom(this.getLandscapeView().getViewScale() * 3.967742F);
        (this.weatherController = new DynamicWindModel()).setStageModel(this.getStageModel());
        // Play starts from the current visibility; later changes arrive through
        // onEffectiveVisibleChanged.
        this.weatherController.setPlay(this.isVisible());
        seasonBook.addChild(new MountainsLayer());
        LandscapePart ozerki = new OzerkiLayer();
        // Replaces the depth of 1200 that OzerkiLayer's constructor sets.
        ozerki.setZ(700.0F);
        seasonBook.addChild(ozerki);
        LandscapePart trees = new TreesLayer();
        trees.setZ(500.0F);
        seasonBook.addChild(trees);
        seasonBook.addChild(new WaterTower());
        seasonBook.addChild(new WaterPump());
        AirplaneSpawner airplanes = new AirplaneSpawner();
        // Airplanes take y from 500..850 and widths from 500..2500.
        airplanes.yRange = new FloatRange(500.0F, 850.0F);
        airplanes.widthRange = new FloatRange(500.0F, 2500.0F);
        seasonBook.addChild(airplanes);
        (this.balloonsLayer = new BalloonLandscape("balloons", "trees")).size = new FloatRange(350.0F, 1200.0F);
        // The balloons' wind offset scales with the view: 865 at scale 1.
        this.balloonsLayer.setWindOffset(this.getLandscapeView().getViewScale() * 865.0F);
        seasonBook.addChild(this.balloonsLayer);
        (this.secondLineLayer = new AmericanaLandscape("secondLine")).setZ(275.0F);
        seasonBook.addChild(this.secondLineLayer);
        // ground2 spans 250..280 inside the second line, ground1 spans 150..250 at the street
        // depth; both also fill below their gradient.
        GroundGradientPart ground2 = new GroundGradientPart("ground2", 250.0F, 280.0F);
        ground2.fillBelow = true;
        this.secondLineLayer.addChild(ground2);
        GroundGradientPart ground1 = new GroundGradientPart("ground1", 150.0F, 250.0F);
        ground1.fillBelow = true;
        ground1.setZ(220.0F);
        seasonBook.addChild(ground1);
        AmericanaStreetLife streetLayer = new AmericanaStreetLife("streetLife");
        streetLayer.setZ(220.0F);
        seasonBook.addChild(streetLayer);
        this.streetLife = streetLayer;
        ZoneBounds[] sceneObjects = streetLayer.sceneObjects;
        // The cafe takes scene object 1 as its random zone and object 0 as its vehicle layout; the
        // casts require those kinds at those indices.
        streetLayer.addChild(this.carsLayer = new CafeScene(this.streetLife, (RandomZone) sceneObjects[1], (VehicleLayout) sceneObjects[0]));
        BirdsPart birds = new BirdsPart(400.0F, "birds", "secondLine");
        birds.setZ(Float.NaN);
        birds.birdType = "crow";
        seasonBook.addChild(birds);
        birds.setSpeed(150.0F);
        LandscapePart newYearTree = new NewYearTreePart(244.0F, "newyearTree", "shadow");
        newYearTree.xMeters = 578.0F;
        newYearTree.yMeters = 1135.0F;
        // The tree and snowman share depth 244 and pseudo-z zoom · 244, about 968 at view scale 1.
        newYearTree.setPseudoZ(this.getLandscapeView().getZoom() * 244.0F);
        streetLayer.addChild(newYearTree);
        SnowmanSeasonBook snowman = new SnowmanSeasonBook("snowman", "shadow");
        snowman.snowmanScale = this.getLandscapeView().getViewScale() * 0.6F;
        snowman.xMeters = 450.0F;
        snowman.yMeters = 1130.0F;
        snowman.setPseudoZ(this.getLandscapeView().getZoom() * 244.0F);
        snowman.setZ(244.0F);
        streetLayer.addChild(snowman);
        streetLayer.addChild(new PumpkinLandscape());
        // The extra StreetLifeLayer is added only when the stage's scene objects are unlocked.
        if (this.getStageModel().sceneObjects.isUnlocked()) {
            seasonBook.addChild(new StreetLifeLayer());
        }

        // Sound reuses the weather controller, starts with play matching visibility and is started
        // at once.
        if (this.getStageModel().soundManager != null) {
            (this.americanaSound = new AmericanaSoundController(this.getStageModel(), this.weatherController)).setPlay(this.isVisible());
            this.americanaSound.start();
        }
    }
}
