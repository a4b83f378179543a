package app.forecast.ui

import app.main.App
import app.host.FpsDebugView
import app.host.HeroAnimation
import app.host.InspectorController
import app.host.ParallaxPanel
import app.host.StageTouchController
import app.ball.model.AbstractWidget
import app.ball.ui.OverlayStage
import app.stage.social.SocialLinkPanel
import app.main.view.DebugPanelController
import app.stage.LandscapeStage
import rs.core.Device
import engine.core.App as Platform
import app.render.gl.ColorQuad
import rs.lib.animator.Animator
import rs.lib.animator.AnimationListener
import rs.lib.animator.Tween
import rs.lib.gl.control.DisplayUtil
import rs.lib.gl.control.LayoutBox
import rs.lib.gl.view.FocusSource
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import yo.activity.MainFragment
import yo.host.model.options.InspectorOptions
import yo.lib.gl.stage.landscape.LandscapeBase
import app.forecast.stage.HomeViewModel

abstract class StageScreen(app: App) : LayoutBox() {
    val app: App
    @JvmField protected val darkGlass = ColorQuad()
    private val darkGlassAnimator: Tween
    @JvmField
    protected var game: AbstractWidget? = null
    protected lateinit var copyrightBar: SocialLinkPanel
    protected lateinit var timeBarContainer: DisplayObjectContainer
    lateinit var headerController: HeaderManager
        protected set
    lateinit var timeBarController: ForecastTimeBarController
        protected set
    lateinit var infoFlowController: InfoFlowController
        protected set
    lateinit var restoreLandscapeViewButtonController: UndoController
        protected set
    lateinit var forecastPanelController: ForecastTimelineController
        protected set
    lateinit var inspectorFolderController: InspectorController
        protected set
    lateinit var timeIndicatorController: LongTermForecastController
        protected set
    lateinit var liveButtonController: LiveButtonController
        protected set
    lateinit var precipitationChanceController: PrecipitationChanceController
        protected set
    lateinit var alarmPromptController: AlarmPromptController
        protected set
    lateinit var debugPanelController: DebugPanelController
        protected set
    lateinit var parallaxPanelController: ParallaxPanel
        protected set
    lateinit var refreshSwitchController: SwipeToUpdateController
        protected set
    lateinit var hud: VerticalSlidePanel
        protected set
    var retainedController: LocationHeaderItem? = null
        protected set
    protected var bottomController: WeatherForecastPage? = null
    @JvmField var zoomFactor = 0f
    private var progressAtChange = 0f
    private var inspectorStartValue = 0f
    private var isInspectorAnimating = false
    lateinit var eventBox: OverlayStage
    lateinit var nanoMonitor: FpsDebugView
    private var landscape: LandscapeBase? = null
    private var hudY = Float.NaN
    private var hudYAnimator: Tween? = null
    private val landscapeListener: EventListener<Event>
    private val stageListener: EventListener<Event>
    lateinit var stageTouchController: StageTouchController
        private set
    protected var timeBarListener: EventListener<Event>
        private set
    lateinit var focusLine: FocusSource
        private set
    var viewMode = 0
        set(mode) {
            // Setting the same mode does nothing. Otherwise every listed controller is updated, so
            // all of them must already be built before the first change.
            if (field == mode) return
            field = mode
            invalidate()
            liveButtonController.update()
            timeIndicatorController.update()
            inspectorFolderController.update()
            restoreLandscapeViewButtonController.update()
            precipitationChanceController.update()
            infoFlowController.update()
        }
    lateinit var yostage: LandscapeStage
    protected abstract fun buildControllers()

    // Finishes an inspector drag: snaps to the nearer state or ends at the current one.
    fun endInspectorDrag() {
        if (isInspectorAnimating) {
            isInspectorAnimating = false
            val alpha = inspectorFolderController.getProgress()
            // At exactly 0 or 1 the drag just ends; any value in between animates to open when
            // above 0.5, so 0.6 opens and 0.4 closes.
            if (alpha == 0f || alpha == 1f) {
                inspectorFolderController.endDrag()
            } else {
                inspectorFolderController.animateTo(alpha > 0.5f)
            }
        }
        // Restores the containers that startInspectorDrag hid when the drag began.
        forecastPanelController.getContainer().isVisible = true
        timeBarController.getContainer().isVisible = true
    }

    // Projects the default view's focus line onto the screen, -1 when there is none.
    open fun updateFocusLine() {
        val landscape = yostage.landscape
        val focusY = landscape.info.manifest.defaultView.getFocusY()
        // Stays -1 when the default view has no focus line or the view has no transform.
        var hostScrollY = -1
        if (focusY != -1) {
            val landscapeView = landscape.getView()
            val transform = landscapeView.activeTransform
            if (transform != null) {
                // Maps the focus line into screen space. For example, with height 1000, scale 0.5,
                // offset 200, focusY 100 and vector scale 2, the result is 1000 + 0.5 * (-200 +
                // 200) = 1000.
                hostScrollY = (height + transform.getScale() * (-transform.getOffsetY() + focusY * landscapeView.getVectorScale())).toInt()
            }
        }
        focusLine.setPosition(hostScrollY)
    }

    override fun onBeforeDispose() {
        // The tween is ended before it is cancelled, so the alpha lands on its final value before
        // listeners are dropped.
        if (darkGlassAnimator.isRunning) {
            darkGlassAnimator.end()
            darkGlassAnimator.cancel()
        }
        darkGlass.dispose()
        yostage.onLandscapeChange.remove(landscapeListener)
        val landscape = landscape
        if (landscape != null) {
            landscape.onSizeChange.remove(stageListener)
            this.landscape = null
        }
        // eventBox, nanoMonitor, debugPanelController and parallaxPanelController are all assigned
        // in initControllers, so one check covers them. refreshSwitchController is checked on its
        // own because only buildControllers would assign it.
        if (this::eventBox.isInitialized) {
            eventBox.dispose()
            nanoMonitor.dispose()
            debugPanelController.dispose()
            parallaxPanelController.dispose()
            if (this::refreshSwitchController.isInitialized) {
                refreshSwitchController.dispose()
            }
        }
    }

    override fun onDispose() {
        if (this::stageTouchController.isInitialized) {
            stageTouchController.dispose()
        }
        super.onDispose()
    }

    open fun setSlideProgress(value: Float) {
        val stageModel = timeBarController.view
        stageModel.getSlider().setProgress(value)
        if (isInspectorAnimating) {
            // The inspector follows the drag relative to where it started. For example, with a
            // start value of 1, a drag that began at progress 0.3 and is now at 0.1 gives 0.8. The
            // result is clamped to 0..1.
            var v = inspectorStartValue + value - progressAtChange
            if (v < 0) v = 0f
            if (v > 1) v = 1f
            inspectorFolderController.setProgress(v)
        }
    }

    fun removeGameChild() {
        // Throws if no game was set through setGame.
        removeChild(checkNotNull(game))
        invalidate()
    }

    open fun nestDarkGlass(add: Boolean) {
        nestDarkGlassAt(add, PLACE_AFTER)
    }

    fun initControllers() {
        stageTouchController = StageTouchController(app, stage)
        stageTouchController.start()
        copyrightBar = SocialLinkPanel(this)
        eventBox = OverlayStage(this.app)
        // Reads the stage model through app.view.screen, not through this screen's own yostage.
        nanoMonitor = FpsDebugView(app.view.screen.yostage.getModel())
        focusLine = FocusSource()
        // The landscape listeners are attached before buildControllers, so subclasses can rely on
        // the focus tracking being in place.
        yostage.onLandscapeChange.add(landscapeListener)
        val landscape = yostage.landscape
        if (landscape != null) {
            landscape.onSizeChange.add(stageListener)
            this.landscape = landscape
        }
        buildControllers()
        debugPanelController = DebugPanelController(app)
        debugPanelController.start()
        parallaxPanelController = ParallaxPanel(this.app)
        parallaxPanelController.start()
        getRenderer().getPreloader().start()
    }

    open fun animateFade(anchorList: Boolean) {
        // Fading in takes 800 ms and fading out 1600 ms, both to alpha 0.4.
        animateDarkGlass(anchorList, if (anchorList) 800L else 1600L, 0.4f)
    }

    protected open fun openMainFragment() {
        (app.fragment as MainFragment).onTimeBarAction()
    }

    open fun showMessage(text: String?) {
        val messageStyle = app.view.getSkin().getMessageStyle()
        val modelAnimationView = HeroAnimation(messageStyle.getFont(), this)
        modelAnimationView.x = width / 2f
        modelAnimationView.y = hud.getBottom()
        modelAnimationView.setMode(HeroAnimation.MODE_RISE)
        modelAnimationView.setStartScale(1.2f)
        modelAnimationView.setEndScale(2.4f)
        modelAnimationView.setDuration(4000)
        val alpha = messageStyle.get("alpha") as Float
        modelAnimationView.color = messageStyle.get("color") as Int
        modelAnimationView.alpha = alpha
        val txt = modelAnimationView.createText()
        txt.setText(text)
        txt.setMaxWidth(600 * messageStyle.getScale())
        animateDarkGlass(true, 800, 0.4f)
        modelAnimationView.onFinish.addOnce(object : EventListener<Event> {
            override fun onEvent(event: Event?) {
                // The message can outlive the screen, so the fade-out is skipped after disposal.
                if (this@StageScreen.isDisposed) {
                    return
                }
                animateDarkGlass(false, 1600, 0f)
            }
        })
        modelAnimationView.start()
    }

    protected fun setHudY(y: Float) {
        // Repeated calls with the same y are ignored, so an animation in progress is not
        // restarted.
        if (hudY == y) {
            return
        }
        hudY = y
        var animator = hudYAnimator
        // On the first call the hud is placed directly at y, so the tween that follows has nothing
        // to move.
        if (animator == null) {
            animator = checkNotNull(Tween.ofFloat(hud, "y"))
            animator.duration = 250
            hudYAnimator = animator
            hud.y = y
        }
        animator.setFloatValues(y)
        // A running tween is cancelled and restarted toward the new target, so only the latest y
        // is animated.
        if (animator.isRunning) {
            animator.cancel()
        }
        animator.start()
    }

    open fun setDarkGlassVisible(visible: Boolean) {
        darkGlass.isVisible = visible
    }

    fun setGame(value: AbstractWidget) {
        addChild(value)
        game = value
        invalidate()
        validateNow()
    }

    open fun nestDarkGlassAt(add: Boolean, index: Int) {
        // PLACE_AFTER puts the glass just above the hud in child order, and any other value puts
        // it just below.
        val i: Int = if (index == PLACE_AFTER) {
            children.indexOf(hud) + 1
        } else {
            children.indexOf(hud)
        }
        DisplayUtil.nestChild(this, darkGlass, add, i)
        // Resets alpha to 0.5 on every insert or removal; animateDarkGlass sets it back to 0
        // afterwards when showing.
        darkGlass.alpha = 0.5f
        invalidate()
    }

    open fun animateDarkGlass(show: Boolean, duration: Long, alpha: Float) {
        darkGlassAnimator.duration = duration
        // Inserts the glass before the hud at alpha 0 when matrixCache is null, so the fade-in
        // starts from transparent.
        if (show && darkGlass.parent == null) {
            nestDarkGlassAt(true, PLACE_BEFORE)
            darkGlass.alpha = 0f
        }
        if (!show) {
            // Removes the dark glass once the fade-out is over.
            darkGlassAnimator.addListener(object : AnimationListener {
                override fun onAnimationEnd(animation: Animator) {
                    darkGlassAnimator.removeListener(this)
                    nestDarkGlass(false)
                }
            })
        }
        darkGlassAnimator.setFloatValues(alpha)
        darkGlassAnimator.start()
    }

    // Starts dragging the inspector when the gesture may open or close it.
    fun startInspectorDrag(progress: Float, open: Boolean) {
        val stage = checkNotNull(stage)

        progressAtChange = progress
        // Drags the inspector only when the device is not a phone in landscape, the inspector is
        // already moving or enabled in the options, and the gesture goes toward the state it is
        // not in now.
        isInspectorAnimating =
            !(Device.isPhone && !stage.isPortrait())
                    && (inspectorFolderController.isAnimating() || InspectorOptions.isEnabled())
                    && inspectorFolderController.view.isOpen() != open
        if (isInspectorAnimating) {
            if (!open) {
                inspectorFolderController.temperatureIndicator.setInteractive(false)
            }
            // Starts from the fully open or closed value, or from the current progress when an
            // animation is already running, so the drag picks up without a jump.
            inspectorStartValue = if (inspectorFolderController.view.isOpen()) 1f else 0f
            if (inspectorFolderController.isAnimating()) {
                inspectorStartValue = inspectorFolderController.getProgress()
            }
            inspectorFolderController.beginDrag(open)
        }
        forecastPanelController.getContainer().isVisible = false
        timeBarController.getContainer().isVisible = false
    }

    /** The stage's shared textures, which the screen starts loading. */
    private fun getRenderer() = yostage.textures

    companion object {
        /**
         * dark glass goes right after the hud
         */
        private var PLACE_AFTER = 1

        /**
         * dark glass goes right before the hud
         */
        private var PLACE_BEFORE = 2
    }

    init {
        this.app = app
        darkGlass.setColor(0)
        darkGlassAnimator = Tween.ofFloat(darkGlass, "alpha")
        landscapeListener = object : EventListener<Event> {
            override fun onEvent(event: Event?) {
                val landscapeInnerStage = yostage.landscape
                // When the landscape changes, the size listener moves from the old landscape to
                // the new one, so only the current landscape reports size changes.
                if (this@StageScreen.landscape !== landscapeInnerStage) {
                    this@StageScreen.landscape?.onSizeChange?.remove(
                        this@StageScreen.stageListener
                    )
                    this@StageScreen.landscape = landscapeInnerStage
                    landscapeInnerStage.onSizeChange.add(this@StageScreen.stageListener)
                }
                this@StageScreen.updateFocusLine()
            }
        }
        stageListener = object : EventListener<Event> {
            override fun onEvent(event: Event?) {
                this@StageScreen.updateFocusLine()
            }
        }
        timeBarListener = object : EventListener<Event> {
            override fun onEvent(event: Event?) {
                // The action is posted to the platform thread and skipped if the screen was
                // disposed before the post runs.
                Platform.getInstance().thread.post {
                    if (!this@StageScreen.isDisposed) {
                        this@StageScreen.openMainFragment()
                    }
                }
            }
        }
    }

    /** The screen's bounds, where a game is laid out. */
    fun getScreenBounds(): Rectangle = Rectangle(x, y, width, height)

    /** What shows and hides the screen's debug parts: the screen itself. */
    fun getVisibilityHandler(): StageScreen = this

    fun getDebugPanel(): DebugPanelController = debugPanelController

    /** A custom display for the screen's buttons and indicators; the screens here use their own skins. */
    open fun getDisplay(): DisplayObjectContainer? = null
    /** The time controls: the LIVE button's controller. */
    fun getTimeControls(): LiveButtonController = liveButtonController

    /** The touch controller of the screen's stage (its swipes). */
    fun getTouchController(): StageTouchController = stageTouchController

    /** The clock: the time indicator, made when missing. */
    fun getClockControl(): rs.lib.gl.view.RsControl = timeIndicatorController.requestView()

    /** The time panel: the time bar's controller. */
    fun getTimePanel(): ForecastTimeBarController = timeBarController

    /** The indicator panel: the controller of the temperature indicator and its moment switcher. */
    fun getIndicatorPanel(): InspectorController = inspectorFolderController

    /** The text style of the hints over the screen (tutorials): the display's medium font. */
    fun getHintStyle(): rs.lib.mp.display.font.FontStyle = checkNotNull(stage).displayController.fontManager.mediumFont

    /**
     * With true, brings the LIVE button into view at once (the hud opens, the button's state is
     * applied without its slide), so it can be pointed at while the moment is off live.
     */
    fun setLiveMode(value: Boolean) {
        if (value) {
            hud.open()
            liveButtonController.requestRefresh()
        } else {
            liveButtonController.update()
        }
        invalidate()
    }

    /** The margin the screen keeps at its edges (2 dp), set when the screen goes on the stage. */
    @JvmField
    var padding = 0f

    override fun onStageAdded() {
        super.onStageAdded()
        padding = 2 * checkNotNull(stage).uiManager.dpiScale
    }

    /** The GL thread the screen runs on (the app's). */
    fun getGlThread(): rs.lib.mp.thread.ThreadController = app.glThread

    /** Lays the screen out at its next validation (a layout under way is not entered again). */
    fun validateLayout() {
        invalidate()
    }

    /** The screen's view mode (viewMode): 0 the home view, 2 a moment of the forecast. */
    fun getUiMode(): Int = viewMode

    /** The view mode the live parts follow (viewMode): 0 shows them, 2 keeps the live button away. */
    fun getLiveRetained(): Int = viewMode

    /** The home view's vertical swipe (pull to update). */
    val homeViewModel = HomeViewModel()

    /** A narrow screen: under 360 dp wide (or Config.testNarrow). */
    fun isNarrow(): Boolean {
        val stage = stage ?: return engine.core.Config.testNarrow
        return engine.core.Config.testNarrow || width < 360 * stage.uiManager.dpiScale
    }

    private var guideVisibility: GuideVisibilityController? = null

    /** The screen's guides: their help button, over which a guide shows its tooltip. */
    fun getGuides(): StageScreen = this

    /**
     * The help button at the screen's top right: hidden until a guide shows over it; a press starts
     * the screen's tutorials (the app's guide flow).
     */
    fun getVisibilityController(): GuideVisibilityController {
        guideVisibility?.let { return it }
        val button = rs.lib.gl.view.ButtonView()
        button.setText("?")
        button.isVisible = false
        addChild(button)
        button.validate()
        button.x = width - button.width - padding
        button.y = padding
        val controller = GuideVisibilityController(this, button) { app.viewController.tutorialGuide.start() }
        guideVisibility = controller
        return controller
    }

    private val transformController = TransformController(this)

    /** The user's transform of the landscape view. */
    fun getTransformController(): TransformController = transformController

    /** Whether the screen is disposed (isDisposed), as the tablet screen and the preview ask it. */
    fun isDisposed2(): Boolean = isDisposed
}
