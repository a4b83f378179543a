/*
 * Shows a weather status line for one MomentModel: an "Updating weather..." note, a load error, a
 * missing-weather or expired notice, or the last update time, plus reload, change and details
 * buttons. Moment changes, new weather load tasks, task finishes, timer ticks and touches all lead
 * to refreshContent, which recomputes texts, button visibility and the panel's target alpha from
 * the model and a few flags. Listeners are attached in onStageAdded and detached in
 * onStageRemoved. Hooking and unhooking the load task runs on the App threadController, while
 * state changes are queued through threadGuard. onInitialize must build the buttons before
 * refreshContent runs, since it reads the lateinit fields.
 */
package app.weather.skyicon

import android.text.TextUtils
import app.session.ThreadSession
import engine.core.App
import engine.core.Log2
import app.render.gl.AppMotionEvent
import app.render.gl.TextureDisplayObject
import rs.lib.mp.event.DataEvent
import rs.lib.mp.event.Signal
import rs.lib.gl.view.ButtonView
import rs.lib.gl.view.HandlerRegistry
import rs.lib.gl.view.LayoutContainer
import rs.lib.gl.view.Selectable
import rs.lib.gl.view.StateWrapper
import rs.lib.gl.view.layout.HorizontalLayout
import rs.lib.gl.view.layout.LayoutAlgorithm
import rs.lib.mp.Debug
import rs.lib.mp.ErrorReporter as Errors
import rs.lib.mp.RsError
import rs.lib.mp.ThreadCallback
import rs.lib.mp.download.InternetAccess
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.locale.LocaleManager
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.task.TaskLink
import rs.lib.mp.time.Timer
import rs.lib.util.ObjectUtil
import yo.lib.model.location.StationInfo
import yo.lib.model.location.moment.MomentModel
import yo.lib.model.location.moment.MomentModelDelta
import yo.lib.model.weather.WeatherLoadTask
import yo.lib.model.weather.WeatherUtil
import yo.lib.model.weather.model.MomentWeather

/**
 * Wraps a LayoutContainer whose layout, from createLayout, has a gap of 5; the init block creates
 * every listener and starts the panel invisible with alpha 0.
 */
class WeatherStatePanel(
    private val momentModel: MomentModel,
) : StateWrapper(LayoutContainer(createLayout())) {
    /**
     * Guard for setHighlighted so repeated calls with the same value do nothing.
     */
    private var highlighted = false
    private lateinit var labelButton: ButtonView
    private lateinit var reloadButton: ButtonView
    private lateinit var detailsButton: ButtonView
    private lateinit var changeButton: ButtonView
    private lateinit var horizontalContainer: LayoutContainer
    /**
     * Set when a load finishes to whether any of its leaf loads was manual; it picks the timer
     * delay, 3000 ms instead of 1000 ms.
     */
    private var updating2 = false
    private lateinit var pencilIcon: TextureDisplayObject
    private lateinit var smallPencilIcon: TextureDisplayObject
    /**
     * True from the queued launch callback until the queued finish callback; while true the label
     * reads "Updating weather..." and reload stays hidden.
     */
    private var loadingWeather = false
    /**
     * Recomputed after every finished load as InternetAccess.isLocked(); while true the expired
     * branch of refreshContent is skipped.
     */
    private var expiredDismissed = false
    /**
     * Error found by the last refreshContent, from the weather or, failing that, its original
     * weather; onTouchEnd uses it to choose errorClickSignal.
     */
    var currentError: RsError? = null
        private set
    /**
     * The load task whose finish and progress signals this panel listens to; at most one is
     * tracked, and it is null between loads.
     */
    private var currentWeatherTask: CompositeTask? = null

    /**
     * Dispatched on touch end when the change button is visible; this takes precedence over
     * errorClickSignal.
     */
    @JvmField
    var changeClickSignal: Signal<*> = Signal<Any?>()

    /**
     * Dispatched when the panel is tapped while an error is shown
     */
    @JvmField
    var errorClickSignal: Signal<*> = Signal<Any?>()

    /**
     * When false, refreshContent hides reload and skips both the error branch and the expired
     * branch.
     */
    @JvmField
    var weatherEnabled = true
    /**
     * Started after each finished load; while it runs refreshContent shows the error or update
     * time, and once it is no longer running the final branch lets the label fade out.
     */
    private var updateTimer = Timer(1000L, 1)
    private val reloadListener: EventListener<*>
    private val momentChangeListener: EventListener<Event>
    private val weatherTaskLaunchListener: EventListener<Event>
    private val weatherTaskFinishListener: EventListener<Event>
    private val weatherTaskProgressListener: EventListener<Event>
    private val timerListener: EventListener<Event>
    private val touchListener: EventListener<Event>
    /**
     * Pressed only counts while the panel is displayed, so a press held as the panel leaves the
     * display is shown as unpressed.
     */
    private fun applyPressedState() {
        val pressed = pressed2Flag && isDisplayed
        var target = stateTarget
        if (target is Selectable) {
            target.setSelected(pressed)
        }
        refreshContent()
    }

    /**
     * Called for touch moves, so the pressed look follows isDisplayed while a finger is down.
     */
    private fun requestPressedRefresh() {
        applyPressedState()
    }

    /**
     * Builds the children once: label and reload buttons sit in the horizontal row, while change
     * and details are added straight to the wrapped container. Throws NullPointerException when
     * there is no stage or controller.
     */
    override fun onInitialize() {
        val controller = (stageRef ?: throw NullPointerException("stage is null")).controller
            ?: throw NullPointerException("stage is null")

        val controllerEvents = controller.events as HandlerRegistry
        pencilIcon = ThreadSession.current().stage.createImage("pencil")
        pencilIcon.setScaleX(1f)
        pencilIcon.setScaleY(1f)
        smallPencilIcon = ThreadSession.current().stage.createImage("pencil")
        smallPencilIcon.setScaleX(0.8f)
        smallPencilIcon.setScaleY(0.8f)
        val layout = HorizontalLayout()
        horizontalContainer = LayoutContainer(layout)
        horizontalContainer.setVisibleOnly(true)
        wrapped.addChild(horizontalContainer)
        val labelButton = ButtonView()
        labelButton.eventConsumed = true
        labelButton.name = "yo-transparent-button"
        labelButton.alphaName = "alpha"
        labelButton.colorName = "color"
        labelButton.init()
        // Left empty here; refreshContent fills it.
        val label = labelButton.orCreateLabel
        label.text = ""
        labelButton.setFocusable(false)
        this.labelButton = labelButton
        horizontalContainer.addChild(labelButton)
        labelButton.refresh()
        val b = ButtonView()
        b.eventConsumed = true
        b.alphaName = "alpha"
        b.colorName = "color"
        reloadButton = b
        b.name = "yo-transparent-button"
        b.pressedSignal.add(reloadListener)
        // Sizes scale with the controller, e.g. scale 2 gives an 88 by 88 reload button.
        val scale = controller.scale
        b.setIcon(ThreadSession.current().stage.createImage("reload"))
        b.pivotX = 0f * scale
        b.pivotY = 0f * scale
        b.width = 44f * scale
        b.height = b.width
        horizontalContainer.addChild(b)
        val changeButton = ButtonView()
        changeButton.eventConsumed = true
        changeButton.name = "yo-transparent-button"
        changeButton.alphaName = "alpha"
        changeButton.colorName = "color"
        changeButton.init()
        changeButton.paddingTop = 0f
        changeButton.setMinY(0f)
        val label2 = changeButton.orCreateLabel
        label2.text = LocaleManager.translate("Change")
        changeButton.setIcon(pencilIcon)
        changeButton.alignment = ButtonView.ALIGN_LEFT
        changeButton.setFocusable(false)
        this.changeButton = changeButton
        changeButton.refresh()
        wrapped.addChild(changeButton)
        // Stays hidden until refreshContent finds an out-of-order station together with an error
        // or expired weather.
        changeButton.isVisible = false
        val detailsButton = ButtonView()
        detailsButton.name = "yo-transparent-button"
        detailsButton.eventConsumed = true
        detailsButton.alphaName = "alpha"
        detailsButton.colorName = "color"
        detailsButton.init()
        detailsButton.paddingTop = 0f
        detailsButton.setMinY(0f)
        val label3 = detailsButton.orCreateLabel
        label3.style = controllerEvents.showTransition
        val label4 = detailsButton.orCreateLabel
        // With scale 2 the details text wraps at 600.
        label4.maxWidth = 300f * scale
        detailsButton.setFocusable(false)
        detailsButton.alignment = ButtonView.ALIGN_CENTER
        this.detailsButton = detailsButton
        // Hidden until refreshContent has text for it.
        detailsButton.isVisible = false
        detailsButton.refresh()
        wrapped.addChild(detailsButton)
    }

    override fun onStageAdded() {
        super.onStageAdded()
        // Drops callbacks queued during an earlier attachment so they cannot run against the new
        // one.
        threadGuard.clear()
        val controller = (stageRef ?: throw NullPointerException("stage is null")).controller
            ?: throw NullPointerException("stage is null")

        val scale = controller.scale
        val layout = horizontalContainer.getLayout() as HorizontalLayout
        // Row gap grows with scale, e.g. 20 at scale 2.
        layout.setGap(scale * 10)
        updateTimer.timerSignal.add(timerListener)
        childSignal.add(touchListener)
        momentModel.onChange.add(momentChangeListener)
        momentModel.location.weather.onNewTask.add(weatherTaskLaunchListener)
        // Picks up a load that may already be running before this panel was attached, then queues
        // a refresh back through threadGuard; the disposed check skips this if the panel was
        // disposed in the meantime.
        App.geti().threadController.post {
            if (isDisposed2) return@post
            currentWeatherTask = this@WeatherStatePanel.momentModel.location.weather.loadTask
            currentWeatherTask?.let { task ->
                task.onFinishSignal.add(this@WeatherStatePanel.weatherTaskFinishListener)
                task.onProgressSignal.add(weatherTaskProgressListener)
            }
            threadGuard.post(object : ThreadCallback {
                override fun run() {
                    refreshContent()
                }
            })
        }
        // Shows the current model state at once, without waiting for the posted task check.
        refreshContent()
    }

    override fun onStageRemoved() {
        // Unhooking runs on the same threadController the hooking ran on, so it is ordered after
        // any hook still pending.
        App.geti().threadController.post {
            currentWeatherTask?.let { task ->
                task.onFinishSignal.remove(this@WeatherStatePanel.weatherTaskFinishListener)
                task.onProgressSignal.remove(weatherTaskProgressListener)
                currentWeatherTask = null
            }
        }
        momentModel.onChange.remove(momentChangeListener)
        momentModel.location.weather.onNewTask.remove(weatherTaskLaunchListener)
        updateTimer.timerSignal.remove(timerListener)
        childSignal.remove(touchListener)
        super.onStageRemoved()
    }

    fun updateFocus() {
        // Clears any press left over when focus changes.
        setPressed2(false)
    }

    /**
     * Branches are tried in a fixed order: loading, then error, then no weather, then expired,
     * then the update time; the first match sets the label text.
     */
    fun refreshContent() {
        // Runs any pending guarded callbacks first, so a queued refresh doesn't run after this one
        // with older state and no load's launch or finish is lost.
        threadGuard.flush()
        val weather: MomentWeather = momentModel.weather
        val info = momentModel.location.info
        // Station details only apply to "current" weather; the location's own station info wins
        // over the server's.
        val stationInfo: StationInfo? = (if (ObjectUtil.equals(weather.getSource(), "current")) info?.stationInfo
            ?: info?.serverInfo?.stationInfo else null)
        // A personal station counts as out of order when online and the weather itself has no
        // error.
        val outOfOrder = stationInfo != null && stationInfo.isPws && App.geti().isOnline && weather.getError() == null
        var error = weather.getError()
        // Falls back to the error of the original weather when the shown weather has none.
        error = error ?: weather.originalWeather.error
        val reloadButton = reloadButton
        // Reload appears only for a real error while online, enabled and not loading, and never
        // for the "internetAccessLocked" error.
        val visible = !(loadingWeather == true) && error != null && App.geti().isOnline && weatherEnabled && !ObjectUtil.equals(
                error.id, "internetAccessLocked")

        reloadButton.isVisible = visible
        // Reload sits in the horizontal row, so the row must relayout after its visibility
        // changes.
        horizontalContainer.markChildrenChanged()
        currentError = error
        var errorMessage: String? = "Update error"
        if (error != null) {
            errorMessage = LocaleManager.translate(error.message ?: "Update error")
        }
        val moment = momentModel.moment
        val isDay = moment.isToday
        val labelButton = labelButton
        var forceShowLabel = false
        var hasError = false
        var expired = false
        if (loadingWeather) {
            val label = labelButton.label
            label.text = LocaleManager.translate("Updating weather") + "..."
            labelButton.setIcon(null)
            forceShowLabel = true
        } else if (error != null && weatherEnabled && !ObjectUtil.equals(error.id, "internetAccessLocked") && updateTimer.isRunning()) {
            val label = labelButton.label
            label.text = LocaleManager.translate(errorMessage ?: "Update error")
            forceShowLabel = true
            hasError = true
        } else if (!weather.have) {
            errorMessage = LocaleManager.translate("No weather")
            // Being offline replaces "No weather" with "No connection".
            if (!App.geti().isOnline) {
                errorMessage = LocaleManager.translate("No connection")
            }
            val label = labelButton.label
            label.text = errorMessage
            forceShowLabel = true
        } else if ((weather.isExpired() || weather.isSubstituted && weather.originalWeather.expired) && weatherEnabled && !expiredDismissed) {
            val label = labelButton.label
            errorMessage = LocaleManager.translate("Weather expired")
            if (weather.isSubstituted) {
                errorMessage = LocaleManager.translate("Forecast displayed")
            }
            if (outOfOrder) {
                errorMessage = LocaleManager.translate("Station is out of order")
            }
            label.text = errorMessage
            expired = true
            forceShowLabel = true
        } else {
            // With the timer stopped the label is faded out, except in debug builds while pressed.
            if (!updateTimer.isRunning()) {
                forceShowLabel = if (Debug.enabled) pressed2Flag else false
            } else {
                val label = labelButton.label
                label.text = WeatherUtil.formatUpdateTime(weather, isDay, moment.timeZone)
                forceShowLabel = true
            }
        }
        labelButton.isVisible = true
        // E.g. an out-of-order station with an expired reading shows the change button; the same
        // station with fresh weather does not.
        val enableChangeLink = outOfOrder && (hasError || expired)
        changeButton.isVisible = enableChangeLink
        // Nothing to show on an invisible panel means no details or alpha work is needed.
        if (!forceShowLabel && !isVisible) {
            return
        }
        // Details show unless a load is running with no error; being offline also forces them on.
        var showButton = !(loadingWeather == true) || error != null
        showButton = showButton || !App.geti().isOnline
        // Layout is only requested when the details visibility actually flips.
        val forceUpdate = showButton != detailsButton.isVisible
        if (forceUpdate) {
            detailsButton.isVisible = showButton
            wrapped.requestUpdate()
            requestUpdate()
        }
        if (showButton) {
            var detailsButtonText: String? = ""
            // Example: cleanId "ABC", name "Field", not a personal station, gives the translated
            // "Airport" followed by " ABC - Field".
            if (ObjectUtil.equals(weather.getSource(), "current") && stationInfo != null && stationInfo.name != null) {
                detailsButtonText = stationInfo.name
                if (detailsButtonText != null) {
                    val cleanId = stationInfo.cleanId
                    if (cleanId != null) {
                        detailsButtonText = cleanId + " - " + detailsButtonText
                    }
                    var pws = stationInfo.isPws
                    if (!pws) {
                        detailsButtonText = LocaleManager.translate("Airport") + " " + detailsButtonText
                    }
                }
            }
            // For expired readings the update time goes on a second line under the station text.
            if (stationInfo != null && expired) {
                detailsButtonText += "\n" + WeatherUtil.formatUpdateTime(weather, isDay, moment.timeZone)
            }
            // Offline with weather on hand, the station text is replaced by "No connection".
            if (!App.geti().isOnline && weather.have) {
                detailsButtonText = LocaleManager.translate("No connection")
            }
            val label = detailsButton.orCreateLabel
            label.text = detailsButtonText
            val detailsButton = detailsButton
            // An empty text hides the details button even when showButton is true.
            detailsButton.isVisible = !TextUtils.isEmpty(detailsButtonText)
            detailsButton.requestUpdate()
            requestUpdate()
        }
        // Starting from alpha 0 makes a panel that was hidden come back from transparent towards
        // its target.
        if (forceShowLabel && !isVisible) {
            alpha = 0f
        }
        setTargetAlpha(if (forceShowLabel) 1f else 0f)
        requestUpdate()
        labelButton.requestUpdate()
        horizontalContainer.requestUpdate()
        refresh()
    }

    /**
     * Called for each new load task. A still-tracked older task is reported and then replaced.
     * Tasks already finished are ignored, and the loading flag is set only through a queued
     * callback, after the earlier queued work is cleared.
     */
    private fun onWeatherTaskLaunch(e: Event?) {
        Log2.e("WeatherStatePanel.onWeatherTaskLaunch()")
        threadGuard.clear()
        if (currentWeatherTask != null) {
            Errors.report(IllegalStateException("myCurrentWeatherTask is not null"))
        }
        // Casts assume a TaskEvent carrying a CompositeTask; any other event fails with
        // ClassCastException.
        val compositeTask = (e as TaskEvent).task as CompositeTask
        if (compositeTask.isFinished) {
            return
        }
        currentWeatherTask = compositeTask
        compositeTask.onProgressSignal.add(weatherTaskProgressListener)
        compositeTask.onFinishSignal.add(weatherTaskFinishListener)
        threadGuard.post(object : ThreadCallback {
            override fun run() {
                loadingWeather = true
                refreshContent()
            }
        })
    }

    /**
     * Walks the task tree recursively: TaskLinks are replaced by their targets, nested composites
     * are searched, and every other child must be a WeatherLoadTask. For example, children [link
     * to a non-manual load, composite holding a manual load] return true. The loop does not stop
     * at the first match.
     */
    private fun hasManualChildTask(task: CompositeTask): Boolean {
        var manualTaskFound = false
        val collection = task.children
        val n = collection.size
        for (i in 0 until n) {
            var child = collection[i]
            if (child is TaskLink) {
                child = child.target ?: throw NullPointerException("task.target is null")
            }
            if (child is CompositeTask) {
                if (!hasManualChildTask(child)) continue
            } else {
                val weatherTask = child as WeatherLoadTask
                if (!weatherTask.request.manual) continue
            }
            manualTaskFound = true
        }
        return manualTaskFound
    }

    /**
     * Throws when no task is tracked. It unhooks the task and clears the field before queuing the
     * state update, and computes the manual flag while the task is still at hand.
     */
    private fun onWeatherTaskFinish(e: Event?) {
        Log2.e("WeatherStatePanel, onWeatherTaskFinish()")
        val task = currentWeatherTask ?: throw NullPointerException("myCurrentWeatherTask is null")
        val runningTask = currentWeatherTask
        if (runningTask != null) {
            runningTask.onFinishSignal.remove(weatherTaskFinishListener)
            runningTask.onProgressSignal.remove(weatherTaskProgressListener)
        }
        currentWeatherTask = null
        val manual = hasManualChildTask(task)
        threadGuard.post(object : ThreadCallback {
            override fun run() {
                updating2 = manual
                loadingWeather = false
                // A manual load keeps the result up for 3000 ms per tick instead of 1000 ms.
                updateTimer.setDelay(if (updating2) 3000L else 1000L)
                updateTimer.start()
                updateTimer.reset()
                refreshContent()
            }
        })
        // Set at once, not in the queued callback, so the next refreshContent already sees it.
        expiredDismissed = InternetAccess.isLocked()
    }

    private fun onTouchEnd(e: AppMotionEvent) {
        Log2.e("WeatherStatePanel.onTouchEnd()")
        // Only a press that began here, on a displayed panel, with the event not consumed by a
        // child button, triggers a signal.
        if (pressed2Flag && isDisplayed && !e.consumed) {
            if (changeButton.isVisible) {
                (changeClickSignal as Signal<Any?>).dispatch(null)
            } else if (currentError != null) {
                (errorClickSignal as Signal<Any?>).dispatch(null)
            }
        }
        // The press is always cleared, whether or not a signal fired.
        setPressed2(false)
    }

    /**
     * Toggles focusability and, once initialized, puts the small pencil on the details button;
     * before initialization only the flag and focusability change.
     */
    fun setHighlighted(value: Boolean) {
        if (highlighted == value) return
        highlighted = value
        setFocusable(value)
        if (isInitialized()) {
            var icon: TextureDisplayObject? = null
            if (value) {
                icon = smallPencilIcon
            }
            detailsButton.setIcon(icon)
        }
    }

    private fun onTouchBegan(e: AppMotionEvent) {
        Log2.e("WeatherStatePanel.onTouchBegan(), e.consumed=" + e.consumed)
        // Touches already consumed by a child button do not press the panel.
        if (!e.consumed) {
            setPressed2(true)
        }
    }

    override fun setPressed2(value: Boolean) {
        // Same-value calls return early, so repeated moves or ends do no extra refresh.
        if (pressed2Flag == value) {
            return
        }
        pressed2Flag = value
        applyPressedState()
    }

    override fun onDispose() {
        // Stops the timer so its listener cannot call refreshContent on a disposed panel.
        updateTimer.stop()
        super.onDispose()
    }

    init {
        name = "weatherStatePanel"
        isVisible = false
        alpha = 0f
        reloadListener = object : EventListener<Event> {
            override fun onEvent(e: Event?) {
                // The load request is sent to the threadController rather than made on the calling
                // thread.
                App.geti().threadController.send { momentModel.location.weather.loadWeather(true) }
            }
        }
        momentChangeListener = object : EventListener<Event> {
            override fun onEvent(e: Event?) {
                val momentModelDelta = (e as DataEvent).data as MomentModelDelta
                // Only full or weather changes of the moment affect this panel.
                if (momentModelDelta.all || momentModelDelta.weather) {
                    refreshContent()
                }
            }
        }
        weatherTaskLaunchListener = object : EventListener<Event> {
            override fun onEvent(e: Event?) {
                onWeatherTaskLaunch(e)
            }
        }
        weatherTaskFinishListener = object : EventListener<Event> {
            override fun onEvent(e: Event?) {
                onWeatherTaskFinish(e)
            }
        }
        weatherTaskProgressListener = object : EventListener<Event> {
            override fun onEvent(e: Event?) {
                // progress updates are ignored
            }
        }
        timerListener = object : EventListener<Event> {
            override fun onEvent(e: Event?) {
                refreshContent()
            }
        }
        touchListener = object : EventListener<Event> {
            override fun onEvent(e: Event?) {
                val motionEvent = e as AppMotionEvent
                // Every touch reaching the panel is marked handled before being sorted into began,
                // move or end.
                motionEvent.handled = true
                if (motionEvent.isDown) {
                    onTouchBegan(motionEvent)
                } else if (motionEvent.isMove) {
                    requestPressedRefresh()
                } else if (motionEvent.isUp) {
                    onTouchEnd(motionEvent)
                }
            }
        }
    }

    companion object {
        /**
         * Lives in the companion because it is called in the superclass constructor argument,
         * before the instance exists.
         */
        private fun createLayout(): LayoutAlgorithm {
            val layout = LayoutAlgorithm()
            layout.setGap(5f)
            return layout
        }
    }
}
