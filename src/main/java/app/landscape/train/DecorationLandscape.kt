/*
 * Places three pumpkin sprites in front of a TrainStationLandscape while the stage day counts as
 * notable date 1, and removes them otherwise. doAttach, and onUpdate when all or the day changed,
 * call updateNotableDate. updateNotableDate adds or removes only when the flag differs from the
 * stored `decorated`. All three share one depth position and are given fixed mapped x and y
 * coordinates. Each sprite is kept in `decorations` so removal and detach can dispose it.
 */
package app.landscape.train

import rs.lib.util.RandomUtil
import app.core.time.StageChanges
import app.landscape.animal.PumpkinSprite
import yo.lib.gl.stage.landscape.LandscapePart

class DecorationLandscape : LandscapePart() {
    /**
     * True only between addDecorations and the next removal, so the same day never produces
     * duplicate sprites.
     */
    private var decorated = false
    private var decorations = ArrayList<PumpkinSprite>()

    private fun addDecorations() {
        val landscape = landscape as TrainStationLandscape
        // Only the null check matters here: without a street clock this throws
        // IllegalStateException and nothing is added.
        val kicker = landscape.streetLife.clock
            ?: throw IllegalStateException("Required value was null.")

        // Shared depth for all three decorations, e.g. 790 with a viewScale of 1.
        val z = 790f * viewScale
        val decoration1 = createDecoration()
        decoration1.position = z
        decoration1.setMappedX(283.45f * viewScale)
        decoration1.setMappedY(1161.35f * viewScale)
        // Tilt of -10 to 10 degrees converted to radians, e.g. -10 gives about -0.175.
        decoration1.setRotation((RandomUtil.randomFloat(-10f, 10f) * Math.PI / 180).toFloat())
        decoration1.setUniformScale(0.6f)
        addDecoration(decoration1)

        val decoration2 = createDecoration()
        decoration2.position = z
        decoration2.setMappedX(712.6f * viewScale)
        decoration2.setMappedY(1161.35f * viewScale)
        decoration2.setRotation((RandomUtil.randomFloat(-10f, 10f) * Math.PI / 180).toFloat())
        decoration2.setUniformScale(0.6f)
        addDecoration(decoration2)

        val decoration3 = createDecoration()
        decoration3.position = z
        decoration3.setMappedX(849.25f * viewScale)
        decoration3.setMappedY(1135.4f * viewScale)
        decoration3.setRotation((RandomUtil.randomFloat(-10f, 10f) * Math.PI / 180).toFloat())
        // Smaller than the other two (0.4 against 0.6), and set at a slightly higher mapped y of
        // 1135.4.
        decoration3.setUniformScale(0.4f)
        addDecoration(decoration3)
    }

    private fun createDecoration(): PumpkinSprite {
        val landscape = landscape as TrainStationLandscape
        val kicker = landscape.streetLife.clock
        val decoration = PumpkinSprite(view)
        decoration.setInteractive(true)
        decoration.mapper = kicker
        return decoration
    }

    /**
     * Disposes each sprite before clearing the list, so a later add does not keep stale entries.
     */
    private fun removeDecorations() {
        var i = 0
        val n = decorations.size
        while (i < n) {
            val decoration = decorations[i]
            decoration.dispose()
            i++
        }
        decorations.clear()
    }

    private fun updateNotableDate() {
        val model = stageModel
        val decorated = model.day.isNotableDate(1)
        if (this.decorated == decorated) {
            return
        }
        this.decorated = decorated
        if (decorated) {
            addDecorations()
            return
        }
        removeDecorations()
    }

    override fun onUpdate(delta: StageChanges) {
        if (!(delta.all || delta.day)) {
            return
        }
        updateNotableDate()
    }

    override fun doAttach() {
        updateNotableDate()
    }

    /**
     * Clears the flag before removing, so a later attach re-adds the sprites if the day is still
     * notable.
     */
    override fun doDetach() {
        if (decorated) {
            decorated = false
            removeDecorations()
        }
    }

    private fun addDecoration(pumpkin: PumpkinSprite) {
        getContainer().addChild(pumpkin)
        decorations.add(pumpkin)
    }
}
