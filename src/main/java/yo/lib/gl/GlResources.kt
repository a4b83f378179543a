/*
 * Hands out the atlas of the calling thread's session, read anew on each access, so it needs a
 * current ThreadSession.
 */
package yo.lib.gl

import app.session.ThreadSession
import rs.lib.gl.texture.TextureAtlas

/** The GL thread's shared resources: the UI atlas its session loaded. */
object GlResources {
    @JvmStatic
    fun getInstance(): GlResources = this

    val uiAtlas: TextureAtlas
        get() = ThreadSession.current().stage

    /** Makes the UI's sprites: the UI atlas. */
    fun getSpriteFactory(): rs.lib.gl.sprite.SpriteFactory = uiAtlas
}
