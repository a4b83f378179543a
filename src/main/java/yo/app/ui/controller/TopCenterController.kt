/*
 * Creates the weather state panel on first access and keeps it centred on the centre x from the
 * last place(), even as its size changes. A tap on the panel's error starts a new weather load of
 * the moment model's location.
 */
package yo.app.ui.controller

import app.weather.skyicon.WeatherStatePanel
import engine.core.App
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal

/**
 * The view centred at the top of the screen's content: the weather status panel (the load under
 * way, its result for a while, the error), whose tap on an error loads the weather again.
 */
class TopCenterController(private val screen: AppScreen) {
    private val retryListener = EventListener<Event> {
        val weather = screen.app.model.momentModel.location.weather
        // The load is sent through the thread controller instead of being run inside the listener.
        // It passes true here, while the screen's ordinary loads elsewhere pass false.
        App.geti().threadController.send { weather.loadWeather(true) }
    }

    val view: WeatherStatePanel by lazy {
        val panel = WeatherStatePanel(screen.app.model.momentModel)
        panel.setTouchEnabled(true)
        // The panel's size follows what it shows: it stays centred.
        panel.sizeListeners.add(EventListener { panel.x = centerX - panel.getWidth() / 2f })
        @Suppress("UNCHECKED_CAST")
        (panel.errorClickSignal as Signal<Event>).add(retryListener)
        panel
    }

    /**
     * Stays 0 until place() runs, so a resize before the first place() centres the panel on x 0.
     */
    private var centerX = 0f

    /** Centres the view on [centerX], its top at [top]. */
    fun place(centerX: Int, top: Float) {
        // Stored before validate(), so a size listener that fires during validation already uses
        // the new centre.
        this.centerX = centerX.toFloat()
        view.validate()
        view.x = centerX - view.getWidth() / 2f
        view.y = top
    }
}
