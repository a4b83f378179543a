/*
 * Builds and lays out a stage screen of stacked forecast widgets with a row of icon buttons.
 * propagateOnStage computes the margins, creates the controllers and hud children, and subscribes
 * to option changes on the main thread. afterPreload then positions everything top to bottom with
 * running y cursors, tracks the lowest bottom reached, and sizes the hud to it. It reads tvButtons
 * and the margins set by propagateOnStage, so it must run after it. setSlideProgress moves the
 * button row between two x values that afterPreload computes, and onBeforeDispose undoes the
 * subscriptions and disposes the controllers.
 */
package yo.tv.tablet

import engine.core.App as AppContext
import engine.core.Config
import engine.core.Log2
import app.render.gl.TextureDisplayObject
import kotlin.math.floor
import kotlin.math.max
import lib.app.App
import app.host.InspectorController
import app.forecast.ui.ForecastTimeBarController
import app.forecast.ui.ForecastTimelineController
import app.forecast.ui.InfoFlowController
import app.forecast.ui.LiveButtonController
import app.forecast.ui.LocationHeaderItem
import app.forecast.ui.LongTermForecastController
import app.forecast.ui.PrecipitationChanceController
import app.forecast.ui.StageScreen
import app.forecast.ui.VerticalSlidePanel
import lib.weather.view.AtlasSession
import app.scene.indicator.TemperatureIndicator
import weather.inspector.parts.MomentInspector
import rs.lib.gl.control.DisplayUtil
import rs.lib.gl.view.ButtonView
import rs.lib.gl.ui.RsFlowContainer
import rs.lib.gl.view.layout.HorizontalLayout
import rs.lib.mp.Debug
import rs.lib.mp.ThreadCallback
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Point
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.locale.LocaleManager
import yo.activity.MainActivity
import yo.host.Host
import yo.host.settings.HostModel
import yo.host.settings.options.DeviceInfo
import yo.host.settings.prefs.LayoutSettings
import yo.host.settings.prefs.TemperatureSettings
import yo.lib.model.repository.Options
import yo.tv.TvFragment

/**
 * The fields below carry layout results from propagateOnStage and afterPreload into later layout
 * passes and into setSlideProgress.
 */
class AppTabletScreenController(app: App) : StageScreen(app) {

    /** X of [tvButtons] at zero slide progress. */
    private var shownX = 0f

    /** X of [tvButtons] at full slide progress. */
    private var hiddenX = 0f

    /** Row of TV action buttons. */
    private lateinit var tvButtons: DisplayObjectContainer

    /** Inset from the screen edges. */
    private val padding = Point(0f, 0f)

    /**
     * Horizontal inset in whole pixels, also subtracted twice from panel widths. For example,
     * scale 2 and screenWidth 1920 give max(16, 48), so the value is 48.
     */
    private var sideMargin = 0
    /**
     * Starting value of the vertical cursor in afterPreload, set to the larger of gap and
     * padding.y and truncated to Int.
     */
    private var topMargin = 0
    /**
     * Vertical spacing between stacked items, equal to 8 * scale.
     */
    private var gap = 0f
    /**
     * Right-side inset used when placing views in RTL layouts.
     */
    private var edgeMargin = 0f
    /**
     * The cast runs on first access and throws if the activity is not a MainActivity. Only
     * menuListener reads this value.
     */
    private val activity: MainActivity by lazy {
        app.activity as MainActivity
    }

    override fun onBeforeDispose() {
        // redrawListener is removed before the header is disposed so its highlight signal no
        // longer calls back. The field is then cleared so a later afterPreload would build a new
        // header.
        retainedController?.let { retainedController ->
            retainedController.highlightSignal.remove(redrawListener)
            retainedController.dispose()
            this.retainedController = null
        }
        forecastPanelController.dispose()
        timeBarController.dispose()
        timeIndicatorController.dispose()
        inspectorFolderController.dispose()
        liveButtonController.dispose()
        precipitationChanceController.dispose()
        // Removal is enqueued on the main thread, the same thread propagateOnStage uses to add the
        // listener.
        AppContext.instance().mainThread.enqueue {
            Options.getRead().onChange.remove(optionsListener)
        }
        // The base dispose runs last, after all owned controllers are released.
        super.onBeforeDispose()
    }

    override fun afterPreload() {
        val stage = stage ?: error("Required value was null.")

        val isRtl = LocaleManager.rtl
        val scale = stage.densityInfo.scale
        val model = app.model
        val isWide = LayoutSettings.isWide
        val stageWidth = width
        val stageHeight = height
        // With a zero-sized screen, layout stops before touching any view, so positions from the
        // previous pass remain.
        if (stageWidth == 0f || stageHeight == 0f) {
            Log2.warn("AppTabletScreenController.afterPreload(), stage.width=$stageWidth, stage.height=$stageHeight")
            return
        }

        // y is the main cursor. Each enabled panel is placed at floor(y) and y then grows by its
        // height. A disabled panel is only hidden and takes no space.
        var y = topMargin.toFloat()
        run {
            val panel = forecastPanelController.requestView()
            val enabled = LayoutSettings.isPanelEnabled("forecastPanel")
            panel.isVisible = enabled
            if (enabled) {
                panel.isCompact = false
                // With scale 1.5, tiles are floor(120) = 120 high and floor(171 + 15) = 186 wide.
                panel.setTileHeight(floor(80.0 * scale).toInt())
                panel.width = stageWidth - sideMargin * 2
                panel.tileWidth = floor(114 * scale + 10 * scale)
                panel.updateLayout()
                panel.x = sideMargin.toFloat()
                panel.y = floor(y)
                y += panel.height
            }
        }

        // This value pads the time bar and also offsets the info flow below the top panels.
        val timeBarMargin = 20 * scale
        run {
            val panel = timeBarController.timeBar
            val enabled = LayoutSettings.isPanelEnabled("timeBar")
            panel.isVisible = enabled
            // The bar margin is updated even when the bar is disabled.
            timeBarController.timeBar.margin = sideMargin + timeBarMargin
            if (enabled) {
                panel.width = stageWidth - sideMargin * 2
                panel.updateLayout()
                panel.x = sideMargin.toFloat()
                panel.y = floor(y)
                y += panel.height
            }
        }

        // The hud starts where the top panels end.
        hud.setYPosition(y)

        // In narrow layouts hudY is the negated consumed height less half a scale unit, floored.
        // For example, y = 200 at scale 2 gives floor(-201) = -201. Debug builds shift it up by a
        // further 400 * scale, and wide layouts use 0.
        hudY = if (!isWide) {
            var hudTop = floor(-y - 0.5 * scale).toFloat()
            if (Debug.isDebug) hudTop -= 400 * scale
            hudTop
        } else 0f

        inspectorFolderController.folder.let { existing ->
            val folder = existing ?: run {
                val inspector = MomentInspector(model.momentModel)
                inspector.fillWidth = HostModel.units
                inspector.autoExpand = true
                val indicator = TemperatureIndicator(model.momentModel)
                val folder = inspectorFolderController.createFolder(inspector, indicator)
                val index = hud.children.indexOf(timeBarContainer)
                hud.addChildAt(folder, index)
                folder
            }

            folder.isVisible = true
            val indicator = inspectorFolderController.temperatureIndicator
            // The indicator expands only in wide layouts when temperature is not hidden.
            indicator.setExpanded(isWide && !TemperatureSettings.isHidden)

            folder.width = stageWidth
            folder.setSpacing(sideMargin.toFloat())
            folder.updateLayout()
            folder.x = 0f
            // The folder sits one gap below the cursor without advancing y.
            folder.y = y + gap
        }
        // scrollY is a second cursor for the left column, starting one gap below the top panels at
        // the same level as the folder.
        var scrollY = floor(y.toDouble() + gap).toFloat()

        val x = sideMargin.toFloat()
        // The location header is created once and kept in retainedController, and its highlight
        // signal drives redrawListener.
        if (retainedController == null) {
            val header = LocationHeaderItem(app)
            header.setMinWidth(53 * scale)
            header.setMaxWidth(225 * scale)
            header.highlightSignal.add(redrawListener)
            hud.addChild(header)
            retainedController = header
        }
        val locationHeader = retainedController ?: error("Required value was null.")
        locationHeader.isVisible = true
        locationHeader.updateLayout()
        locationHeader.x = floor(x)
        locationHeader.setYPosition(scrollY)
        // The next item starts one gap below the header.
        scrollY += locationHeader.height + gap

        // The time indicator follows directly under the header and advances scrollY by its height,
        // with no gap.
        timeIndicatorController.requestView().also { timeIndicator ->
            if (timeIndicator != null) timeIndicator.isVisible = true
            timeIndicator.updateLayout()
            timeIndicator.x = floor(x)
            timeIndicator.y = floor(scrollY)
            scrollY += timeIndicator.height
        }
        // The row's layout is refreshed before its width is read. For a 300 px row and sideMargin
        // 48, shownX is -300 and hiddenX is 48.
        hiddenX = sideMargin.toFloat()
        (tvButtons as RsFlowContainer).updateLayout()
        shownX = -DisplayUtil.getWidth(tvButtons)
        // Wide layouts place the row at the side margin, while other layouts place it fully left
        // of the screen.
        val showLeft = isWide
        val buttonTargetX = if (showLeft) hiddenX else shownX
        val liveY = floor(gap.toDouble() + scrollY).toFloat()
        tvButtons.x = floor(buttonTargetX)
        tvButtons.y = floor(liveY)
        // contentBottom holds the lowest bottom edge seen so far and later sets the hud height.
        // stackY is the integer cursor for the live button stack.
        var contentBottom = liveY + DisplayUtil.getHeight(tvButtons)
        var stackY = (contentBottom + gap).toInt()
        val belowIndicatorY = floor(scrollY.toDouble() + gap).toFloat()

        var liveButton = liveButtonController.button
        // The live button is created and attached on the first pass only.
        if (liveButton == null) {
            liveButton = liveButtonController.createButton()
            hud.addChild(liveButton)
        }
        liveButton.updateLayout()
        // In RTL the live offset right-aligns the button inside edgeMargin, and otherwise it uses
        // the left margin. The idle offset lies just past the near screen edge: width in RTL,
        // minus the button width otherwise.
        liveButtonController.setLiveOffset(if (isRtl) (width - liveButton.width - edgeMargin).toInt() else x.toInt())
        liveButtonController.setIdleOffset((if (isRtl) width else -liveButton.width).toInt())
        liveButtonController.refreshLiveState()
        // stackY advances by floor(height + gap). For a button 40 px high with gap 16, it moves 56
        // px.
        liveButton.y = stackY.toFloat()
        stackY += floor(liveButton.height + gap).toInt()
        val liveBottom = stackY.toFloat()
        val afterLive = liveBottom
        if (afterLive > contentBottom) {
            contentBottom = afterLive
        }

        // The precipitation view is laid out only when visible and is attached on first use. It
        // sits directly at liveBottom, and stackY then moves below it plus one gap.
        precipitationChanceController.view.let { view ->
            if (view.isVisible) {
                if (view.parent == null) hud.addChild(view)
                view.updateLayout()
                view.x = floor(if (isRtl) (width - view.width - edgeMargin).toDouble() else x.toDouble()).toFloat()
                view.y = liveBottom
                stackY = (liveBottom + view.height + gap).toInt()
                val viewBottom = stackY.toFloat()
                if (viewBottom > contentBottom) {
                    contentBottom = viewBottom
                }
            }
        }

        // The info flow is positioned from the top-panel cursor, independent of the left-column
        // stack.
        val infoFlowY = y + timeBarMargin
        infoFlowController.infoFlow?.let {
            if (it.parent == null) hud.addChild(it)
            infoFlowController.layout(infoFlowY)
        }

        // The debug panel, when visible, shares the info flow's y at the left edge.
        debugPanelController.orCreateView?.let {
            if (it.isVisible) {
                it.x = 0f
                it.y = infoFlowY
                it.height
            }
        }

        // reset hud size after all layout
        hud.setSize(stageWidth, contentBottom)

        // The nano monitor is attached to the screen rather than the hud, and only on tablets. Its
        // y is at least half the stage height. For example, stackY 500, gap 16 and height 800 give
        // max(516, 400) = 516.
        val isTablet = DeviceInfo.isTablet()
        val nm = nanoMonitor
        if (isTablet && nm.parent == null) {
            addChild(nm)
        }
        nm.isVisible = isTablet
        if (isTablet) {
            nm.updateLayout()
            nm.y = max(stackY + gap, stageHeight / 2f)
        }

        // The event box is attached once, and its focus listener is registered only at that
        // moment. It is bottom-aligned inside padding.y.
        eventBox.also { epochPanel ->
            if (epochPanel.parent == null) {
                addChild(epochPanel)
                eventBox.updateFocusListener()
            }

            epochPanel.isVisible = true
            epochPanel.updateLayout()
            epochPanel.x = sideMargin.toFloat()
            epochPanel.y = height - epochPanel.height - padding.y
        }

        // yostage covers the full width and the height minus one pixel, truncated to whole pixels.
        val stageModel = yostage.model
        stageModel.elapsedTime = 100 * scale
        yostage.setBounds(0f, 0f, stageWidth, (height - 1).toInt().toFloat())
    }

    override fun setSlideProgress(progress: Float) {
        super.setSlideProgress(progress)
        // This interpolates linearly from shownX at 0 to hiddenX at 1. With -300 and 48, progress
        // 0.5 gives -300 + 348 * 0.5 = -126.
        tvButtons.x = shownX + (hiddenX - shownX) * progress
    }

    /**
     * Creates the screen's views and controllers.
     */
    override fun propagateOnStage() {

        val yostage = yostage
        val stage = stage ?: error("Required value was null.")
        // yostage is added before the hud, so the hud follows it in child order.
        addChild(yostage)
        yostage.isVisible = true

        verticalSlidePanel = VerticalSlidePanel(this)

        hud.name = "hud"
        hud.setBadgeVisible(true)
        addChild(hud)

        val scale = stage.densityInfo.scale

        // inset from screen edges
        padding.x = Config.screenWidth * 0.025f
        // Each inset is 2.5% of the screen size. For example, 1080 px high gives padding.y = 27.
        padding.y = Config.screenHeight * 0.025f

        val margin = 8 * scale
        edgeMargin = margin
        gap = margin
        // margins at the screen edges are never smaller than the inset
        sideMargin = margin.coerceAtLeast(padding.x).toInt()
        // topMargin is derived from gap because gap already equals margin here.
        topMargin = gap.coerceAtLeast(padding.y).toInt()
        forecastTimeBarController = ForecastTimeBarController(app)
        longTermForecastController = LongTermForecastController(this)
        inspectorController = InspectorController(this)
        infoFlowController = InfoFlowController(this)
        liveButtonController = LiveButtonController(this)
        precipitationChanceController = PrecipitationChanceController(this)
        timeBarContainer = DisplayObjectContainer()
        // timeBarContainer is added early because afterPreload inserts the inspector folder at its
        // index.
        hud.addChild(timeBarContainer)

        val timeBar = timeBarController.requestView()
        this.hud.addChild(timeBar)
        forecastTimelineController = ForecastTimelineController(app)

        val forecastPanel = forecastPanelController.requestView()
        this.hud.addChild(forecastPanel)
        val panel = forecastPanelController.view
        panel.addChild(timeBarController.timeBar)
        val panelController = panel
        panelController.forceLayout = true
        panelController.marginMode = (10 * scale).toInt()
        panelController.marginWidth = 0
        panelController.marginsEnabled = false

        val bottomFlow = HorizontalLayout().apply {
            setGap(margin)
        }

        // The row flows its children horizontally with one margin between them. afterPreload casts
        // it back to RsFlowContainer to refresh the layout.
        this.tvButtons = RsFlowContainer(bottomFlow)
        this.hud.addChild(tvButtons)

        val atlas = AtlasSession.current().atlas
        // Every row button is named "tv-button", shares focusLine as its focus node, and stays in
        // the row but hidden when layoutMode is 2.
        val button = ButtonView()
        button.name = "tv-button"
        button.init()
        val texture = atlas.getTexture("landscape")
        val icon = TextureDisplayObject(texture)
        icon.setColor(0xFFFFFF)
        button.setIcon(icon)
        button.focusNode = focusLine
        tvButtons.addChild(button)
        if (app.layoutMode == 2) {
            button.isVisible = false
        }

        // Pressing the landscape button runs locationListener.
        button.pressedSignal.add(locationListener)

        val reloadButton = ButtonView()
        reloadButton.name = "tv-button"
        reloadButton.init()
        val reloadTexture = atlas.getTexture("reload")
        val reloadIcon = TextureDisplayObject(reloadTexture)
        reloadButton.setIcon(reloadIcon)
        reloadButton.focusNode = focusLine
        tvButtons.addChild(reloadButton)
        if (app.layoutMode == 2) {
            reloadButton.isVisible = false
        }

        reloadButton.pressedSignal.add(reloadListener)

        val settingsRef = ButtonView()
        settingsRef.name = "tv-button"
        settingsRef.init()
        val settingsTexture = atlas.getTexture("tv-settings")
        val settingsIcon = TextureDisplayObject(settingsTexture)
        settingsRef.setIcon(settingsIcon)
        settingsRef.focusNode = focusLine
        tvButtons.addChild(settingsRef)
        if (app.layoutMode == 2) {
            settingsRef.isVisible = false
        }

        settingsRef.pressedSignal.add(settingsListener)

        // The fourth, menu button is added only when Debug.enabled is set.
        if (Debug.enabled) {
            val menuRef = ButtonView()
            menuRef.name = "tv-button"
            menuRef.init()
            val menuTexture = atlas.getTexture("ic_more_vert_white_24dp")
            val menuIcon = TextureDisplayObject(menuTexture)
            menuRef.setIcon(menuIcon)
            menuRef.focusNode = focusLine
            tvButtons.addChild(menuRef)
            if (app.layoutMode == 2) {
                menuRef.isVisible = false
            }

            menuRef.pressedSignal.add(menuListener)
        }
        val timeIndicator = timeIndicatorController.requestView()
        this.hud.addChild(timeIndicator)

        // Swipe mode is 1 in narrow layouts and 0 in wide ones.
        val mode = if (!LayoutSettings.isWide) 1 else 0
        this.hud.swipeController.mode = mode
        // The subscription is enqueued on the main thread, matching the removal in
        // onBeforeDispose.
        AppContext.instance().mainThread.enqueue {
            Options.getRead().onChange.add(optionsListener)
        }
    }

    override fun updateEffectiveVisible() {
        // Nothing happens while the root fragment is null. Otherwise a stored fixed home id
        // selects the fixed home, and its absence selects the home list.
        val fragment = (app.fragment as TvFragment).rootFragment ?: return
        val host = Host.geti()
        val fixedHomeId = host.model.settings.getFixedHomeId()
        if (fixedHomeId != null) {
            fragment.showFixedHome()
        }
        else {
            fragment.showHomeList()
        }
    }

    private val optionsListener: EventListener<Event> = EventListener<Event> {
        // Option changes are rescheduled through threadGuard before updateAfterOptionsChange runs.
        threadGuard.schedule(object : ThreadCallback {
            override fun run() {
                updateAfterOptionsChange()
            }
        })
    }

    private val reloadListener: EventListener<Event> = EventListener<Event> {
        // The reload is posted to the main thread rather than run inside the press handler.
        AppContext.instance().mainThread.post {
            app.reload()
        }
    }

    private val settingsListener: EventListener<Event> = EventListener<Event> {
        AppContext.instance().mainThread.post {
            (app.fragment as TvFragment).rootFragment.openSettings()
        }
    }

    private val menuListener: EventListener<Event> = EventListener<Event> {
        AppContext.instance().mainThread.post {
            activity.moreMenu.show()
        }
    }

    private val locationListener: EventListener<Event> = EventListener<Event> {
        // The location id is read at press time and must be non-null. It is resolved through the
        // location manager on the main thread before landscapes open.
        val locationId = app.model.location.id ?: error("Required value was null.")
        AppContext.instance().mainThread.post {
            val resolvedId = Host.geti().locationManager.resolveId(locationId)
            (app.fragment as TvFragment).openLandscapes(resolvedId)
        }
    }

}
