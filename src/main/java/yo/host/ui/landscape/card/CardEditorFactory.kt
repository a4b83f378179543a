/*
 * Packs a landscape card's arguments into a Bundle. The keys match what LandscapeDetailsFragment
 * reads: "item" is the item, and "bindingPropItem" is the choice that the card returns with its
 * result.
 */
package yo.host.ui.landscape.card

import android.os.Bundle
import yo.host.ui.landscape.viewitem.LandscapeItem

/** The arguments of a landscape's card. */
class CardEditorFactory {
    companion object {
        fun createArgs(locationName: String?, menuMode: Boolean, item: LandscapeItem, choice: Int): Bundle {
            val args = Bundle()
            args.putString("locationName", locationName)
            args.putBoolean("menuMode", menuMode)
            args.putParcelable("item", item)
            args.putInt("bindingPropItem", choice)
            return args
        }
    }
}
