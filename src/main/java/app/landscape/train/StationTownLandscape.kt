/*
 * Builds a station-town street scene: one street zone, four ghost spawn points, a pedestrian
 * supplier, four benches, lanterns, a flower bed, three start-point placers and eight door routes.
 * createPreloadTask has to run before doStart, because doStart reads the sprite tree and armatures
 * from the task it stores. doStart then fills items, effectList and the decor list that
 * sendTrainPassengers, refreshSeats and onUpdate read later. onUpdate keeps bench1 in or out of
 * the decor list as the stage model's hidden flag changes. The text keys "w" and "e" send a boy
 * walking or seat a gentleman.
 */
package app.landscape.train

import app.creature2.ManRouteScript
import app.core.time.StageChanges
import app.landscape.actors.ActorsLoadTask
import app.landscape.actors.DoorScript
import app.landscape.actors.GhostController
import app.landscape.actors.PedestrianSpawner
import app.landscape.actors.Placement
import app.landscape.actors.Crossing
import app.landscape.actors.RandomZone as Street
import app.landscape.actors.StreetLife
import app.landscape.actors.VehicleRiderScene
import app.landscape.actors.ZoneBounds
import app.lantern.Lanterns
import app.scene.route.StreetMenPlacer
import app.stage.train.PassengerTrain
import app.street.seats.SeatWalkTask
import app.street.seats.StreetSeating
import app.holiday.AmericanaProjector
import lib.core.FloatRange
import engine.core.App as RsSystemContext
import rs.lib.mp.task.AsyncTask
import yo.lib.gl.stage.landscape.Vector3
import yo.lib.gl.stage.landscape.parts.SnowGroundView

class StationTownLandscape(path: String) : StreetLife(path) {
    /**
     * This is the only street zone. doStart copies this array into items, so items[0] is the
     * Street that sendTrainPassengers and doStart cast back.
     */
    private val streets2 = arrayOf<ZoneBounds>(
        Street(0f, 1200f, 780f, 790f)
    )
    /**
     * This array is empty, so layoutItems receives no crossings.
     */
    private val buildings = emptyArray<Crossing>()
    /**
     * Assigned in createPreloadTask; reading it in doStart before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var classicTownActorsPreloadTask: ActorsLoadTask
    /**
     * Assigned near the start of doStart's bench setup; onUpdate reads it and would throw if
     * called before doStart.
     */
    private lateinit var bench1: StreetSeating

    override fun createGhostSpawner(): GhostController {
        val ghostSpawner = GhostController(this)
        // These ground points are given as X and Z without viewScale, unlike the coordinates in
        // doStart.
        ghostSpawner.spawnPoints = arrayOf<Vector3>(
            Vector3.fromXZ(414f, 1166f),
            Vector3.fromXZ(600f, 1018f),
            Vector3.fromXZ(600f, 1145f),
            Vector3.fromXZ(365f, 982f)
        )
        return ghostSpawner
    }

    override fun createTrafficController(): PedestrianSpawner {
        return StreetPeopleSupplier(this)
    }

    override fun createRiderSpawner(): VehicleRiderScene? {
        // This scene creates no rider spawner.
        return null
    }

    fun getStreets(): Array<ZoneBounds> {
        return streets2
    }

    fun sendTrainPassengers(train: PassengerTrain) {
        // The passenger count is the speed factor times 12, truncated: a factor of 0.5 gives 6
        // walkers, 1.0 gives 12, and anything below 1/12 gives none.
        val b = (train.getSpeedFactor() * 12).toInt()
        for (i in 0 until b) {
            val man = trafficController.createRandomWalker2()
            // Picks a uniformly random placer from effectList, so effectList must be non-empty; it
            // is filled at the end of doStart.
            val site = effectList.get((Math.random() * effectList.size).toInt()).createRandomLocation()
            var p: Placement
            // About 30% of walkers head for a side of the first street. They take side 1 when
            // their start x lies left of half the stage width, otherwise side 2. checkNotNull
            // throws if there is no stage. The rest take a random vehicle route.
            if (Math.random() < 0.3) {
                val street = items.get(0) as Street
                p =
                    trafficController.createStreetPathWithSide(street, if (site.x < checkNotNull(getStageRef()).getWidth() / 2f) 1 else 2)
            } else {
                p = pickRandomVehicleRoute()
            }
            man.globalToLocal(ManRouteScript(man, trafficController.getPathBetween(site, p)))
        }
    }

    private fun placeGates() {
        val street = streets.get(0)
        // The landscape must be a TrainStationLandscape, or this cast throws ClassCastException.
        val stationLandscape = landscape as TrainStationLandscape
        var gates = arrayOf(
            DoorScript(this, stationLandscape.houseLine.getHouseOne().getDoor(), "house1", street, null),
            DoorScript(this, stationLandscape.houseLine.getHouseTwo().getDoor(), "house2", street, null),
            DoorScript(this, stationLandscape.houseLine.getHouseThree().door, "house3", street, null),
            DoorScript(this, stationLandscape.houseLine.getTerminal().getGate1(), "terminal1", street, null),
            DoorScript(this, stationLandscape.houseLine.getTerminal().getGate2(), "terminal2", street, null),
            DoorScript(this, stationLandscape.houseLine.getTerminal().getGate3(), "terminal3", street, null),
            DoorScript(this, stationLandscape.houseLine.getHouseFour().getDoor(), "house4", street, null),
            DoorScript(this, stationLandscape.houseLine.getHouseFive().getDoor(), "house5", street, null)
        )

        // Each door gets the first street as its zone and is registered as both a vehicle route
        // and a traffic route.
        for (gate in gates) {
            addVehicleRoute(gate)
            addTrafficRoute(gate)
        }
    }

    /**
     * Walks a boy from x 340 to x 820, both times viewScale, at a single random depth, so the path
     * runs level along the street. With viewScale 2 it runs from 680 to 1640.
     */
    private fun sendBoyWalking() {
        var m = trafficController
        var boy = m.getWalkerFactory().createByName("boy")
        boy.updateScale2()
        var street = streets.get(0)
        var defaultHouse1 = Placement()
        defaultHouse1.item = street
        defaultHouse1.x = 340f * viewScale
        defaultHouse1.z = street.randomZ()
        var defaultHouse2 = Placement()
        defaultHouse2.x = 820f * viewScale
        defaultHouse2.z = defaultHouse1.z
        defaultHouse2.item = street
        var data = m.getPathBetween(defaultHouse1, defaultHouse2)
        boy.globalToLocal(ManRouteScript(boy, data))
    }

    private fun onEastKey() {
        updateTrafficSide()
    }

    private fun onWestKey() {
        sendBoyWalking()
    }

    /**
     * Only "w" and "e" are consumed and return true; any other text returns false for the caller
     * to handle.
     */
    override fun isPathMatch(text: String): Boolean {
        if (text == "w") {
            onWestKey()
            return true
        }
        if (text == "e") {
            onEastKey()
            return true
        }
        return false
    }

    /**
     * Seats a gentleman on the bench at index 1 of movingDecor, which must be a StreetSeating or
     * the cast throws. addActor runs before the seat check. When chooseSeat returns null,
     * NoSeatsToast is posted to the UI handler, because Android shows a Toast from the UI thread.
     */
    fun updateTrafficSide() {
        var m = trafficController
        var gentleman = m.getWalkerFactory().createByName("gentleman")
        gentleman.updateScale2()
        var bench = movingDecor.get(1) as StreetSeating
        addActor(gentleman)
        var seat = bench.chooseSeat(gentleman)
        if (seat == null) {
            RsSystemContext.geti().uiHandler.post(NoSeatsToast)
            return
        }
        var task = SeatWalkTask(bench, seat)
        task.finished = true
        seat.man.globalToLocal(task)
    }

    /**
     * Steps run in this order: assets, street items, the clock and lanterns, four benches,
     * flowers, placers, then doors.
     */
    override fun doStart() {
        symbolLibrary = classicTownActorsPreloadTask.spriteTree
        armatureCollection = classicTownActorsPreloadTask.armatureCollection
        // Runs after createPreloadTask's load task has finished, because it reads the sprite tree and
        // armatures from classicTownActorsPreloadTask.
        items = streets2.toMutableList()
        buildings.toMutableList()
        layoutItems(streets2, buildings)
        // The projector is bounded near x 1163 to 1172 and left disabled. Its converted x for
        // 1165, divided by view.zoom, positions the four lanterns.
        var clock = AmericanaProjector(view)
        clock.setBounds(1163f * viewScale, 790f * viewScale, 1172f * viewScale, 778f * viewScale)
        clock.setHorizonLevel(760f * viewScale)
        clock.setEnabled(false)
        this.clock = clock
        val stationLandscape = landscape as TrainStationLandscape
        var localX = clock.convert(viewScale * 1165f)
        addChild(Lanterns(4, localX / view.zoom, stationLandscape.windModel))


        var street = items.get(0) as Street
        trafficScale = street.z1
        // The same 791 times viewScale serves as each bench's seatSpeed and as the flower bed's z.
        var seatSpeedZ = 791f * viewScale
        var seatOffset = 1150f * viewScale
        // All four benches share every setting except their seat x range: 320-340, 489-512,
        // 592-612 and 874-905, each times viewScale.
        var bench1 = StreetSeating(this, street, "bench1", 170f, 2)
        bench1.seatSpeed = seatSpeedZ
        setZ(seatSpeedZ)
        bench1.sitChance = 0.5f
        bench1.seatOffset = seatOffset
        bench1.seatPoints = FloatRange(320f * viewScale, 340f * viewScale)
        addChild(bench1)

        // Only bench1 follows the hidden flag: it plays and joins decor only while the stage model
        // is not hidden. Benches 2 to 4 turn off checkWeather and are added unconditionally.
        var enabled = !stageModel.isHidden()
        bench1.setPlay(enabled)
        if (enabled) {
            addDecor(bench1)
        }
        this.bench1 = bench1

        var bench2 = StreetSeating(this, street, "bench2", 170f, 2)
        bench2.checkWeather = false
        bench2.seatSpeed = seatSpeedZ
        setZ(seatSpeedZ)
        bench2.sitChance = 0.5f
        bench2.seatOffset = seatOffset
        bench2.seatPoints = FloatRange(489f * viewScale, 512f * viewScale)
        addChild(bench2)
        addDecor(bench2)

        var bench3 = StreetSeating(this, street, "bench3", 170f, 2)
        bench3.checkWeather = false
        bench3.seatSpeed = seatSpeedZ
        setZ(seatSpeedZ)
        bench3.sitChance = 0.5f
        bench3.seatOffset = seatOffset
        bench3.seatPoints = FloatRange(592f * viewScale, 612f * viewScale)
        addChild(bench3)
        addDecor(bench3)

        var bench4 = StreetSeating(this, street, "bench4", 170f, 2)
        bench4.checkWeather = false
        bench4.seatSpeed = seatSpeedZ
        setZ(seatSpeedZ)
        bench4.sitChance = 0.5f
        bench4.seatOffset = seatOffset
        bench4.seatPoints = FloatRange(874f * viewScale, 905f * viewScale)
        addChild(bench4)
        addDecor(bench4)
        var flowers = SnowGroundView("flowers", 170f)
        addChild(flowers)
        flowers.setZ(seatSpeedZ)

        // Three placers are built from the x pairs 110/365, 450/640 and 800/1000 (times viewScale)
        // with the street's z2 and z1. sendTrainPassengers draws start points from them, so it
        // depends on doStart having run.
        effectList.add(StreetMenPlacer(this, street, 110f * viewScale, street.z2, 365f * viewScale, street.z1))
        effectList.add(StreetMenPlacer(this, street, 450f * viewScale, street.z2, 640f * viewScale, street.z1))
        effectList.add(StreetMenPlacer(this, street, 800f * viewScale, street.z2, 1000f * viewScale, street.z1))
        placeGates()
    }

    /**
     * setPlay is applied on every update. The decor list changes only when bench1's membership
     * differs from the flag, so bench1 is never added twice. For example, when the model becomes
     * hidden while bench1 is in decor, enabled is false and hasItem1 is true, so the bench is
     * removed.
     */
    override fun onUpdate(delta: StageChanges) {
        super.onUpdate(delta)
        var enabled = !stageModel.isHidden()
        var bench = bench1
        bench.setPlay(enabled)
        var hasItem1 = containsDecor(bench)
        if (hasItem1 == enabled) {
            return
        }

        if (enabled) {
            addDecor(bench)
        } else {
            removeDecor(bench)
        }
    }

    /**
     * Disposes every placer first. Then, for each occupied seat, the sitting man is disposed with
     * a 50% chance; seats with no man are skipped first.
     */
    fun refreshSeats() {
        for (placer in effectList) {
            placer.dispose()
        }
        for (bench in decor) {
            for (seat in bench.seats) {
                if (seat.man == null) continue
                if (seat.isOccupied && Math.random() < 0.5) {
                    seat.man.dispose()
                }
            }
        }
    }

    override fun createPreloadTask(): AsyncTask {
        var task = ActorsLoadTask(landscape.context)
        // Kept so doStart can read the loaded assets later.
        classicTownActorsPreloadTask = task
        return task
    }
}
