/*
 * Shows two pumpkin sprites in a CityScene street while the stage day counts as notable date 1,
 * and removes them on other days. doAttach, and onUpdate when all or the day changed, both call
 * updateHoliday. updateHoliday compares the new flag with the stored `decorated` and acts only
 * when the flag changes. Created sprites are kept in `pumpkins` so that removePumpkins or doDetach
 * can dispose every one.
 */
package app.holiday

import rs.lib.util.RandomUtil
import app.core.time.StageChanges
import app.landscape.animal.PumpkinSprite
import yo.lib.gl.stage.landscape.LandscapePart

class PumpkinLandscape : LandscapePart() {
    /**
     * Tracks whether pumpkins are on screen, so repeated updates on the same notable day never add
     * a second set.
     */
    private var decorated = false
    private var pumpkins = ArrayList<PumpkinSprite>()

    private fun addPumpkins() {
        val landscape = this.landscape as CityScene
        // A missing street clock throws IllegalStateException before any sprite is created or
        // added.
        val kicker = landscape.streetLife.clock ?: throw IllegalStateException("Required value was null.")

        val pumpkin1 = createPumpkin()
        pumpkin1.setMappedX(441 * viewScale)
        // Random tilt of -10 to 10 degrees turned into radians, e.g. 6 degrees gives about 0.105.
        pumpkin1.setRotation((RandomUtil.randomFloat(-10f, 10f) * Math.PI / 180).toFloat())
        // The clock converts the scaled street coordinate into the sprite's depth position.
        pumpkin1.position = kicker.convert(1132 * viewScale)
        pumpkin1.setUniformScale(0.6f)
        addPumpkin(pumpkin1)

        val pumpkin2 = createPumpkin()
        pumpkin2.setMappedX(856 * viewScale)
        pumpkin2.setRotation((RandomUtil.randomFloat(-10f, 10f) * Math.PI / 180).toFloat())
        pumpkin2.position = kicker.convert(1125f * viewScale)
        pumpkin2.setUniformScale(0.5f)
        addPumpkin(pumpkin2)
    }

    private fun createPumpkin(): PumpkinSprite {
        val landscape = this.landscape as CityScene
        val kicker = landscape.streetLife.clock
        val pumpkin = PumpkinSprite(view)
        pumpkin.setInteractive(true)
        pumpkin.mapper = kicker
        return pumpkin
    }

    /**
     * Disposes each sprite, then empties the list so the next addPumpkins starts from zero.
     */
    private fun removePumpkins() {
        var i = 0
        val n = pumpkins.size
        while (i < n) {
            val pumpkin = pumpkins[i]
            pumpkin.dispose()
            i++
        }
        pumpkins.clear()
    }

    private fun updateHoliday() {
        val model = stageModel
        val decorated = model.day.isNotableDate(1)
        if (this.decorated == decorated) {
            return
        }
        this.decorated = decorated
        if (decorated) {
            addPumpkins()
            return
        }
        removePumpkins()
    }

    override fun onUpdate(delta: StageChanges) {
        if (!(delta.all || delta.day)) {
            return
        }
        updateHoliday()
    }

    override fun doAttach() {
        updateHoliday()
    }

    /**
     * Resetting the flag makes a later attach on a notable day add the pumpkins again.
     */
    override fun doDetach() {
        if (decorated) {
            decorated = false
            removePumpkins()
        }
    }

    private fun addPumpkin(pumpkin: PumpkinSprite) {
        getContainer().addChild(pumpkin)
        pumpkins.add(pumpkin)
    }
}
