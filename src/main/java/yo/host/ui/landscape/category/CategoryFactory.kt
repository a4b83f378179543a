/*
 * Packs a category screen's arguments into a Bundle. LandscapeCategoriesFragment reads the
 * "category" parcelable, while the location name and menu mode are stored under their own keys.
 */
package yo.host.ui.landscape.category

import android.os.Bundle
import yo.host.ui.landscape.viewitem.CategoryViewItem

/** The arguments of a category's screen. */
class CategoryFactory {
    companion object {
        fun createArgs(locationName: String?, menuMode: Boolean, category: CategoryViewItem): Bundle {
            val args = Bundle()
            args.putString("locationName", locationName)
            args.putBoolean("menuMode", menuMode)
            args.putParcelable("category", category)
            return args
        }
    }
}
