/*
 * Builds the header's location button and keeps its icon, text and colours in step with the
 * selected location and the display theme. refreshLocation reads location changes on the app UI
 * thread and posts the resulting text and arrow visibility to the header's thread controller.
 * Touch events from the button's child signal drive its selected state. The active flag, set once
 * by activateDetached, turns every later refresh into a no-op, and activateDetached also removes
 * the three listeners.
 */
package app.forecast.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.view.MotionEvent
import app.session.ThreadSession
import app.main.App
import engine.core.Config
import engine.core.Log2 as RsLog
import engine.core.App as RsSystemContext
import rs.lib.mp.network.platform.http.config.Connectivity as NetworkUtil
import rs.lib.gl.view.Highlighter
import rs.lib.mp.Analytics
import rs.lib.mp.ThreadCallback
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.locale.LocaleManager
import rs.lib.mp.thread.ThreadController
import app.render.gl.AppMotionEvent
import app.render.gl.TextureDisplayObject
import rs.lib.mp.event.Signal
import yo.host.Host
import yo.lib.model.location.LocationInfo
import yo.lib.model.location.LocationInfoCollection

/**
 * Wraps a HeaderLocationButton with a geo arrow, an optional search icon and location text. After
 * activateDetached it stops reacting to location and color changes.
 */
class HeaderLocationButtonController(app: App, header: HeaderLayout) {
    /**
     * clearHighlight dispatches it with a null payload.
     */
    @JvmField
    var highlightSignal = Signal<Any?>()
    /**
     * The child signal must carry AppMotionEvent; any other event type fails the cast.
     */
    private val listener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            this@HeaderLocationButtonController.handleMotionEvent(e as AppMotionEvent)
        }
    }
    private val colorListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            refreshColors()
        }
    }
    private val locationListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            refreshLocation()
        }
    }

    /**
     * The header's thread controller; every view update from refreshLocation is posted here.
     */
    private val uiDispatcher: ThreadController
    private val app: App
    private val header: HeaderLayout
    private val button: HeaderLocationButton
    private val geoArrowItem: TextureDisplayObject
    private var searchItem: TextureDisplayObject? = null

    /**
     * Once true, it stays true. scheduleLocationRefresh, refreshLocation and their posted
     * callbacks all check it.
     */
    private var active = false


    init {
        uiDispatcher = header.threadController
        val dc = app.view.stage.displayController
        val scale = dc.dpiScale

        this.app = app
        this.header = header

        // The constructor must run on a thread whose session has its atlas loaded, since both
        // icons come from that atlas.
        val atlas = ThreadSession.current().stage

        button = HeaderLocationButton(this.header)

        button.name = "location-button"
        button.setEnabled(true)
        button.touchChildren = true

        // The button size is twice the base size in dp: on a tablet at a dpiScale of 2 that is
        // 26*2*2 = 104 px, and on a phone it is 72 px.
        button.buttonSize = if (Config.tablet) ((26f * 2f * scale).toInt()) else ((18f * 2f * scale).toInt())

        // geoArrowItem is both a child of the button and its geoLocationIcon, so doLayout places
        // it first in the row.
        geoArrowItem = TextureDisplayObject(atlas.getTexture("geo-location-arrow"))
        button.geoLocationIcon = geoArrowItem
        button.addChild(geoArrowItem)

        // "?" shows until the first posted refresh sets a primary text, which then takes
        // precedence.
        button.setOverrideText("?")

        // Only host type 1 gets the search icon
        if (this.app.hostType == 1) {
            // The search icon becomes a child and the button's searchIcon only for that host type;
            // otherwise layout skips it.
            searchItem = TextureDisplayObject(atlas.getTexture("search"))
            searchItem?.let {
                button.addChild(it)
                button.searchIcon = it
            }
        }

        // The touch and theme listeners are added directly on this thread; only the location
        // listener goes through the UI thread.
        button.childSignal.add(listener)
        dc.changedSignal.add(colorListener)

        // The location listener is attached on the UI thread. The first refresh is also queued
        // there, so it runs after the listener is in place.
        RsSystemContext.geti().uiThread.post { -> Host.geti().model.locationManager.onChange.add(locationListener) }
        scheduleLocationRefresh()
    }

    private fun activate() {
        button.setSelected(true)
    }

    /**
     * Move events re-apply the current safe selection value.
     */
    private fun syncHighlight() {
        button.setSelected(button.isSelectedSafe)
    }

    /**
     * Each call queues one refresh on the app UI thread, so the refresh runs after anything posted
     * there earlier, such as the listener registration.
     */
    private fun scheduleLocationRefresh() {
        RsSystemContext.geti().uiThread.post { ->
            run {
                // Once activateDetached has set active, pending refreshes do nothing.
                if (active) return@post
                refreshLocation()
            }
        }
    }

    private fun refreshColors() {
        val stage = button.stage
        // Without a stage there is no display controller, so nothing is recoloured until the
        // button is on a stage.
        if (stage != null) {
            val dc = stage.displayController
            button.applyColors()
            val color = dc.getInt("color")
            val alpha = dc.getFloat("alpha")
            geoArrowItem.setColor(color)
            // The geo arrow is drawn at 70% of the theme alpha, so an alpha of 1 gives 0.7. The
            // search icon uses the full alpha.
            geoArrowItem.setAlpha(0.7f * alpha)
            searchItem?.let {
                it.setColor(color)
                it.setAlpha(alpha)
            }
        }
    }

    private fun handleTouchEnd(e: AppMotionEvent) {
        button.setSelected(false)
        if (!button.isSelectedSafe) return
        // ACTION_CANCEL ends the touch without clearing the highlight or dispatching highlightSignal.
        if (e.action == MotionEvent.ACTION_CANCEL) return

        clearHighlight()
    }

    private fun clearHighlight() {
        // exitInitialSearch runs only from the highlighted state; the signal is dispatched either
        // way.
        if (highlighted) {
            exitInitialSearch()
        }
        highlightSignal.dispatch(null)
    }

    private fun exitInitialSearch() {
        Analytics.logEvent("exit_initial_search", null)
        if (!highlighted) {
            RsLog.error("Not in highlight state")
            return
        }
        highlighted = false
        // The button's up child must be a Highlighter, as in enterInitialSearch; any other type
        // fails the cast.
        val skin = button.upChild as Highlighter
        skin.stopHighlighting()
        scheduleLocationRefresh()
    }

    /**
     * Set by enterInitialSearch and cleared only by exitInitialSearch.
     */
    private var highlighted = false
    private fun refreshLocation() {
        if (active) return
        val loc = Host.geti().model.locationManager
        val id = loc.selectedId
        // The info is looked up by the resolved id, while the raw id is kept for the #home test
        // below.
        val resolvedId = loc.resolveId(id)
        val info = LocationInfoCollection.geti().get(resolvedId)

        if (info == null) {
            // A missing info entry for the resolved id throws, unlike LocationHeaderItem, which
            // falls back to "?".
            throw RuntimeException("info missing for locationId=$id, resolvedId=$resolvedId")
        }

        // Before API 23, permissions are granted at install time, so the check is treated as
        // passed.
        val isMinimalPermission = if (Build.VERSION.SDK_INT < 23) true else app.context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        // The home check uses the unresolved id.
        val idHome = "#home" == id
        val isHighlighted = idHome && loc.isGeoLocationEnabled
        // The geo arrow shows only for the geo-located home when there is internet and
        // fine-location permission.
        val isGeo = isHighlighted && NetworkUtil.isInternetConnected(RsSystemContext.geti().context) && isMinimalPermission
        val fixedHomeId = loc.fixedHomeId
        val settings = Host.geti().config
        var isRegion = false
        if (isHighlighted) {
            // For the geo-located home, the region subtitle is hidden unless show_region_in_header
            // is true. It is also hidden when the server reports a district of a city-type
            // feature.
            isRegion = !settings.getBoolean("show_region_in_header")
            val si = info.serverInfo
            if (si.isDistrict && isCityFeature(info)) {
                isRegion = true
            }
        }
        var title = info.formatTitle()
        if (title == null) {
            RsLog.severe("HeaderLocationButton, title is null", "id=" + info.id + ", name=" + info.name)
            title = ""
        }
        var subtitle: String? = info.formatSubtitle()
        if (isRegion) {
            subtitle = null
        }
        // Without a fixed home, the search prompt replaces both lines of text.
        if (fixedHomeId == null) {
            title = LocaleManager.translate("Tap to search for a location")
            subtitle = null
        }
        // These values are fixed at post time for the callback.
        val titleF = title
        val subtitleF = subtitle
        uiDispatcher.post(object : ThreadCallback {
            override fun run() {
                // This is checked again on the dispatcher thread, because activateDetached may run
                // between the post and the callback.
                if (active) return
                // All view changes happen in this callback, on the header's thread controller. The
                // two invalidate2 calls request a new layout of the button and the header.
                geoArrowItem.setVisible(isGeo)
                button.setPrimaryText(titleF)
                button.setSecondaryText(subtitleF)
                refreshColors()
                button.invalidate2()
                header.invalidate2()
            }
        })
    }

    /**
     * active is set before the listeners are removed, so refreshes already queued on either thread
     * stop at their check. The location listener is removed through the UI thread, where it was
     * added, so the removal runs after the earlier queued add.
     */
    fun activateDetached() {
        active = true
        button.childSignal.remove(listener)
        app.view.stage.displayController.changedSignal.remove(colorListener)
        RsSystemContext.geti().uiThread.post { ->
            run {
                Host.geti().model.locationManager.onChange.remove(locationListener)
            }
        }
    }

    fun getButton(): HeaderLocationButton {
        return button
    }

    /**
     * Initial location search action. Puts the button into the highlight state.
     */
    fun enterInitialSearch() {
        Analytics.logEvent("enter_initial_search", null)
        // Calls are not counted: two enter calls need only one exit to clear the flag.
        highlighted = true
        val skin = button.upChild as Highlighter
        skin.startHighlighting()
        scheduleLocationRefresh()
    }

    fun handleMotionEvent(e: AppMotionEvent) {
        // Touches are ignored while the button itself is hidden. Otherwise, down selects, move
        // re-syncs and up ends the touch; other actions do nothing.
        if (!button.isVisibleSelf()) return
        if (e.isDown) {
            activate()
            return
        }
        if (e.isMove) {
            syncHighlight()
        } else if (e.isUp) {
            handleTouchEnd(e)
        }
    }

    private fun isCityFeature(info: LocationInfo): Boolean {
        // For example, "ADM1" and "PPLX" match, while "PPLC" does not.
        val code = info.serverInfo.featureCode ?: return false
        // A feature code of "PPLX", or any code starting with "ADM", counts as a city-type
        // feature. A null code counts as not one.
        return "PPLX" == code || code.indexOf("ADM") == 0
    }

}
