/*
 * Keeps at most one train on the tunnel track and decides when the next one appears. In doAttach
 * it builds a TrainFactory from the preloaded assets and the landscape's street life, subscribes
 * to the ticker, and either spawns a train at once or schedules one. The tick listener counts down
 * and spawns when the time runs out. The state listener boards passengers or clears the train and
 * schedules the next one. createPreloadTask must run before doAttach, because doAttach reads the
 * load task it stores.
 */
package app.landscape.train

import rs.lib.gl.actor.ActorLink
import rs.lib.mp.Debug
import rs.lib.mp.ErrorReporter
import engine.core.Log2
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.AsyncTask
import rs.lib.util.RandomUtil
import yo.lib.gl.stage.landscape.LandscapePart
import app.scene.state.IndexedState
import app.stage.train.PassengerTrain
import app.stage.train.Train

class TrainController : LandscapePart(null, null, null) {
    /**
     * Assigned in createPreloadTask. doAttach reads its sprite tree and armatures, so reaching it
     * before createPreloadTask throws UninitializedPropertyAccessException.
     */
    private lateinit var trainCollectionPreloadTask: TownAssetLoadTask
    var currentTrain: Train? = null
    private lateinit var factory: TrainFactory
    /**
     * Counts the trains spawned by the countdown. scheduleTrain uses it to raise the upper bound
     * of the random delay.
     */
    private var ticks = 0L
    private val tunnelTrack = LandscapePart("track", "tunnelFront")
    /**
     * A value of -1 means nothing is scheduled. Any other value is the remaining delay, which the
     * tick listener reduces by the ticker's delta.
     */
    var countdown = -1L

    // Counts down on every tick and spawns a train when the countdown runs out.
    private val timeListener: EventListener<Event> = object: EventListener<Event> {
        override fun onEvent(event: Event?) {
            val dt = stageModel.ticker.delta
            if (this@TrainController.countdown != -1L) {
                this@TrainController.countdown -= dt
                // The countdown is reset to -1 before the spawn so that it fires only once. If a
                // train still exists, the state is reported and no train replaces it.
                if (this@TrainController.countdown < 0L) {
                    this@TrainController.countdown = -1L
                    if (this@TrainController.currentTrain == null) {
                        spawnTrainOfType()
                        this@TrainController.ticks++
                    } else {
                        ErrorReporter.report(IllegalStateException("currentTrain is not null"))
                    }
                }
            }
        }
    }

    /**
     * Added to each train's stateSignal in attachTrain. Index 3 boards passengers. Index 2 clears
     * currentTrain before scheduling, so the next countdown finds no train and spawns normally.
     */
    private val trainStateListener = object : EventListener<ActorLink> {
        override fun onEvent(e: ActorLink?) {
            checkNotNull(e)
            // The cast throws ClassCastException if the link is not an IndexedState.
            e as IndexedState
            val train = e.actor as Train
            Log2.log("train state change, state=${train.getState2()}")
            if (e.index == 3) {
                boardPassengers(train)
            } else if (e.index == 2) {
                currentTrain = null
                scheduleTrain()
            }
        }
    }

    init {
        addChild(tunnelTrack)
    }

    private fun spawnTrain() {
        spawnWoodTrain()
    }

    /**
     * Fixes the train's y at viewScale * 1192 and places it in the tunnel track's container. The
     * one-shot eventSignal listener removes itself and trainStateListener on the train's first
     * event, so this controller stops reacting to that train.
     */
    private fun attachTrain(train: Train) {
        train.y = viewScale * 1192f
        tunnelTrack.getContainer().addChild(train)
        currentTrain = train
        train.eventSignal.add(object : EventListener<ActorLink> {
            override fun onEvent(event: ActorLink?) {
                train.eventSignal.remove(this)
                train.stateSignal.remove(trainStateListener)
            }
        })
        train.stateSignal.add(trainStateListener)
        train.trainType
    }

    /**
     * With no train, spawns one. In debug builds, replaces the current train. Otherwise a moving
     * train is reset and held for 4000, and a train that is not moving is left alone.
     */
    fun restartTrain() {
        val train = currentTrain
        if (train != null) {
            if (Debug.enabled) {
                train!!.dispose()
                spawnTrainOfType()
                return
            }
            if (train!!.isMoving) {
                train!!.resetMoving()
                train!!.stopFor(4000)
                return
            }
            return
        }
        spawnTrainOfType()
    }

    /**
     * Builds a stopped wood train with zero speed. Its state is set to 2 just before the when,
     * which picks 1500, so with viewScale 2 the train ends at x 3000.
     */
    fun spawnWoodTrain() {
        currentTrain?.dispose()
        val train = factory.createWoodTrain()
        train.setTargetPosition(-160 * viewScale)
        train.travelLength = 200 * viewScale / 1000
        train.speed = 0f
        train.x = 450 * viewScale
        train.setTargetPosition(Float.NaN)
        train.state = 2
        train.x = when (train.state) {
            1 -> -370f
            else -> 1500f
        } * viewScale
        attachTrain(train)
    }

    /**
     * Drops the train on the track (the season is changing) and schedules the next one.
     */
    fun resetTrains() {
        currentTrain?.dispose()
        currentTrain = null
        scheduleTrain()
    }

    fun showPassengerTrain() {
        if (Debug.enabled) {
            currentTrain?.dispose()
            spawnTrainOfType(type = "passenger")
        }
    }

    /**
     * Places a stopped passenger train at 500 * viewScale, with its target at 1600 * viewScale and
     * no stop or departure delay.
     */
    fun spawnPassengerTrain() {
        currentTrain?.dispose()
        val train = factory.createPassengerTrain()
        train.state = 2
        train.setTargetPosition(when (train.state) {
            1 -> -400f
            else -> 1600f
        } * viewScale)
        train.travelLength = 400 * viewScale / 1000
        train.speed = 0f
        train.setStopDuration(0)
        train.setDepartureDelay(0)
        train.x = 500 * viewScale
        attachTrain(train)
    }

    /**
     * Same setup as spawnPassengerTrain, but it starts at -800 * viewScale and resetMoving is
     * called after attaching.
     */
    fun sendPassengerTrainAway() {
        currentTrain?.dispose()
        val train = factory.createPassengerTrain()
        train.state = 2
        train.setTargetPosition(when (train.state) {
            1 -> -400f
            else -> 1600f
        } * viewScale)
        train.travelLength = 400 * viewScale / 1000
        train.speed = 0f
        train.setStopDuration(0)
        train.setDepartureDelay(0)
        train.x = -800 * viewScale
        attachTrain(train)
        train.resetMoving()
    }

    /**
     * With a 20% chance a train spawns at once. The random value in [-200, 1200] goes to the speed
     * parameter, which spawnTrainOfType uses as the train's x. Otherwise the first train is
     * scheduled within 0 to 20000.
     */
    override fun doAttach() {
        val rotationController = landscape as TrainStationLandscape
        val streetLife = rotationController.streetLife
        val manFactory = streetLife.trafficController.walkerFactory
        val trainFactory = TrainFactory(view, trainCollectionPreloadTask.getSpriteTree(), trainCollectionPreloadTask.getArmatures(), manFactory, streetLife.trafficController.menDensityController)
        this.factory = trainFactory
        stageModel.ticker.onTick.add(timeListener)
        if (Math.random() < 0.2) {
            spawnTrainOfType(RandomUtil.randomFloat(-200f, 1200f))
        } else {
            scheduleTrain((RandomUtil.random() * 20.0 * 1000.0).toLong())
        }
    }

    override fun createPreloadTask(): AsyncTask {
        trainCollectionPreloadTask = TownAssetLoadTask(landscape)
        return trainCollectionPreloadTask
    }

    override fun doDetach() {
        // Unsubscribing first stops the countdown from spawning into a detached part.
        stageModel.ticker.onTick.remove(timeListener)
        currentTrain?.dispose()
        currentTrain = null
    }

    /**
     * -1 picks a random delay. With ticks 0 the bound is min(60, 30) * 1000 = 30000, giving
     * 5000..30000. With ticks 6 it reaches 60000 and stays capped there.
     */
    private fun scheduleTrain(p: Long = -1L) {
        countdown = if (p == -1L) RandomUtil.randomLong(5000L, minOf(60L, (30 + 5 * ticks)) * 1000L) else p
    }

    override fun isPathMatch(name: String): Boolean {
        if (name == "q") {
            spawnTrain()
            return true
        }
        return false
    }

    /**
     * An explicit type wins. Otherwise there is a 40% chance of a passenger train, and the rest is
     * left to createRandomTrain. The direction state is 1 or 2 with equal odds. With viewScale 1,
     * 200 pixels gives moveSpeed 0.2. A goods train has a 10% chance of getting a target, and
     * otherwise runs at 300, or 0.3. A NaN speed means the start x comes from getSpawnX.
     */
    private fun spawnTrainOfType(speed: Float = Float.NaN, type: String? = null) {
        currentTrain?.dispose()
        val train: Train = when {
            type == "passenger" -> factory.createPassengerTrain()
            type == "goods" -> factory.createRandomTrain()
            Math.random() < 0.4 -> factory.createPassengerTrain()
            else -> factory.createRandomTrain()
        }
        train.state = if (Math.random() < 0.5) 1 else 2
        val posX = when (train.state) {
            1 -> -400f
            else -> 1600f
        }
        if (train.trainType == "passenger") {
            train.setTargetPosition(posX * viewScale)
        }
        var pixelsPerSecond = 200
        if (train.trainType == "goods") {
            if (Math.random() < 0.1) {
                train.setTargetPosition(posX * viewScale)
            } else {
                pixelsPerSecond = 300
            }
        }
        // pixelsPerSecond is divided by 1000, giving a per-millisecond speed scaled by
        // viewScale.
        val moveSpeed = pixelsPerSecond * viewScale / 1000
        train.travelLength = moveSpeed
        train.speed = moveSpeed
        train.x = if (speed.isNaN()) getSpawnX(train.state) else speed
        attachTrain(train)
        train.resetMoving()
    }

    /**
     * Only trains whose trainType is "passenger" are cast. Seats are refreshed before passengers
     * are sent.
     */
    private fun boardPassengers(train: Train) {
        val streetLife = (landscape as TrainStationLandscape).streetLife
        if (train.trainType == "passenger") {
            val pt = train as PassengerTrain
            streetLife.refreshSeats()
            streetLife.sendTrainPassengers(pt)
        }
    }

    /**
     * State 1 starts at the land part's width and any other state starts at 0. checkNotNull throws
     * IllegalStateException when landPart is null.
     */
    private fun getSpawnX(i: Int): Float {
        return if (i == 1) {
            val land = checkNotNull(view.landPart)
            land.width.toFloat()
        } else {
            0f
        }
    }
}
