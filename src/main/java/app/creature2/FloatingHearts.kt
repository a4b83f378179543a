/*
 * Shows hearts rising from a man's head. Once the head bone's position is read, hearts are added
 * as children of the man, and each update moves them up, grows them and fades them out before
 * removing them. init must run first: it reads the head at once if the armature exists, or else
 * waits for the body's armature listener, and update does nothing until then. After the first
 * heart, a 1500-unit countdown spawns another heart each time it drops below zero.
 */
package app.creature2

import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import app.render.gl.TextureDisplayObject
import rs.lib.util.RandomUtil

/**
 * Simple collection of floating hearts
 */
class FloatingHearts (myMan:ManCreature) {
    private val man: ManCreature = myMan
    private val hearts = ArrayList<DisplayObject>()
    /**
     * -1 means no countdown is running, and update skips the timer then.
     */
    private var spawnTimer = -1f
    private var riseSpeed = 1f
    private var driftSpeed = 1f
    private var headY = 0f
    private var ready = false


    init {
        // Scale 2 gives a rise of 0.03 per unit of delta.
        riseSpeed = man.scale * 0.01f * 1.5f
        driftSpeed = 0.00005f

    }

    private val listener: EventListener<*> = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            updateHeadAnchor()
        }
    }



    private fun updateHeadAnchor() {
        val head = man.body.armature.findBone("Head")
        val headDisplay = head.display as DisplayObjectContainer
        val headMatrix = checkNotNull(headDisplay.localMatrix)
        // Element 5 of the head's local matrix becomes headY, the base for both spawn height and
        // fading.
        headY = headMatrix[5]
        ready = true

        resetSpawnTimer()
        spawnHeart()
    }

    private  fun resetSpawnTimer() {
        spawnTimer = 1500f
    }

    private fun spawnHeart() {
        val scale = man.scale
        val heartRec = man.streetLife.symbolLibrary.buildDisplayObject("Heart")
        val heart = heartRec as TextureDisplayObject
        heart.pivotX = heart.scaledWidth / 2
        heart.scaleX = 0.8f * scale
        heart.scaleY = 0.8f * scale
        man.addChild(heart)
        hearts.add(heart)
        heart.alpha  = RandomUtil.randomFloat(0.5f, 1f)
        heart.x = RandomUtil.randomFloat(-4f, 4f) * scale
        heart.y = headY - (4 * scale)
    }



    fun init() {
        val body = man.body
        val armature = body.armature
        if (armature != null) {
            // if there is an armature, just do the stuff
            this.updateHeadAnchor()
        } else {
            // otherwise wait until the armature has been set
            body.armatureListeners.add(listener)
        }
    }

    fun update(delta: Long) {
        if (ready == false) return
        val scale = man.scale
        var i = 0
        var len = this.hearts.size
        while (i < len) {
            val heart = this.hearts.get(i)
            heart.y -= this.riseSpeed * delta.toFloat()
            val heartScale = heart.scaleX + driftSpeed * delta.toFloat()
            heart.scaleX = heartScale
            heart.scaleY = heartScale
            var alpha = 1f
            val fadeDistance = 20 * scale
            // At scale 1, fadeDistance is 20 and a heart keeps full alpha down to headY-40. At
            // headY-50 its alpha is (20-10)/20 = 0.5, and past headY-60 the alpha goes negative
            // and the heart is removed.
            val nextHeightEnd = headY - 2 * fadeDistance
            if (heart.y < nextHeightEnd) {
                alpha = (fadeDistance - (nextHeightEnd - heart.y)) / fadeDistance
            }
            if(alpha<0) {
                alpha = 0f
                this.hearts.removeAt(i)
                // Stepping i and len back keeps the loop on the heart that shifted into slot i.
                i--
                len--
                man.removeChild(heart)
            }
            heart.alpha= alpha
            ++i
        }

        if (spawnTimer != -1f) {
            spawnTimer -= delta.toFloat()
            if (spawnTimer < 0) {
                this.spawnHeart()
                spawnTimer = -1f
                // The timer restarts at 1500 straight away, so the -1 set just above is never
                // seen.
                resetSpawnTimer()
            }
        }

    }

    fun stop() {}

}
