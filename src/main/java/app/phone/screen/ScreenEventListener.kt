/*
 * Handles an event, whatever its type, by posting to the main thread, which casts the app fragment
 * to MainFragment and opens its main menu.
 */
package app.phone.screen

import engine.core.App as RsSystem
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import yo.activity.MainFragment
import app.main.App

class ScreenEventListener(private val app: App) : EventListener<Event> {
    override fun onEvent(event: Event) {
        RsSystem.getInstance().mainThreadController.post {
            (app.fragment as MainFragment).mainMenu.open()
        }
    }
}
