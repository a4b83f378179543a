package app.landscape.train

import scene.egg.EggView
import yo.lib.gl.stage.landscape.LandscapePart

/**
 * The station's Easter eggs (spots 0 and 1 of the egg collection): one under the first bench,
 * one by the terminal's gates, on the street's ground.
 */
class EggHuntLayer : LandscapePart() {
    private val eggs = ArrayList<EggView>()

    override fun onDispose() {
        val collection = stageModel.sceneObjects
        val container = getPivotX()
        addEgg(EggView(collection.getEgg(0), worldAlpha), 330f, 1160f)
        addEgg(EggView(collection.getEgg(1), worldAlpha), 640f, 1158f)
        eggs.forEach { container.addChild(it) }
    }

    private fun addEgg(egg: EggView, x: Float, y: Float) {
        egg.placeAt(getPivotX(), x, y)
        egg.setUniformScale(0.65f * threadGuard)
        eggs.add(egg)
    }

    override fun isStageChanging() {
        eggs.forEach { it.dispose() }
        eggs.clear()
    }
}
