/*
 * Builds the train station scene and manages its wind model, sound and season changes.
 * doLandscapeLoad makes the wind model and a LandscapeView, then fills a season book with street
 * life, birds, airplanes, balloons, decorations, ground sprites, trains, turbines and river.
 * Street actors and the holiday parts go under streetLife, which sits at depth 700 with the
 * tunnel, asphalt, rails and trains. Season hooks respawn street actors, and visibility changes
 * pause or resume the wind and sound. onDispose releases the wind model and any sound controller.
 */
package app.landscape.train

import lib.core.FloatRange as Destination
import app.sky.scene.SkyLandscape
import app.appdata.DynamicWindModel
import p.c.h.c.newyear.NewYearTreePart
import yo.lib.gl.stage.landscape.LandLayer
import yo.lib.gl.stage.landscape.LandscapeBase
import yo.lib.gl.stage.landscape.LandscapeView
import yo.lib.gl.stage.landscape.parts.BirdsPart
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook
import yo.lib.gl.stage.landscape.parts.SnowmanSeasonBook as SnowmanPart
import yo.lib.gl.stage.landscape.parts.SnowGroundView as SpriteContent
import yo.lib.gl.stage.landscape.airplane.AirplaneSpawner
import yo.lib.gl.stage.landscape.balloon.BalloonLandscape
import app.landscape.actors.RandomZone as Street
import yo.lib.sound.station.StationSoundController

class TrainStationLandscape : LandscapeBase() {
    /**
     * Set in doLandscapeLoad; season hooks or dispose that run before loading throw
     * UninitializedPropertyAccessException.
     */
    lateinit var streetLife: StationTownLandscape
    lateinit var houseLine: StreetLandscape
    lateinit var windModel: DynamicWindModel
    /**
     * Nullable because it is created only when the stage has a sound manager.
     */
    private var soundController: StationSoundController? = null
    lateinit var trainsPart: TrainController

    /**
     * Clears actors and refills street traffic at manual level 1; unlike onSeasonChangeEnd, this
     * also resets the trains.
     */
    override fun onSeasonChangeStart(shotId: String) {
        streetLife.disposeActors()
        streetLife.trafficController.menDensityController.setManualLevel(1f)
        streetLife.trafficController.spawnFull()
        trainsPart.resetTrains()
    }

    override fun onSeasonChangeEnd(season: String?) {
        streetLife.disposeActors()
        streetLife.trafficController.menDensityController.setManualLevel(1f)
        streetLife.trafficController.spawnFull()
    }

    override fun onDispose() {
        val windModel = windModel
        windModel.dispose()
        // Nulled after disposal so a second onDispose does not dispose it again.
        val soundController = soundController
        if (soundController != null) {
            soundController.dispose()
            this.soundController = null
        }
        super.onDispose()
    }

    override fun onEffectiveVisibleChanged(flag: Boolean) {
        super.onEffectiveVisibleChanged(flag)
        val windModel = windModel
        // Wind and sound play only while the landscape is effectively visible.
        windModel.setPlay(flag)
        val soundController = soundController
        soundController?.setPlay(flag)
    }

    override fun doLandscapeLoad() {
        // Created first because StationSoundController receives this model at the end of loading.
        windModel = DynamicWindModel().apply {
            this.setStageModel(stageModel)
            this.setPlay(effectiveVisible)
        }

        val landscapeView = LandscapeView(this)
        landscapeView.setScale(1.0666667f)
        landscapeView.setPanRange(30f, 10f)
        landscapeView.setSoftness(1f)
        landscapeView.setParallaxBase(700f)
        // Zoom scales with the view, e.g. a viewScale of 0.5 gives about 3.62.
        landscapeView.setZoom(landscapeView.viewScale * 7.2352943f)
        setLandscapeView(landscapeView)

        landscapeView.setSkyPart(SkyLandscape("sky"))
        val landLayer = LandLayer("land")
        landscapeView.setLandPart(landLayer)

        val seasonBook = SpriteTreeSeasonBook("seasonBook")
        seasonBook.setLandscapePath(this, 0)
        landLayer.addChild(seasonBook)

        streetLife = StationTownLandscape("streetLife")

        // Needs streetLife to exist; uses its first street and adds itself as a child.
        houseLine = StreetLandscape(streetLife, streetLife.getStreets()[0] as Street).apply {
            streetLife.addChild(this)
        }

        streetLife.setZ(700f)
        seasonBook.addChild(streetLife)

        // Add birds
        val birdsPart = BirdsPart(300f, "birds", "streetLife")
        // Birds get a NaN depth instead of a fixed one.
        birdsPart.setZ(Float.NaN)
        birdsPart.birdType = "crow"
        seasonBook.addChild(birdsPart)
        birdsPart.setSpeed(150f)

        val airplaneSpawner = AirplaneSpawner().apply {
            yRange = Destination(500f, 980f)
            widthRange = Destination(500f, 2500f)
        }
        seasonBook.addChild(airplaneSpawner)

        val balloonLandscape = BalloonLandscape("balloons", "streetLife").apply {
            size = Destination(350f, 1200f)
            // Balloon wind offset is 990 scaled by the view, e.g. 990 at viewScale 1.
            setWindOffset(990f * landscapeView.viewScale)
        }
        seasonBook.addChild(balloonLandscape)

        // New-year tree at 325 by 1155.1 meters, depth 169, placed inside streetLife.
        val newYearTree = NewYearTreePart(169f, "newyearTree", null).apply {
            xMeters = 325f
            yMeters = 1155.1f
            streetLife.addChild(this)
        }

        SnowmanPart("snowman").apply {
            xMeters = 709f
            yMeters = 1161.1f
            setZ(169f)
            scale = 0.6f * landscapeView.viewScale
            streetLife.addChild(this)
        }

        // DecorationLandscape and HouseInterior cast their landscape to TrainStationLandscape, so
        // they work only under this class.
        DecorationLandscape().let {
            streetLife.addChild(it)
        }

        // Egg hunt layer is added only when scene objects are unlocked at load time.
        if (stageModel.sceneObjects.isUnlocked()) {
            streetLife.addChild(EggHuntLayer())
        }

        val tunnelFront = SpriteContent("tunnelFront", 10f)
        tunnelFront.setZ(700f)
        tunnelFront.setForeground(true)
        seasonBook.addChild(tunnelFront)

        val asphalt = SpriteContent("asphalt", 170f)
        asphalt.setZ(700f)
        seasonBook.addChild(asphalt)

        val rails = SpriteContent("rails", 10f)
        rails.setZ(700f)
        seasonBook.addChild(rails)

        val tunnelBack = SpriteContent("tunnelBack", 10f)
        tunnelBack.setZ(700f)
        seasonBook.addChild(tunnelBack)

        trainsPart = TrainController()
        trainsPart.setZ(700f)
        seasonBook.addChild(trainsPart)

        // Turbines at depth 1000 sit behind the street's 700; the river parts at 2000 lie farther
        // still.
        val turbineBig = SpinningWheel("windTurbineBig", 1500f)
        turbineBig.setZ(1000f)
        seasonBook.addChild(turbineBig)

        val turbineSmall = SpinningWheel("windTurbineSmall", 2000f)
        turbineSmall.setZ(1000f)
        seasonBook.addChild(turbineSmall)

        val riverValley = SpriteContent("riverValley", 1000f)
        riverValley.setZ(2000f)
        riverValley.setSurfaceType("water")
        seasonBook.addChild(riverValley)

        val river = SpriteContent("river", 2000f)
        river.setZ(2000f)
        river.setSurfaceType("water")
        seasonBook.addChild(river)

        val skyPart = SkyPart()
        seasonBook.addChild(skyPart)

        // Sound starts with the current visibility, so a hidden scene begins with sound paused.
        if (stageModel.soundManager != null) {
            soundController = StationSoundController(stageModel, windModel)
            soundController!!.setPlay(effectiveVisible)
            soundController!!.start()
        }
    }
}
