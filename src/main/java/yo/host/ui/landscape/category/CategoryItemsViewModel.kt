/*
 * Relays a category screen's events to subscribers. selectItem dispatches the picked item on
 * onItemSelected, and onDataChanged is a second channel. Both signals drop all their listeners
 * when the view model is cleared, so no subscriber is held past its end.
 */
package yo.host.ui.landscape.category

import androidx.lifecycle.ViewModel
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import yo.host.ui.landscape.viewitem.LandscapeItem

/** A category's screen: the landscape the user picked, and changes it made to the category. */
class CategoryItemsViewModel : ViewModel() {
    val onItemSelected = Events<LandscapeItem?>()
    val onDataChanged = Events<Any?>()

    fun selectItem(item: LandscapeItem) {
        onItemSelected.dispatch(item)
    }

    override fun onCleared() {
        onItemSelected.removeAll()
        onDataChanged.removeAll()
    }

    /** A signal its listeners subscribe to. */
    class Events<T> : Signal<T>() {
        /**
         * subscribe is add under another name and returns whatever add returns.
         */
        fun subscribe(listener: EventListener<T>) = add(listener)
    }
}
