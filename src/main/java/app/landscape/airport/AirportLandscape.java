/*
 * Builds the airport scene. doLandscapeLoad creates the view, the sky, the ground outline and a
 * season book that holds the airport parts, and keeps the planes group and an optional ambient
 * sound in fields. Both season-change hooks use the planes group, so they need a prior load.
 * onSeasonChangeStart adds one fixed, posed plane to the takeoff container, and onSeasonChangeEnd
 * resets the planes scene. The sound follows the landscape's effective visibility and is disposed
 * with it.
 */
package app.landscape.airport;

import rs.lib.gl.actor.TweenedDisplayObject;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Point;
import app.landscape.animal.PumpkinElement;
import app.landscape.districts.CityPart;
import app.landscape.planes.PlanePart;
import app.landscape.planes.PlanesGroup;
import app.landscape.terminal.TerminalObject;
import app.core.time.YoStageModel;
import app.sky.scene.SkyLandscape;
import yo.lib.gl.stage.landscape.LandLayer;
import yo.lib.gl.stage.landscape.LandscapeBase;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.Polyline;
import yo.lib.gl.stage.landscape.parts.BirdsPart;
import yo.lib.gl.stage.landscape.parts.GroundGradientPart;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;

public class AirportLandscape extends LandscapeBase {

    /**
     * Set in doLandscapeLoad and null until then, so both season-change hooks must run after
     * loading.
     */
    private PlanesGroup airplanes;
    /**
     * Stays null when the stage has no sound manager, and is nulled again in onDispose, which is
     * why onDispose and onEffectiveVisibleChanged check it first.
     */
    private AirportSound ambientSound;

    @Override
    public void onSeasonChangeStart(String powerState) {
        LandLayer land = getLandscapeView().landPart;
        LandscapePart group = airplanes.getPlanesScene().getTakeoffMc();
        // Each call creates and adds a new plane; onSeasonChangeEnd resets the planes scene that
        // holds it.
        PlanePart plane = new PlanePart("Aerobus1");
        group.addChild(plane);
        TweenedDisplayObject sprite = plane.getSprite();
        sprite.name = "screenshot-plane";
        // Offsets are multiplied by the view scale. At scale 2 the plane sits 100 to the right of
        // the land centre and at y = -400.
        float scale = this.getLandscapeView().getViewScale();
        sprite.setX(land.getWidth() / 2 + 50 * scale);
        sprite.setY(-200 * scale);
        // -10 degrees converted to radians, about -0.1745.
        sprite.setRotation((float) (-10.0 * Math.PI / 180.0));
        // A negative x scale mirrors the plane horizontally.
        sprite.setScaleX(-1);
        // The lookup runs in the sprite's parent container; the top light found there is shown at
        // half opacity.
        DisplayObject dob = sprite.getParentContainer().findDob("topLight_mc");
        dob.setVisible3(true);
        dob.setAlpha(0.5f);
    }

    @Override
    public void onSeasonChangeEnd(String powerState) {
        airplanes.getPlanesScene().reset();
    }

    @Override
    protected void onDispose() {
        // The sound is disposed before the base teardown, and the reference is dropped so later
        // visibility changes skip it.
        if (ambientSound != null) {
            ambientSound.dispose();
            ambientSound = null;
        }
        super.onDispose();
    }

    @Override
    protected void onEffectiveVisibleChanged(boolean value) {
        // The base class handles the change first; the ambient sound then plays only while the
        // landscape is effectively visible.
        super.onEffectiveVisibleChanged(value);
        if (this.ambientSound != null) {
            this.ambientSound.setPlaying(value);
        }
    }

    @Override
    protected void doLandscapeLoad() {
        // The view is registered on the landscape before its sky, land and outline are set.
        LandscapeView v = new LandscapeView(this);
        v.setParallaxBase(200);
        setLandscapeView(v);
        v.setSkyPart(new SkyLandscape("sky"));

        LandLayer layer = new LandLayer("land");
        v.setLandPart(layer);

        // Ground outline in landscape units. x runs from 0 to 960, the Airport manifest width, and
        // repeated x values make vertical steps, for example from (150, 680) down to (150, 760).
        Polyline info = new Polyline(new Point[]{
                new Point(0, 680), new Point(150, 680), new Point(150, 760), new Point(225, 760),
                new Point(225, 620), new Point(328, 620), new Point(328, 730), new Point(390, 730),
                new Point(460, 740), new Point(460, 780), new Point(520, 780), new Point(520, 700),
                new Point(640, 700), new Point(640, 770), new Point(690, 770), new Point(690, 670), new Point(757, 670),
                new Point(757, 800), new Point(757, 810),
                new Point(960, 810)
        });
        v.setPolyline(info);

        // Each scene part below goes into this season book rather than straight into the land
        // layer.
        SpriteTreeSeasonBook seasonBook = new SpriteTreeSeasonBook("seasonBook");
        seasonBook.setLandscapePath(this, 0);
        layer.addChild(seasonBook);

        GroundGradientPart ground = new GroundGradientPart("ground_mc", 10, 250);
        ground.seasonAware = true;
        seasonBook.addChild(ground);

        // The ground shares Z 200 with signs, beacons and the wind sock. Lanterns, poles and
        // planes use 250, the terminal 280, and trees and birds 400. The city part and the pumpkin
        // element get no explicit Z here.
        ground.setZ(200);

        LandscapePart map = new SnowGroundView("trees_mc", 400);
        map.setZ(400);
        seasonBook.addChild(map);

        LandscapePart signsView = new Signs();
        signsView.setZ(200);
        seasonBook.addChild(signsView);

        LandscapePart beaconsView = new Beacons();
        beaconsView.setZ(200);
        seasonBook.addChild(beaconsView);

        LandscapePart lanternsView = new Lanterns();
        lanternsView.setZ(250);
        seasonBook.addChild(lanternsView);

        LandscapePart polesView = new Poles();
        polesView.setZ(250);
        seasonBook.addChild(polesView);

        LandscapePart windSockPart = new WindSockPart();
        windSockPart.setZ(200);
        seasonBook.addChild(windSockPart);

        CityPart cityView = new CityPart();
        seasonBook.addChild(cityView);

        LandscapePart terminalObject = new TerminalObject();
        terminalObject.setZ(280);
        seasonBook.addChild(terminalObject);

        // Kept in airplanes so the season-change hooks can reach the planes scene.
        PlanesGroup group = new PlanesGroup();
        airplanes = group;
        group.setZ(250);
        seasonBook.addChild(group);

        BirdsPart birdsPart = new BirdsPart(400, "birds", "ground_mc");
        birdsPart.setZ(400);
        seasonBook.addChild(birdsPart);
        birdsPart.setSpeed(1000);

        PumpkinElement element = new PumpkinElement(200);
        element.baseWidth = 310;
        element.baseHeight = 940;
        element.swayAmount = .1f;
        element.swingScale = 1;
        seasonBook.addChild(element);

        YoStageModel stage = this.getStageModel();

        // The beacon smoke is only added when the stage's scene objects report unlocked.
        if (stage.sceneObjects.isUnlocked()) {
            seasonBook.addChild(new BeaconSmoke());
        }

        // Without a sound manager no sound object is made, and ambientSound stays null.
        if (stage.soundManager != null) {
            ambientSound = new AirportSound(stage);
            // Playing state is set to the current effective visibility before start, because later
            // changes arrive only through onEffectiveVisibleChanged.
            ambientSound.setPlaying(this.isEffectiveVisible());
            ambientSound.start();
        }
    }
}
