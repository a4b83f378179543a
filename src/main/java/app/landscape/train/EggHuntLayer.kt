/*
 * Builds two eggs from the scene's egg collection on attach, places them at fixed art coordinates,
 * scales them to 0.65 of the view scale and adds them to the part's container. Detach disposes the
 * eggs and forgets them, so each attach builds fresh ones.
 */
package app.landscape.train

import scene.egg.EggView
import yo.lib.gl.stage.landscape.LandscapePart

/**
 * The station's Easter eggs (spots 0 and 1 of the egg collection): one under the first bench,
 * one by the terminal's gates, on the street's ground.
 */
class EggHuntLayer : LandscapePart() {
    private val eggs = ArrayList<EggView>()

    override fun doAttach() {
        val collection = stageModel.sceneObjects
        val container = getContainer()
        addEgg(EggView(collection.getEgg(0), view), 330f, 1160f)
        addEgg(EggView(collection.getEgg(1), view), 640f, 1158f)
        eggs.forEach { container.addChild(it) }
    }

    private fun addEgg(egg: EggView, x: Float, y: Float) {
        egg.placeAt(getContainer(), x, y)
        egg.setUniformScale(0.65f * viewScale)
        eggs.add(egg)
    }

    override fun doDetach() {
        eggs.forEach { it.dispose() }
        eggs.clear()
    }
}
