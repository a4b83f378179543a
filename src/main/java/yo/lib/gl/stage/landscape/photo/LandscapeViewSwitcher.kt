/*
 * Switches a photo landscape between its primary view and a night variant as the sun sets and
 * rises, cross-fading between them. preload must run first: it creates the default view and, when
 * the sun is already low, shows the night view at once. Until then, updates and attach do nothing.
 * After that, updateView decides on each moment change whether the night view belongs on screen,
 * loads it if needed and starts a fade. During a fade, the night view is drawn into a rendered
 * texture whose sprite alpha follows fadeProgress, advanced on each ticker tick by fadeListener.
 */
package yo.lib.gl.stage.landscape.photo

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.AsyncTask
import rs.lib.mp.task.TaskEvent
import app.render.gl.SceneRenderer
import app.render.gl.RenderedTextureDisplay
import rs.lib.util.MathUtil
import yo.lib.gl.stage.landscape.LandscapeHolder
import yo.lib.gl.stage.landscape.LandscapePart
import yo.lib.gl.stage.landscape.LandscapeView
import yo.lib.gl.stage.landscape.SkyLandscapeStage
import app.core.time.StageChanges as StageModelDelta

class LandscapeViewSwitcher : LandscapePart() {
    private var nightView: PhotoLandscapeView? = null
    private var defaultView: LandscapeView? = null
    private var loadTask: AsyncTask? = null
    /**
     * This is the progress added per unit of ticker delta, set from the sun elevation in
     * updateView.
     */
    private var fadeRate = 0f

    private var fadingView: LandscapeView? = null
    private var fadingSprite: RenderedTextureDisplay? = null
    /**
     * fadeIn, fadeProgress and fadeTimeLeft describe the fade in flight. fadeProgress is kept
     * between fades, so a reversed fade resumes from the current alpha.
     */
    private var fadeIn = false
    private var fadeProgress = 0f
    /**
     * This is the delay before progress starts moving, and fadeListener counts it down to zero
     * first.
     */
    private var fadeTimeLeft: Long = 0

    companion object {
    }

    /**
     * loadTask is cleared first so the following updateView can request a new task. A failed load
     * or a detached part leaves the shown view unchanged.
     */
    private val loadFinishListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            val loadTask = (e as TaskEvent).task
            this@LandscapeViewSwitcher.loadTask = null
            if (!loadTask.isSuccess) return
            if (!attached) return
            updateView()
        }
    }

    private fun removeNightView() {
        val landscape = checkNotNull(landscape)
        detachFadingView()
        // This is called only while a fade is running, when a night view is expected to exist;
        // without one it throws.
        val nightView = nightView ?: throw NullPointerException("myNightView is null")
        landscape.getManager().removeChild(nightView)
    }

    /**
     * Returns early when a fade in the same direction is running or, with no fade running, when
     * the night view's attachment already matches the target. A running fade in the other
     * direction is reversed in place: only fadeIn and the delay change, and the existing sprite is
     * kept. A running fade for a different view throws.
     */
    private fun fadeTo(v: LandscapeView, duration: Long, fadeIn: Boolean) {
        val landscape = checkNotNull(landscape)
        if (fadingView != null) {
            if (this@LandscapeViewSwitcher.fadeIn == fadeIn) return
        } else {
            if (fadeIn == (nightView?.parent != null)) return
        }
        fadeTimeLeft = duration
        this@LandscapeViewSwitcher.fadeIn = fadeIn
        val defaultView = defaultView ?: throw NullPointerException("myDefaultView is null")
        if (defaultView == v) throw IllegalStateException("Default fadingView fade is not supported")

        if (fadingView == null) {
            fadingView = v
            val manager = landscape.getManager()

            // make sure defaultView attached
            if (defaultView.parent == null) {
                // v is removed first so that it is added back after the default view.
                if (v.parent != null) manager.removeChild(v)
                manager.addChild(defaultView)
            }

            if (v.parent == null) manager.addChild(v)
            val stage = landscape.stage ?: throw NullPointerException("stage is null")
            val renderer: SceneRenderer = stage.renderer as SceneRenderer
            val s = RenderedTextureDisplay(renderer)
            // The texture display goes to stage index 0, while its sprite is placed in the manager
            // container. The fading view's display object is then moved into the texture content,
            // so it is seen only through the sprite alpha.
            stage.addChildAt(s, 0)

            val primeParent = manager.getContainer()
            primeParent.addChild(s.sprite)
            if (!v.attached) throw IllegalStateException("fadingView is detached")
            s.content.addChild(v.displayObject ?: throw IllegalStateException("fadingView.getDob() is null"))

            s.sprite.alpha = fadeProgress
            fadingSprite = s

            // fadeListener runs on each tick until detachFadingView removes it.
            stageModel.ticker.onTick.add(fadeListener)
        } else if (fadingView != v) throw IllegalStateException("myFadingView is not null")
    }

    private fun findNightViewInfo(): LandscapeHolder? {
        val landscape = checkNotNull(landscape)

        // Night means a sun elevation below 1.5. The landscape may still have no night variant,
        // which gives null.
        if (stageModel.astro.sunMoonState.sunPosition.elevation < 1.5) {
            return landscape.landscapeInfo.findVariant(LandscapeHolder.NIGHT)
        }
        return null
    }

    private fun showView(v: LandscapeView) {
        val landscape = checkNotNull(landscape)
        if (landscape.getLandscapeView() === v) return
        landscape.setLandscapeView(v)
    }

    private fun detachFadingView() {
        val sprite = fadingSprite
        if (sprite != null) {
            val parent = sprite.parent ?: throw NullPointerException("parent is null")

            // A disposed sprite is only dropped from the fields. A sprite without a parent throws
            // before that.
            if (!sprite.isDisposed()) {
                sprite.content.removeAllChildren()
                parent.removeChild(sprite)
                sprite.sprite.parent?.removeChild(sprite.sprite)
            }
        }
        fadingSprite = null
        fadingView = null
        stageModel.ticker.onTick.remove(fadeListener)
    }

    private fun updateView() {
        if (!attached) return
        val defaultView = defaultView ?: throw NullPointerException("myDefaultView is null")
        val landscape = landscape
        val moonElevation: Double = stageModel.astro.sunMoonState.sunPosition.elevation
        // The rate maps the sun elevation range 1.5 to 10 onto 0.001 to 0.01, and it is 0.1 above
        // 10. At 0.001 a full fade takes 1000 units of ticker delta; at 0.1 it takes only 10.
        fadeRate = MathUtil.map(moonElevation.toFloat(), 1.5f, 10f, 0.001f, 0.01f)
        if (moonElevation > 10) {
            fadeRate = 0.1f
        }
        val nightViewInfo: LandscapeHolder? = findNightViewInfo()
        if (nightViewInfo != null && LandscapeHolder.NIGHT == nightViewInfo.id) {
            var nightView: PhotoLandscapeView? = this@LandscapeViewSwitcher.nightView
            if (nightView == null) {
                nightView = PhotoLandscapeView(landscape, nightViewInfo)
                nightView.name = "view.night"
                this@LandscapeViewSwitcher.nightView = nightView
            }
            // While a load is pending, its finish listener will call updateView again, so nothing
            // more is done now.
            if (loadTask != null) return
            val task = nightView.requestCompositePreloadTask()
            loadTask = task
            // A returned task means the night view still has to load, so the default view is shown
            // meanwhile. Without a task, the night view fades in after a delay of 1000 when
            // getEntrance() is 0, and with no delay otherwise.
            if (task != null) {
                task.onFinishSignal.add(loadFinishListener)
                task.start()
                showView(defaultView)
            } else {
                fadeTo(nightView, if (nightViewInfo.info.getEntrance() == 0) 1000L else 0L, true)
            }
        } else {
            if (nightView != null) {
                // With a night view already created, it is faded out with no delay. fadeTo ignores
                // this when the night view is not attached.
                fadeTo(nightView!!, 0, false)
            } else {
                showView(defaultView)
            }
        }
    }

    override fun doDispose() {
        // An unfinished fade is torn down first, so the texture sprite and tick listener do not
        // outlive the views.
        if (fadingView != null) {
            removeNightView()
        }

        var nightView = this@LandscapeViewSwitcher.nightView ?: null
        if (nightView != null) {
            if (!nightView.isDisposed) nightView.dispose()
            this@LandscapeViewSwitcher.nightView = null
        }

        var loadTask = loadTask ?: null
        if (loadTask != null) {
            // A pending night-view load is cancelled so its finish listener no longer runs
            // updateView.
            loadTask.cancel()
            this@LandscapeViewSwitcher.loadTask = null
        }

        var defaultView = defaultView ?: null
        if (defaultView != null) {
            if (!defaultView.isDisposed) defaultView.dispose()
            this@LandscapeViewSwitcher.defaultView = null
        }
    }

    override fun doInit() {
        val landscape = landscape
        addChild(SkyLandscapeStage(landscape))
    }

    override fun onUpdate(delta: StageModelDelta) {
        if (defaultView == null) return
        // Views are checked again only on a full update or a change of moment.
        if (!delta.all && !(delta.delta?.moment ?: false)) return
        updateView()
    }

    override fun doAttach() {
        super.doAttach()
        if (defaultView == null) return
        updateView()
    }

    fun preload(landscapePreloadTask: CompositeTask) {
        // This needs a landscape. It creates the default view from the primary variant and puts
        // every view load under one CompositeTask inside the landscape's preload task.
        val landscape = landscape ?: throw IllegalStateException("Required value was null.")
        val task = CompositeTask()
        task.setName("viewsPreloadTask")
        // Once all views have loaded, updateView runs again unless the part was disposed
        // meanwhile.
        task.onFinishSignal.add(object : EventListener<Event> {
            override fun onEvent(e: Event?) {
                if (!task.isSuccess) return
                if (isDisposed) return
                updateView()
            }
        })
        val landscapeInfo = landscape.landscapeInfo
        val v = PhotoLandscapeView(landscape, landscapeInfo.getPrimaryVariant())
        v.name = "view.default"
        val task1 = v.requestCompositePreloadTask()
        if (task1 != null) {
            task.add(task1)
        }
        defaultView = v
        val nightViewInfo = findNightViewInfo()
        if (nightViewInfo != null && LandscapeHolder.NIGHT == nightViewInfo.id) {
            val nightView = PhotoLandscapeView(landscape, nightViewInfo)
            nightView.name = "view." + nightViewInfo.id
            val nightViewLoadTask = nightView.requestCompositePreloadTask()
            nightViewLoadTask?.let { task.add(it) }
            // At night the night view is shown directly without a fade. It is stored so later
            // updateView calls reuse it.
            showView(nightView)
            this@LandscapeViewSwitcher.nightView = nightView
        } else {
            showView(v)
        }

        landscapePreloadTask.add(task)
    }

    private val fadeListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            val landscape = checkNotNull(this@LandscapeViewSwitcher.landscape)
            val manager = landscape.getManager()
            val sprite = checkNotNull(fadingSprite?.sprite)
            val defaultView = checkNotNull(defaultView)
            val fadingView = checkNotNull(fadingView)

            val dt = stageModel.ticker.delta

            // Wait out the delay before the fade starts
            if (fadeTimeLeft != 0L) {
                fadeTimeLeft -= dt
                if (fadeTimeLeft < 0L) fadeTimeLeft = 0
                return
            }

            // update becomes true only when the fade has reached its end, and then the texture is
            // torn down below.
            var update = true
            if (fadeIn) {
                fadeProgress += dt.toFloat() * fadeRate
                // When the fade-in is done, the fading view's display object moves from the
                // texture back into the manager container. The default view is then removed and
                // the fading view made current.
                if (fadeProgress > 1) {
                    fadeProgress = 1f
                    val primeParent = checkNotNull(manager.getContainer())
                    primeParent.addChild(fadingView.displayObject ?: throw IllegalStateException("Required value was null."))
                    manager.removeChild(defaultView)
                    showView(fadingView)
                } else {
                    update = false
                }
            } else {
                fadeProgress -= dt.toFloat() * fadeRate
                // When the fade-out is done, the fading view is removed and the default view
                // becomes current again.
                if (fadeProgress < 0) {
                    fadeProgress = 0f
                    manager.removeChild(fadingView)
                    showView(defaultView)
                } else {
                    update = false
                }
            }
            sprite.alpha = fadeProgress
            if (update) {
                detachFadingView()
            }
        }
    }
}
