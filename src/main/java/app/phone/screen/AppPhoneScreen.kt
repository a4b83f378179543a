/*
 * Lays out the phone screen's HUD for the current size, orientation, view mode and options, and
 * rebuilds that layout when options change. propagateOnStage adds the stage HUD and HUD, creates
 * the controllers, and on the main thread subscribes to option changes. onBeforeValidate then
 * stacks the header, forecast panel, time bar and inspector from the top down. It splits the space
 * below the inspector into a left and a right column, tracks the lowest point reached in
 * contentBottom, and fits the sprite entry, side bar and stage viewport to the screen.
 * onBeforeDispose releases controllers and listeners in the reverse order.
 */
package app.phone.screen

import kotlin.math.floor
import rs.core.Device
import rs.core.RsEnv
import engine.core.App as RsSystem
import app.render.gl.TextureDisplayObject as Sprite
import rs.lib.gl.view.ButtonView as Button
import rs.lib.mp.MpRunnable
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.locale.LocaleManager
import rs.lib.mp.pixi.DisplayObjectContainer
import app.main.App
import yo.app.ui.NowWeatherController
import app.forecast.ui.AlarmPromptController
import yo.app.ui.controller.AppScreen
import yo.app.ui.controller.BatteryAlarmVideo
import yo.app.ui.controller.CloudsHost
import yo.app.ui.controller.ForecastItem
import yo.app.ui.controller.InfoFlowController
import yo.app.ui.controller.MomentPanel
import yo.app.ui.controller.RetainedPanel
import yo.app.ui.controller.StarsController
import yo.app.ui.controller.TimeBarController
import yo.app.ui.controller.TimeLapseController
import yo.app.ui.controller.TimelineItem
import yo.app.ui.controller.WeatherAlertsController
import yo.app.ui.controller.WeatherBarController
import yo.host.model.options.AdvancedOptions
import yo.host.model.options.GeneralOptions
import yo.host.settings.options.UiOptions
import yo.lib.gl.GlResources
import app.scene.indicator.TemperatureIndicator
import app.moment.view.MomentSwitcher as InspectorFolder
import app.weather.details.rows.WeatherDetailsPanel as PhoneInspector
import yo.lib.model.repository.Options

class AppPhoneScreen(app: App) : AppScreen(app) {
    private var moreButton: Button? = null
    /**
     * Runs on every options change: it applies the HUD setting at once and schedules a fresh
     * layout for later, so several changes in a row each request a layout pass.
     */
    private val optionsListener = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            // Options can change after dispose has started but before the posted unsubscribe has
            // run, so a disposed screen ignores the event.
            if (this@AppPhoneScreen.isDisposed) return

            applyHudSettings()
            threadController.runLater(object : MpRunnable {
                override fun run() {
                    this@AppPhoneScreen.updateLayout()
                }
            })
        }
    }
    private val menuClickListener = ScreenEventListener(app)

    /**
     * Reads the HUD option now but applies it only in a later run, which is why the disposal check
     * is repeated inside the runnable.
     */
    private fun applyHudSettings() {
        val isHudEnabled = GeneralOptions.isHudEnabled()
        threadController.runLater(object : MpRunnable {
            override fun run() {
                if (this@AppPhoneScreen.isDisposed) return
                hud.setEnabled(isHudEnabled)
            }
        })
    }

    /**
     * Releases the controllers owned by the screen, then calls super last so the base class still
     * sees a full screen while this cleanup runs.
     */
    override fun onBeforeDispose() {
        headerController.dispose()
        forecastPanelController.dispose()
        timeBarController.dispose()
        timeIndicatorController.dispose()
        inspectorController.dispose()
        refreshSwitchController.dispose()
        liveButtonController.dispose()
        precipitationChanceController.dispose()
        restoreLandscapeViewButtonController.dispose()
        // The redraw listener is removed before dispose, so the retained panel cannot call back
        // into a screen being torn down.
        retainedController?.apply {
            onRedraw.remove(redrawListener)
            dispose()
        }
        // Unsubscribing is posted to the main thread, the same thread propagateOnStage posts the
        // subscription to, so the two cannot race.
        RsSystem.getInstance().mainThreadController.post {
            Options.getRead().onChange.remove(optionsListener)
        }
        // Only a button created during layout holds menuClickListener; the reference is cleared so
        // a later layout pass cannot reuse a disposed button.
        moreButton?.let {
            it.onAction.remove(menuClickListener)
            this.moreButton = null
        }
        super.onBeforeDispose()
    }

    /**
     * Places every HUD child from top to bottom in one pass; each block reads top, contentBottom
     * or a column y set by the blocks before it, so the blocks must stay in this order.
     */
    override fun onBeforeValidate() {
        val rtl = LocaleManager.rtl

        val view = app.view
        val stage = checkNotNull(view.stage)
        val model = app.model
        val live = UiOptions.isLive()

        val uiManager = stage.uiManager
        val scale = uiManager.dpiScale

        val W = width
        val H = height
        // Before the first real size arrives the width or height is NaN or 0; the pass only logs
        // and returns, leaving the previous positions in place.
        if (W.isNaN() || H.isNaN() || W == 0f || H == 0f) {
            RsEnv.log("AppPhoneScreen.doLayout(), width=$W, height=$H")
            return
        }

        // Spacing scales with dpiScale: at scale 2, gap is 8 and margin is 4.
        val gap = 4 * scale
        val two = 2f
        val margin = two * scale
        zoomFactor = margin
        val glass = darkGlass
        if (glass.parent != null) {
            glass.setSize(width, height)
        }

        val header = headerController.requestView()
        // The header shows only in portrait, when enabled and outside view mode 2; at scale 2 it
        // is 112 high, so top starts at 112.
        val headerVisible = stage.isPortrait && UiOptions.isVisible("header") && viewMode != 2
        header?.isVisible = headerVisible
        var top: Float
        if (headerVisible) {
            header.x = 0f
            header.y = floor(0.0).toFloat()
            header.setSize(W, floor(56.0 * scale).toFloat())
            top = header.height + 0f
        } else {
            top = 0f
        }

        val forecastPanelVisible = UiOptions.isVisible("forecastPanel") && viewMode != 2
        val forecastPanel = forecastPanelController.requestView()
        forecastPanel?.isVisible = forecastPanelVisible
        if (forecastPanelVisible) {
            forecastPanelController.view.setPortraitMode(stage.isPortrait)
            forecastPanel.setWidth(W)
            forecastPanel.validate()
            forecastPanel.x = 0f
            forecastPanel.y = floor(top)
            top += forecastPanel.height
        }

        val timeBarVisible = UiOptions.isVisible("timeBar") && stage.isPortrait && viewMode != 2
        val timeBar = timeBarController.requestView()
        timeBar?.isVisible = timeBarVisible
        if (timeBarVisible) {
            timeBar.setWidth(W)
            timeBar.validate()
            timeBar.x = 0f
            timeBar.y = floor(top)
            top += timeBar.height
        }
        // View mode 2 ignores the stacked bars and starts the content at H − W, leaving a W by W
        // square below; for 1080 × 1920 that is 840.
        if (viewMode == 2) {
            top = H - W
        }
        // contentTop is captured before the inspector can push top further down, and it is used
        // for the HUD top padding.
        val contentTop = top.toInt()

        var inspectorFolder: InspectorFolder? = inspectorController.folder
        // The inspector folder is created on the first layout only, and it is inserted at
        // landscapeView's index so it sits just before that view in the HUD's child order.
        if (inspectorFolder == null) {
            val phoneInspector = PhoneInspector(model.momentModel)
            val temperatureIndicator = TemperatureIndicator(model.momentModel)
            inspectorFolder = inspectorController.createFolder(phoneInspector, temperatureIndicator) as InspectorFolder
            val contentIndex = hud.children.indexOf(landscapeView)
            hud.addChildAt(inspectorFolder, contentIndex)
        }
        if (needsInspectorReset) {
            inspectorFolder.reset()
        }
        inspectorFolder.isVisible = true
        // The moment row shows when not live, or in portrait, and never in view mode 2.
        inspectorFolder.setShowMoment((!live || stage.isPortrait) && viewMode != 2)
        val inspectorPanel = inspectorFolder.panel
        inspectorPanel.setExpandable(viewMode != 2)
        inspectorPanel.invalidate()

        val temperatureIndicatorsVisible = stage.isPortrait && live && viewMode == 0
        val temperatureIndicator = inspectorController.temperatureIndicator
        temperatureIndicator.setExtendedMode(temperatureIndicatorsVisible)
        temperatureIndicator.validate()

        inspectorFolder.setWidth(W)
        inspectorFolder.setSpacing(margin.toInt())
        inspectorFolder.validate()
        inspectorFolder.x = 0f
        // The inspector always sits one gap below the bars; if expanded, top moves to its bottom,
        // and top is then used to place the top-centre view.
        val inspectorY = top + gap
        inspectorFolder.y = inspectorY

        val inspectorBottom = inspectorFolder.y + inspectorFolder.height
        if (inspectorFolder.isExpanded) {
            top = inspectorBottom
        }
        // A shifted HUD gets extra top padding of 150 × scale in portrait or 120 × scale in
        // landscape: with contentTop 192 and scale 2 in portrait that gives 492.
        val hudTopPadding = if (RsEnv.isHudShifted) contentTop + ((if (stage.isPortrait) 150 else 120) * scale).toInt() else contentTop
        hud.setTopPadding(hudTopPadding)

        // The items below the inspector are stacked in a left and a right column
        var indicatorBottom = inspectorBottom.toInt()
        var contentBottom = indicatorBottom.toFloat()
        // The right column starts one gap below the inspector; the left column's start depends on
        // where the time indicator ends up.
        var rightColumnY = (inspectorBottom + gap).toInt()
        val timeIndicator = timeIndicatorController.requestView()
        timeIndicator.isVisible = true
        timeIndicator.validate()
        // A collapsed inspector can be shorter than the time indicator placed at inspectorY, so
        // the indicator's bottom may become the new contentBottom.
        if (!inspectorFolder.isExpanded) {
            indicatorBottom = (timeIndicator.height + inspectorY).toInt()
            val bottom = indicatorBottom.toFloat()
            if (bottom > contentBottom) {
                contentBottom = bottom
            }
        }
        val timeIndicatorX: Float
        var leftColumnY: Int
        // When live with an expanded inspector, the time indicator is pushed off-screen to the
        // left by its width plus 30 × scale, and the left column starts level with the right one.
        if (live && inspectorFolder.isExpanded) {
            timeIndicatorX = -timeIndicator.width - 30 * scale
            leftColumnY = rightColumnY
        } else {
            // In RTL the left column starts no higher than the right column; otherwise it starts
            // just below the time indicator.
            leftColumnY = if (rtl) rightColumnY.coerceAtLeast((indicatorBottom + gap).toInt()) else (indicatorBottom + gap).toInt()
            timeIndicatorX = margin
        }
        timeIndicator.x = timeIndicatorX.toInt().toFloat()
        timeIndicator.y = inspectorY.toInt().toFloat()

        // The more button is only for landscape, not app orientation 2, in view mode 0; it is
        // created once and later only shown or hidden.
        val moreVisible = !stage.isPortrait && app.orientation != 2 && viewMode == 0
        var button = moreButton
        if (moreVisible) {
            if (button == null) {
                val newButton = Button()
                val atlas = GlResources.getInstance().uiAtlas
                newButton.onAction.add(menuClickListener)
                hud.addChild(newButton)
                val texture = atlas.getTexture("ic_more_vert_white_24dp")
                newButton.setIcon(Sprite(texture))
                newButton.setHorizontalPadding(gap)
                newButton.setVerticalPadding(gap)
                moreButton = newButton
                button = checkNotNull(moreButton)
            }
            button.validate()
            val moreY = rightColumnY + gap
            // contentBottom becomes the largest of the button's top, indicatorBottom and the
            // current contentBottom; the right column then continues one gap below the button.
            contentBottom = moreY.coerceAtLeast(indicatorBottom.toFloat()).toInt().toFloat().coerceAtLeast(contentBottom)
            rightColumnY = (button.height + moreY + gap).toInt()
            button.x = (W - margin - button.width).toInt().toFloat()
            button.y = moreY.toInt().toFloat()
        }
        button?.isVisible = moreVisible

        val topCenterView = topCenterController.view
        if (topCenterView.parent == null) {
            hud.addChild(topCenterView)
        }
        val halfWidth = W / two
        topCenterController.place(halfWidth.toInt(), top)

        // The moment panel is created lazily, only when view mode 2 shows a moment that is not
        // live, and it extends contentBottom by its height.
        val momentVisible = viewMode == 2 && !model.momentModel.moment.isLive()
        if (momentVisible && moment == null) {
            val panel = MomentPanel()
            hud.addChild(panel)
            moment = panel
        }
        val momentPanel = moment
        if (momentPanel != null) {
            momentPanel.isVisible = momentVisible
            if (momentVisible) {
                val momentX = floor(margin)
                val momentY = floor(contentBottom.toDouble() + gap).toFloat()
                momentPanel.validate()
                momentPanel.x = floor(momentX)
                momentPanel.y = momentY
                contentBottom = momentY + momentPanel.height
                momentPanel.invalidate()
            }
        }

        // The retained panel is used in view mode 2 or in landscape, and is interactive only when
        // it is created in view mode 0.
        val retainedVisible = viewMode == 2 || !stage.isPortrait
        if (retainedVisible && retainedController == null) {
            val panel = RetainedPanel(app)
            panel.setMinWidth(20 * scale)
            panel.setMinHeight(32 * scale)
            panel.setInteractive(viewMode == 0)
            panel.onRedraw.add(redrawListener)
            hud.addChild(panel)
            retainedController = panel
        }
        val retained = retainedController
        if (retained != null) {
            retained.isVisible = retainedVisible
            if (retainedVisible) {
                val current = checkNotNull(retainedController)
                val textFormat = current.textFormat
                val fontStyle = checkNotNull(uiManager.fontStyle)
                // Its font follows the stage UI manager's current font on every layout pass, not
                // only when the panel is created.
                textFormat.setFontName(fontStyle.fontName)
                var retainedX = floor(margin)
                var retainedY = floor(contentBottom.toDouble() + gap).toFloat()
                if (!stage.isPortrait) {
                    // In landscape the panel goes to the right of the time indicator
                    val indicator = timeIndicatorController.requestView()
                    retainedX = indicator.x + indicator.width + margin
                    retainedY = indicator.y
                }
                retained.validate()
                retained.x = floor(retainedX)
                retained.y = retainedY
                current.setAnchorY(retainedY)
                // In portrait the retained panel sits under the content, so the left column
                // continues below it; in landscape it sits beside the indicator and the column is
                // unchanged.
                leftColumnY = if (stage.isPortrait) (retainedY + retained.height).toInt() else leftColumnY
                retained.invalidate()
            }
        }

        val leftX = floor(margin)
        var liveButton = liveButtonController.view
        if (liveButton == null) {
            liveButton = liveButtonController.createView()
            hud.addChild(liveButton)
        }
        liveButton.validate()
        // The live button slides between a visible x and a hidden x off the nearer edge: in LTR it
        // shows at the left margin and hides at −width; in RTL it shows at the right margin and
        // hides at width.
        liveButtonController.setVisibleX(if (rtl) (width - liveButton.width - margin).toInt() else leftX.toInt())
        liveButtonController.setHiddenX((if (rtl) width else -liveButton.width).toInt())
        liveButtonController.updatePosition()
        val liveButtonY = leftColumnY.toFloat()
        liveButton.y = liveButtonY.toInt().toFloat()
        // Its bottom plus one gap can become contentBottom, so items placed later stay clear of
        // it.
        val liveButtonBottom = (liveButton.height + liveButtonY + gap).toInt().toFloat()
        if (liveButtonBottom > contentBottom) {
            contentBottom = liveButtonBottom
        }

        val precipitationView = precipitationChanceController.view
        // The precipitation view takes the next slot in the right column (on the left in RTL) and
        // pushes the column down by its height plus a gap.
        if (precipitationView.isVisible) {
            if (precipitationView.parent == null) {
                hud.addChild(precipitationView)
            }
            precipitationView.validate()
            precipitationView.x = (if (rtl) leftX.toInt() else (width - precipitationView.width - margin).toInt()).toFloat()
            val viewY = rightColumnY.toFloat()
            precipitationView.y = viewY
            rightColumnY = (viewY + precipitationView.height + gap).toInt()
            val bottom = rightColumnY.toFloat()
            if (bottom > contentBottom) {
                contentBottom = bottom
            }
        }

        val restoreButton = restoreLandscapeViewButtonController.button
        if (restoreLandscapeViewButtonController.isEnabled()) {
            if (restoreButton.parent == null) {
                hud.addChild(restoreButton)
            }
            restoreButton.validate()
            // The restore button's visible and hidden x mirror the live button's, but on the
            // opposite side of the screen.
            restoreLandscapeViewButtonController.setVisibleX((if (!rtl) width - restoreButton.width - margin else leftX).toInt())
            restoreLandscapeViewButtonController.setHiddenX((if (rtl) -restoreButton.width else width).toInt())
            val viewY = rightColumnY.toFloat()
            restoreButton.y = viewY
            rightColumnY = (viewY + restoreButton.height + gap).toInt()
            val bottom = rightColumnY.toFloat()
            if (bottom > contentBottom) {
                contentBottom = bottom
            }
        }

        // The night bar spans the full width at the current right-column y, and its bottom plus
        // one gap can extend contentBottom.
        val nightView = nightBar.view
        if (nightView != null && nightView.isVisible) {
            nightView.x = 0f
            nightView.y = rightColumnY.toFloat()
            nightView.width = width
            val bottom = (rightColumnY + (nightView.height + gap).toInt()).toFloat()
            if (bottom > contentBottom) {
                contentBottom = bottom
            }
        }

        val switchView = refreshSwitchController.view
        var nextY: Float
        if (switchView != null) {
            if (switchView.parent == null) {
                hud.addChild(switchView)
            }
            // Rows below contentBottom start from nextY, which moves past the refresh switch when
            // one exists.
            refreshSwitchController.layout(contentBottom)
            nextY = refreshSwitchController.view.height + contentBottom
        } else {
            nextY = contentBottom
        }
        val rowsView = forecastRows.view
        if (rowsView != null && rowsView.isVisible) {
            rowsView.x = 0f
            rowsView.y = scale * 12 + nextY
            nextY += rowsView.height + gap
        }
        // The HUD's height is contentBottom, so the refresh switch, forecast rows and later items
        // are not counted in it.
        hud.setSize(width, contentBottom)

        // The sprite entry's height is reserved whenever these conditions hold, even in view modes
        // where the entry itself is hidden because viewMode is not 0.
        val spriteEntryVisible = stage.isPortrait && !GeneralOptions.isSpriteEntryDisabled() &&
            !AdvancedOptions.isSpriteEntrySuppressed() && !RsEnv.isTest && !RsEnv.isDemoMode
        val entry = spriteEntry
        if (entry.parent == null) {
            entry.setMinHeight(22 * scale)
            addChild(entry)
        }
        entry.isVisible = spriteEntryVisible && viewMode == 0
        val spriteEntryHeight: Float
        if (spriteEntryVisible) {
            entry.width = W
            entry.validate()
            entry.x = 0f
            // The entry is pinned to the bottom edge, and its height is removed from the space
            // left for the middle view, side bar and stage.
            entry.y = floor(H.toDouble() - entry.height).toFloat()
            spriteEntryHeight = entry.height + 0f
        } else {
            spriteEntryHeight = 0f
        }

        val timelineVisible = AdvancedOptions.isTimelineButtonVisible()
        val timelineButton = timelineItem
        if (timelineVisible && timelineButton.parent == null) {
            addChild(timelineButton)
        }
        timelineButton.isVisible = timelineVisible
        if (timelineVisible) {
            timelineButton.validate()
            // The timeline button sits at mid-screen, or one gap below the live button if that is
            // lower: with H 1920 it goes at 960 unless the live button is below 952.
            nextY = Math.max(liveButtonY + gap, H / 2.0f)
            timelineButton.y = nextY
        }

        val middleView = middleController.view
        if (middleView != null) {
            if (middleView.isVisible) {
                if (middleView.parent == null) {
                    addChild(middleView)
                }
                if (middleView.isVisible) {
                    middleView.validate()
                    // horizontally centered, a quarter of the way down the free space
                    val left = (halfWidth - middleView.width / two).toInt().toFloat()
                    // The middle view is centred, a quarter of the way down the free band between
                    // nextY and the sprite entry: for H 1920, entry 44, nextY 960 and view height
                    // 200, y = 716 / 4 + 960 = 1139, never less than nextY + gap.
                    val quarterY = (H - spriteEntryHeight - nextY - middleView.height) * 1 / 4.0f + nextY
                    val minY = nextY + gap
                    val viewY = if (quarterY <= minY) minY else quarterY
                    middleView.x = left
                    middleView.y = viewY.toInt().toFloat()
                }
            } else {
                // A hidden middle view is detached from its parent rather than only hidden.
                middleView.parent?.removeChild(middleView)
            }
        }

        val viewY = 0f
        val bottomY = viewY + H - spriteEntryHeight

        // Small screens in landscape never show the side bar; it is initialised once, when first
        // added, and is kept bottom-aligned above the sprite entry.
        val showSideBar = !(Device.isSmallScreen && !stage.isPortrait) && GeneralOptions.isSideBarEnabled()
        val bar = sideBar
        if (showSideBar && bar.parent == null) {
            addChild(bar)
            sideBar.init()
        }
        bar.isVisible = showSideBar
        if (showSideBar) {
            bar.validate()
            bar.y = bottomY - bar.height
        }

        val stageView = yostage
        val stageModel = stageView.model
        // In portrait the stage content gets a 200 × scale top margin, and 273 × scale is reserved
        // for the stage HUD.
        val stageTopMargin = if (stage.isPortrait) 200 * scale else 0f
        stageModel.setTopMargin(stageTopMargin)
        stageHud.setReservedHeight((273 * scale).toInt())
        // Outside view mode 0 the viewport starts below a height equal to the sprite entry's, and
        // it is always shortened by that height; viewY is 0, so its terms add nothing.
        stageView.setViewport(
            0f + viewY,
            (if (viewMode != 0) spriteEntryHeight + 0f else 0f) + viewY,
            width - 0,
            (H - 0f - spriteEntryHeight).toInt() - viewY * two
        )
        stageView.invalidate()
        boundsController?.setBounds(0f, 0f, W, H)
    }

    /**
     * Builds the screen's display tree when it reaches the stage: stageHud is added before hud,
     * and landscapeView is the HUD's first child, so the inspector folder later goes in front of
     * it.
     */
    override fun propagateOnStage() {
        addChild(stageHud)
        setBatteryAlarmVideo(BatteryAlarmVideo(this))
        hud.name = "hud"
        addChild(hud)
        setCloudsHost(CloudsHost(app))
        setInfoFlowController(InfoFlowController(app))
        setStarsController(StarsController(app))
        setTimeLapseController(TimeLapseController(this))
        setNowWeatherController(NowWeatherController(this))
        setForecastItem(ForecastItem(this))
        setWeatherAlertsController(WeatherAlertsController(this))
        setTimeBarController(TimeBarController(this))
        setAlarmPromptController(AlarmPromptController(this))
        setWeatherBarController(WeatherBarController(this))
        setTimelineItem(TimelineItem(this))
        addChild(DisplayObjectContainer())

        hud.addChild(landscapeView)
        hud.addChild(headerController.requestView())
        hud.addChild(forecastPanelController.requestView())
        hud.addChild(timeBarController.requestView())
        hud.addChild(timeIndicatorController.requestView())

        // Swipe mode 1 is used when the UI is not live, and 0 when it is.
        val swipe = !UiOptions.isLive()
        hud.swipeController.setMode(if (swipe) 1 else 0)
        // The options subscription is posted to the main thread and skipped if the screen was
        // disposed before the post ran, so dispose never misses a listener to remove.
        RsSystem.getInstance().mainThreadController.post {
            if (isDisposed) return@post

            applyHudSettings()
            Options.getRead().onChange.add(optionsListener)
        }
    }
}
