/*
 * Builds the station house rooms and two tappable sprites that control the trains. createRooms
 * makes rooms w1 to w3 and attaches a Door component to w3. doStart adds two clipped SpriteContent
 * views named "cock" and "scissors". Their snow listeners call back into the parent
 * TrainStationLandscape's trainsPart to restart the train or spawn a passenger train.
 */
package app.landscape.train

import app.render.gl.AppMotionEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.Point
import yo.lib.gl.stage.landscape.parts.SnowGroundView as SpriteContent
import app.landscape.room.Door
import app.landscape.room.RoomLandscape

class HouseInterior(path: String, width: Float) : RoomLandscape(path, width) {
    /**
     * Assigned only in createRooms; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var door: Door

    override fun createRooms() {
        val house = roomSet
        val factory = house.getRoomFactory()
        factory.createRoomWithSnow("w1")
        factory.createRoomWithLight("w2")
        val room = factory.createRoomWithSnow("w3")
        val door = Door(room)
        this.door = door
        door.dayName = "door_open-03"
        door.nightName = "door_close-03"
        // Entry point at (383, 1154) scaled by viewScale, e.g. (383, 1154) when viewScale is 1.
        door.setEnterScreenPoint(Point(383f * viewScale, 1154f * viewScale))
        door.spread = 8
        door.mainDoorAnim.setMaxAngle(90f)
        door.mainDoorAnim.setMode(1)
        room.addComponent(door)
    }

    override fun doStart() {
        super.doStart()
        val cock = SpriteContent("cock", widthMeters)
        cock.clipEnabled = true
        // Clip square 100 * viewScale wide, centred on x and y, e.g. -50 to 50 on both axes at
        // viewScale 1.
        cock.setClipMask(Rectangle(-0.5f * 100 * viewScale, -50f * viewScale, 100 * viewScale, 100 * viewScale))
        // Taps on this sprite reach cockListener, which restarts the train.
        cock.getSnowListeners().add(cockListener)
        addChild(cock)

        val scissors = SpriteContent("scissors", widthMeters)
        scissors.clipEnabled = true
        scissors.setClipMask(Rectangle(-0.5f * 100 * viewScale, -50f * viewScale, 100 * viewScale, 100 * viewScale))
        scissors.getSnowListeners().add(scissorsListener)
        addChild(scissors)
    }

    private fun onCockTap() {
        (landscape as TrainStationLandscape).trainsPart.restartTrain()
    }

    private fun onScissorsTap() {
        (landscape as TrainStationLandscape).trainsPart.spawnPassengerTrain()
    }

    private val cockListener: EventListener<AppMotionEvent> = object : EventListener<AppMotionEvent> {
        override fun onEvent(e: AppMotionEvent) {
            onCockTap()
        }
    }

    private val scissorsListener: EventListener<AppMotionEvent> = object : EventListener<AppMotionEvent> {
        override fun onEvent(e: AppMotionEvent) {
            onScissorsTap()
        }
    }
}
