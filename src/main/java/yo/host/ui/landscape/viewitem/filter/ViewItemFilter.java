package yo.host.ui.landscape.viewitem.filter;

import java.util.List;

import yo.host.ui.landscape.viewitem.CategoryViewItem;

/**
 * Provides view items.
 * Implementor may filter incoming data by itself.
 */
public interface ViewItemFilter {

    /**
     * @param list List filtered by previous processors
     * @return new list
     */
    List<CategoryViewItem> filterItems(List<CategoryViewItem> list);
}
