/*
 * A header row that shows a location arrow, the name of the selected location and, on most hosts,
 * a search icon, laid out left to right inside a wrapped container. Location changes, validation,
 * enabling and the end of a highlight all call scheduleLocationUpdate. That method posts to the UI
 * thread, which reads the location manager and then posts the label and icon changes to the item's
 * own thread, ending with onRedraw. Listeners are attached in onStageAdded and removed in
 * onStageRemoved. Colors come from display-controller values named by colorName and
 * alphaColorName, and are replaced by opaque white while focused.
 */
package app.forecast.ui

import android.view.KeyEvent
import app.session.ThreadSession
import app.main.App
import engine.core.Log2 as RsLog
import engine.core.App as RsSystemContext
import rs.lib.animator.Tween
import rs.lib.gl.view.Highlighter
import rs.lib.gl.view.LayoutContainer
import rs.lib.gl.view.StateWrapper
import rs.lib.gl.view.layout.HorizontalLayout
import engine.core.Log2 as LibLog
import rs.lib.mp.ThreadCallback
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.locale.LocaleManager
import app.render.gl.AppKeyEvent
import app.render.gl.AppMotionEvent
import app.render.gl.TextureDisplayObject
import n.a.text.glyph.TextField
import rs.lib.mp.event.Signal
import rs.lib.util.ObjectUtil
import yo.host.Host
import yo.lib.model.location.LocationInfoCollection
import yo.lib.model.repository.Options

/**
 * createContainer runs before the instance exists and passes its container to the superclass, so
 * init can cast wrapped to a LayoutContainer with a HorizontalLayout.
 */
class LocationHeaderItem(myApp: App) : StateWrapper(createContainer()) {
    /**
     * Registered on the display controller's changedSignal only while the item is on a stage.
     */
    private val updateListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            updateColors()
        }
    }

    private val touchListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            // Every event on childSignal must be an AppMotionEvent; any other type would fail this
            // cast.
            val me = e as AppMotionEvent

            if (!isVisibleSelf()) return

            if (me.isDown) {
                showHighlight()
            } else if (me.isMove) {
                syncHighlight()
            } else if (me.isUp) {
                hideHighlight()
            }
        }
    }

    /**
     * Added and removed through UI-thread posts, matching where the location manager is read.
     */
    private val locationChangeListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            updateLocationInfo()
        }
    }

    /**
     * Dispatched with a null payload by clearHighlight every time it runs, whether or not a
     * highlight was active.
     */
    @JvmField
    var highlightSignal = Signal<Event>()
    /** Dispatched when the label is drawn anew (its size may change). */
    val onRedraw = Signal<Event>()
    /**
     * Created on the first setYPosition call and reused by every later call.
     */
    private var yAnimation: Tween? = null

    private val geoArrowItem: TextureDisplayObject
    val locationLabel: TextField
    /**
     * Stays null when hostType is 2, so every use of it is null-safe.
     */
    private var searchItem: TextureDisplayObject? = null

    /**
     * Both names are display-controller keys that updateColors dereferences with !!, so they must
     * be set before it runs while unfocused.
     */
    private var colorName: String? = null
    private var alphaColorName: String? = null
    /**
     * True from updateFocus until exitHighlight.
     */
    private var highlighted = false

    init {
        setEnabled(true)
        setInteractive(true)

        val atlas = ThreadSession.current().stage
        val dc = myApp.view.stage.displayController
        // Sizes scale with density: at dpiScale 2 the gap is 16, each side padding is 32 and the
        // label's maximum width is 650.
        val scale = dc.dpiScale

        val layout = (wrapped as LayoutContainer).layout as HorizontalLayout

        layout.setGap(8f * scale)
        val p = 16f * scale
        layout.setPaddingLeft(p)
        layout.setPaddingRight(p)

        geoArrowItem = TextureDisplayObject(atlas.getTexture("geo-location-arrow"))
        wrapped.addChild(geoArrowItem)

        locationLabel = TextField(dc.fontManager!!.defaultStyle)

        // Placeholder until the first posted update replaces it.
        locationLabel.setText("?")

        locationLabel.setMaxWidth(325f * scale)
        updateFocusSafe()

        wrapped.addChild(locationLabel)

        // Host type 2 gets no search icon
        if (myApp.hostType != 2) {
            searchItem = TextureDisplayObject(atlas.getTexture("search"))
            searchItem?.let { wrapped.addChild(it) }
        }
    }

    /**
     * Looks up the name by city id first, then by resolved id, logging each miss. If both lookups
     * fail, the label shows "?".
     */
    private fun updateLocationInfo() {
        val loc = Host.geti().model.locationManager
        val id = loc.selectedId
        val resolvedId = loc.resolveId(id)
        val cityId = loc.resolveCityId(id)
        var info = LocationInfoCollection.geti().get(cityId)
        if (info == null) {
            LibLog.error(RuntimeException("info missing for cityId=" + cityId + ", options...\n" +
                    Options.getRead().toString()))
            info = LocationInfoCollection.geti().get(resolvedId)
        }
        val text: String
        if (info != null) {
            text = info.name
        } else {
            LibLog.error(RuntimeException("info missing for cityId=$cityId, options...\n" + Options.getRead().toString()))
            text = "?"
        }
        // These values are read now, so the posted callback uses this snapshot even if the manager
        // changes before it runs.
        val fixedHomeId = loc.fixedHomeId
        // The arrow shows only when geolocation is enabled and the selected id is exactly "#home".
        val highlight = loc.isGeoLocationEnabled && "#home" == id
        threadController.post(object : ThreadCallback {
            override fun run() {
                // The callback may run after the item is disposed, so it does nothing in that
                // case.
                if (isDisposed) return
                // With no fixed home and the item visible, the label shows the search prompt
                // instead of the location name.
                val label = if (fixedHomeId == null && isVisibleSelf()) {
                    LocaleManager.translate("Tap to search for a location")
                } else {
                    text
                }
                locationLabel.setText(label)
                geoArrowItem.setVisible(highlight)
                searchItem?.setVisible(isVisibleSelf())
                updateColors()
                wrapped.invalidate2()
                updateFocusSafe()
                revalidate()
                // Dispatched last, so listeners see the new text and layout.
                onRedraw.dispatch(null)
            }
        })
    }

    private fun showHighlight() {
        setSelected(true)
    }

    private fun hideHighlight() {
        setSelected(false)
        if (!isSelectedSafe) return
        clearHighlight()
    }

    private fun syncHighlight() {
        setSelected(isSelectedSafe)
    }

    /**
     * Every location refresh goes through this method, so the location manager is only read on the
     * UI thread.
     */
    private fun scheduleLocationUpdate() {
        RsSystemContext.geti().uiThread.post { ->
            run {
                if (isDisposed) {
                    return@post
                }
                updateLocationInfo()
            }
        }
    }

    /**
     * Leaves the highlight state only if it was entered, then always notifies highlightSignal.
     */
    private fun clearHighlight() {
        if (highlighted) {
            exitHighlight()
        }

        highlightSignal.dispatch(null)
    }

    /**
     * A second call without a matching updateFocus is logged and ignored. The up-state child must
     * be a Highlighter for the cast to succeed.
     */
    private fun exitHighlight() {
        if (!highlighted) {
            RsLog.error("Not in highlight state")
            return
        }

        highlighted = false
        val skin = upChild as Highlighter
        skin.stopHighlighting()
        scheduleLocationUpdate()
    }

    /**
     * Validation requires a stage and otherwise throws. Each validation triggers a fresh location
     * refresh.
     */
    override fun onValidate() {
        if (stage == null) throw IllegalStateException("stage is null")

        scheduleLocationUpdate()
    }

    override fun isVisibleSelf(): Boolean {
        return super.isVisibleSelf()
    }

    override fun onStageAdded() {
        super.onStageAdded()
        stage!!.displayController.changedSignal.add(updateListener)
        childSignal.add(touchListener)

        RsSystemContext.geti().uiThread.post({ Host.geti().model.locationManager.onChange.add(locationChangeListener) })
    }

    override fun onStageRemoved() {
        super.onStageRemoved()
        stage!!.displayController.changedSignal.remove(updateListener)
        childSignal.remove(touchListener)
        RsSystemContext.geti().uiThread.post({ Host.geti().model.locationManager.onChange.remove(locationChangeListener) })
    }

    override fun getTouchable(): Boolean {
        return super.getTouchable()
    }

    /**
     * NaN never equals any value, so the first setYPosition call always gets past the equality
     * check.
     */
    private var yPosition = Float.NaN
    /**
     * The first call moves the item straight to v and only builds a 250 ms tween on "y". Later
     * calls retarget that tween to the new value and start it, so the item animates from 100 to
     * 200 rather than jumping.
     */
    fun setYPosition(v: Float) {
        if (yPosition == v) return
        yPosition = v
        val anim = yAnimation
        if (anim == null) {
            setY(v)
            val tween = Tween.ofFloat(this, "y")
            tween.setDuration(250)
            yAnimation = tween
            return
        }
        anim.setFloatValues(v)
        if (yAnimation!!.isFinished) yAnimation!!.cancel()
        yAnimation!!.start()
    }

    /**
     * Starts the skin's highlight and marks the state that exitHighlight later clears.
     */
    fun updateFocus() {
        highlighted = true
        val skin = upChild as Highlighter
        skin.startHighlighting()
        scheduleLocationUpdate()
    }

    /**
     * Any key press ends the highlight, and the event is always consumed.
     */
    protected override fun onKeyDown(e: AppKeyEvent) {
        clearHighlight()
        e.consumed = true
    }

    protected override fun onKeyUp(e: AppKeyEvent) {
        if (e.keyEvent.action == KeyEvent.ACTION_DOWN && e.keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (e.keyEvent.repeatCount == 0) {
                stage!!.displayController.signals!!.dispatchEnd()
                e.consumed = true
            }
        }
    }

    /**
     * Equal values are ignored. A new value takes effect only at the next updateColors call.
     */
    fun setAlphaColorName(v: String?) {
        if (ObjectUtil.equals(alphaColorName, v)) return
        alphaColorName = v
    }

    fun setColorName(v: String?) {
        if (ObjectUtil.equals(colorName, v)) return
        colorName = v
    }

    /**
     * init calls this before any stage exists, so the stage check skips the refresh at that point.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (stage == null) return
        scheduleLocationUpdate()
    }

    override fun onStageChanged(isTop: Boolean) {
        super.onStageChanged(isTop)
        updateColors()
    }

    /**
     * The chosen color and alpha are applied to the label, the arrow and the search icon when it
     * exists. A stage is required.
     */
    private fun updateColors() {
        val dc = stage!!.displayController
        // When focused, everything is drawn plain white at full opacity
        val color = if (focused) 0xFFFFFF else dc.getInt(colorName!!)
        val alpha = if (focused) 1f else dc.getFloat(alphaColorName!!)

        locationLabel.setColor(color)
        locationLabel.setAlpha(alpha)

        geoArrowItem.setColor(color)
        geoArrowItem.setAlpha(alpha)

        searchItem?.let {
            it.setColor(color)
            it.setAlpha(alpha)
        }
    }

    companion object {
        /**
         * Kept in the companion because it must run before the instance exists, as the superclass
         * constructor argument.
         */
        private fun createContainer(): LayoutContainer {
            val layout = HorizontalLayout()
            layout.setVerticalAlign(2)
            return LayoutContainer(layout)
        }
    }

    /** The label's text format: its font family follows the screen's. */
    val textFormat = TextFormat()

    /** The y the item keeps when it is drawn anew. */
    var anchorY = 0f
        private set

    /**
     * Sets y directly, bypassing the tween and leaving yPosition unchanged.
     */
    fun setAnchorY(value: Float) {
        anchorY = value
        y = value
    }

    inner class TextFormat {
        /**
         * Replaces the font and keeps the current size, or uses 16 when the label has no style.
         */
        fun setFontName(name: String) {
            val style = locationLabel.style
            locationLabel.setFont(rs.lib.mp.display.font.FontStyle(name, style?.fontSize ?: 16f))
        }
    }
}
