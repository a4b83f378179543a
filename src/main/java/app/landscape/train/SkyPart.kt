package app.landscape.train

import yo.lib.gl.stage.landscape.LandscapePart

/**
 * The station art's painted sky: hidden while attached, as the view's live sky (its SkyLandscape) is drawn behind the land.
 */
class SkyPart : LandscapePart() {
    override fun onDispose() {
        checkNotNull(parent).getPivotX().findDob("sky")?.setVisible3(false)
    }

    override fun isStageChanging() {
        checkNotNull(parent).getPivotX().findDob("sky")?.setVisible3(true)
    }
}
