/*
 * The screen keeps its hud and controllers in inherited and own properties, assigned by
 * buildControllers or by the set functions a layout calls. start runs initControllers and the
 * subclass's propagateOnStage, then marks the overlays ready and invalidates. Each validation runs
 * the superclass layout and then layoutOverlays. That stacks the social bar and event box upward
 * from the bottom entry, centres the alarm prompt and sizes the game. setVerticalSlidePanel
 * replaces the hud and disposes the controllers that buildControllers made.
 */
package yo.app.ui.controller

import app.forecast.ui.AlarmPromptController
import kotlin.math.floor
import app.forecast.ui.HeaderManager
import app.forecast.ui.InfoFlowController
import app.forecast.ui.LiveButtonController
import app.forecast.ui.LongTermForecastController
import app.forecast.ui.PrecipitationChanceController
import app.forecast.ui.StageScreen
import app.forecast.ui.SwipeToUpdateController
import app.forecast.ui.UndoController
import app.forecast.ui.VerticalSlidePanel
import app.host.InspectorController
import app.main.App
import rs.lib.gl.control.LayoutBox
import rs.lib.gl.view.RsControl
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.app.ui.NowWeatherController
import app.forecast.ui.VisibilitySlider
import app.forecast.ui.WeatherForecastPage
import rs.lib.gl.view.ButtonView

/**
 * The app's screen over the landscape stage: the hud with its controllers, in the places the
 * phone and tablet layouts give them. [start] builds the controllers and puts the screen's parts
 * on it; the layout is the subclass's.
 */
abstract class AppScreen(app: App) : StageScreen(app) {
    /** The stage's part of the hud: the landscape's own controls, below the hud. */
    val stageHud = StageHud()
    /** Where the landscape's controls sit in the hud; the inspector goes just below it. */
    val landscapeView = DisplayObjectContainer()
    /**
     * Made with the screen at construction, unlike the controllers assigned later.
     */
    val topCenterController = TopCenterController(this)
    /**
     * These holders stay empty until a layout puts a view in them.
     */
    val nightBar = ViewHolder()
    val forecastRows = ViewHolder()
    val middleController = ViewHolder()
    val spriteEntry = SpriteEntry()
    val sideBar = SideBar()
    var boundsController: LayoutBox? = null
    var moment: MomentPanel? = null
    /**
     * Reading it before setTimelineItem throws UninitializedPropertyAccessException.
     */
    lateinit var timelineItem: TimelineItem
        private set
    /** The inspector is laid out anew from its closed state once after it is created. */
    @JvmField var resetRequested = false
    /**
     * True between buildControllers and setVerticalSlidePanel, so the built controllers are
     * disposed at most once.
     */
    private var controllersBuilt = false
    /**
     * Another name for resetRequested: both read and write the same field.
     */
    var needsInspectorReset: Boolean
        get() = resetRequested
        set(value) { resetRequested = value }
    /**
     * These setters are private; the set functions below are the way in from outside the class.
     */
    var batteryAlarmVideo: BatteryAlarmVideo? = null
        private set
    var cloudsHost: CloudsHost? = null
        private set
    var starsController: StarsController? = null
        private set
    /**
     * Unlike its neighbours, this starts with an instance of its own, which setTimeLapseController
     * replaces.
     */
    var timeLapseController = TimeLapseController(this)
        private set
    var nowWeatherController: NowWeatherController? = null
        private set
    var weatherAlertsController: WeatherAlertsController? = null
        private set
    var weatherBarController: WeatherBarController? = null
        private set

    /** A redraw of the retained panel changes its size: the screen is laid out again. */
    protected val redrawListener = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            invalidate()
        }
    }

    /**
     * Read through on each access, so it follows setInspectorController and buildControllers.
     */
    val inspectorController: InspectorController
        get() = inspectorFolderController

    init {
        // Runs after StageScreen's construction, so the screen has a VerticalSlidePanel hud before
        // any layout sets its own.
        hud = VerticalSlidePanel()
    }

    override fun buildControllers() {
        // The flag is set first, so setVerticalSlidePanel knows these controllers exist to be
        // disposed.
        controllersBuilt = true
        headerController = HeaderManager(app)
        restoreLandscapeViewButtonController = UndoController(this)
        inspectorFolderController = InspectorController(this)
        timeIndicatorController = LongTermForecastController(this)
        liveButtonController = LiveButtonController(this)
        precipitationChanceController = PrecipitationChanceController(this)
        refreshSwitchController = SwipeToUpdateController(this)
    }

    /** Builds the controllers and the screen's parts; the screen is laid out once on the stage. */
    fun start() {
        // Controllers come before the subclass's parts. overlaysReady is set only after both, so
        // validations before then skip layoutOverlays.
        initControllers()
        propagateOnStage()
        overlaysReady = true
        invalidate()
    }

    protected abstract fun propagateOnStage()

    fun updateLayout() {
        invalidate()
    }

    fun setBatteryAlarmVideo(value: BatteryAlarmVideo) {
        batteryAlarmVideo = value
    }

    fun setCloudsHost(value: CloudsHost) {
        cloudsHost = value
    }

    /**
     * Java callers see this as assignInfoFlowController.
     */
    @JvmName("assignInfoFlowController")
    fun setInfoFlowController(value: InfoFlowController) {
        infoFlowController = value
    }

    fun setStarsController(value: StarsController) {
        starsController = value
    }

    fun setTimeLapseController(value: TimeLapseController) {
        timeLapseController = value
    }

    fun setNowWeatherController(value: NowWeatherController) {
        nowWeatherController = value
    }

    /**
     * Writes forecastPanelController, the same property setForecastTimelineController writes; the
     * later call wins.
     */
    fun setForecastItem(value: ForecastItem) {
        forecastPanelController = value
    }

    fun setWeatherAlertsController(value: WeatherAlertsController) {
        weatherAlertsController = value
    }

    /**
     * Shares timeBarController with setForecastTimeBarController; the later call wins.
     */
    fun setTimeBarController(value: TimeBarController) {
        timeBarController = value
    }

    @JvmName("assignAlarmPromptController")
    fun setAlarmPromptController(value: AlarmPromptController) {
        alarmPromptController = value
    }

    fun setWeatherBarController(value: WeatherBarController) {
        weatherBarController = value
    }

    fun setTimelineItem(value: TimelineItem) {
        timelineItem = value
    }

    /**
     * The side bar's controls: the visibility slider (shown when the options ask for it) over the
     * "Weather forecast" button, the screen's bottom controller, whose press is the time bar's action.
     */
    fun buildSideBar(bar: SideBar) {
        bar.addChild(VisibilitySlider(this))
        // The page's wrapped control must be a ButtonView, or the cast below throws
        // ClassCastException; its press then goes to timeBarListener.
        val page = WeatherForecastPage()
        (page.wrapped as ButtonView).onAction.add(timeBarListener)
        bar.addChild(page)
        bottomController = page
    }

    /** Holds a view that a layout places when it is there. */
    open class ViewHolder {
        var view: RsControl? = null
    }

    /** After the subclass's layout: the bottom bars, the prompt and the game, as the tablet places them. */
    override fun onValidate() {
        // The subclass layout runs first, so the overlays read positions such as spriteEntry.y
        // that it has just set.
        super.onValidate()
        layoutOverlays()
    }

    /**
     * The social link bar above the bottom entry, the event box above the bar (started when it
     * first goes on the screen), the alarm prompt centred while shown, a game over the stage.
     */
    private var overlaysReady = false

    private fun layoutOverlays() {
        val stage = stage ?: return
        // No overlay work is done before start has finished, or while the size is unknown or zero.
        if (!overlaysReady || width.isNaN() || height.isNaN() || width == 0f || height == 0f) return
        val scale = stage.uiManager.dpiScale
        // Overlays stack upward from here: with height 1000 and the bottom entry at 900, bottom
        // starts at 900.
        var bottom = if (spriteEntry.parent != null && spriteEntry.isVisible) spriteEntry.y else height
        // The social bar shows only with its link enabled, on unrestricted devices, outside TV and
        // kiosk modes, and in view mode 0.
        val socialVisible = !yo.host.settings.HostModel.isSocialLinkDisabled() && !yo.host.settings.options.DeviceInfo.isRestricted() &&
            !engine.core.Config.isTvMode && !engine.core.Config.isKioskMode && viewMode == 0
        // Added on its first visible layout and never removed; later layouts only hide or show it.
        if (socialVisible && copyrightBar.parent == null) {
            copyrightBar.setInteractive(true)
            addChild(copyrightBar)
        }
        copyrightBar.setVisible3(socialVisible)
        if (socialVisible) {
            // 32dp tall after scaling: at dpiScale 2 the bar is 64 high and sits at 836, and
            // bottom moves up to 836.
            copyrightBar.setSize(width, 32 * scale)
            copyrightBar.x = 0f
            copyrightBar.y = bottom - copyrightBar.height
            bottom = copyrightBar.y
        }
        val eventBoxVisible = yo.host.settings.HostModel.isEventBoxEnabled() && viewMode == 0
        if (eventBoxVisible && eventBox.parent == null) {
            // start runs only on this first add, not each time the box reappears.
            addChild(eventBox)
            eventBox.start()
        }
        eventBox.setVisible3(eventBoxVisible)
        if (eventBoxVisible) {
            // Validated first so the measured height is current; a 100-high box over a bottom of
            // 836 lands at 736.
            eventBox.validate()
            eventBox.x = padding
            eventBox.y = bottom - eventBox.getMeasuredHeight()
        }
        // With no prompt view, nothing is added or placed.
        val prompt = alarmPromptController.view
        if (prompt != null) {
            // The prompt joins the screen only once it is shown; after that, its visibility
            // follows isShown.
            if (alarmPromptController.isShown() && prompt.parent == null) {
                prompt.setInteractive(true)
                addChild(prompt)
            }
            prompt.isVisible = alarmPromptController.isShown()
            prompt.validate()
            // floor keeps whole pixels: a width of 1080 and a 700-wide prompt give x 190.
            prompt.x = floor((width - prompt.width) / 2)
            prompt.y = floor((height - prompt.height) / 2)
        }
        // The game, when there is one, gets yostage's size rather than this screen's.
        app.viewController.game?.setBounds(0f, 0f, yostage.width, yostage.height)
    }

    /**
     * The tablet screen's names for its controllers' setters. The tablet sets its hud and then
     * builds its own controllers: the ones buildControllers made are disposed first.
     */
    fun setVerticalSlidePanel(value: VerticalSlidePanel) {
        // The hud is replaced on every call; the dispose below runs only after buildControllers.
        hud = value
        if (!controllersBuilt) return
        // Cleared before disposing, so a second call only swaps the hud.
        controllersBuilt = false
        // The fields keep the disposed controllers until the tablet's setters below replace them.
        headerController.dispose()
        restoreLandscapeViewButtonController.dispose()
        inspectorFolderController.dispose()
        timeIndicatorController.dispose()
        liveButtonController.dispose()
        precipitationChanceController.dispose()
        refreshSwitchController.dispose()
    }

    /**
     * The setters from here on assign the inherited controller properties directly, with nothing
     * disposed.
     */
    fun setHeaderManager(value: HeaderManager) {
        headerController = value
    }

    fun setForecastTimelineController(value: app.forecast.ui.ForecastTimelineController) {
        forecastPanelController = value
    }

    fun setForecastTimeBarController(value: app.forecast.ui.ForecastTimeBarController) {
        timeBarController = value
    }

    fun setLongTermForecastController(value: LongTermForecastController) {
        timeIndicatorController = value
    }

    fun setInspectorController(value: InspectorController) {
        inspectorFolderController = value
    }

    fun setUndoController(value: UndoController) {
        restoreLandscapeViewButtonController = value
    }

    fun setSwipeToUpdateController(value: SwipeToUpdateController) {
        refreshSwitchController = value
    }

    /** The update call over the stage (the middle view), placed a quarter down the free space. */
    fun getUpdateOnStage(): ViewHolder = middleController
}
