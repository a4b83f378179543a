/*
 * Computes the organizer's thumbnail size and column count from the screen size, the content
 * margins and a preferred item size from resources.
 */
package yo.host.ui.landscape.organizer;

import android.content.Context;
import android.content.res.Configuration;

import rs.lib.util.DisplayUtil;

import yo.app.R;

public class ThumbnailLayout {
	public ThumbnailLayout() {

	}

	// Picks an item size so that the last item of a row is only partly visible (between 1/4 and 3/4)
	private static int fitToCells(int size, int itemSize) {
		float w = (float)size;
		float cellSize = w / itemSize;
		float cells =  (float)Math.floor(cellSize);
		float cellSizeRest = cellSize % 1;
		// For 930 px and 300 px items: 3.1 cells, the 0.1 rest is raised to 0.25, so 930 / 3.25
		// gives 286; for 1000 px the rest is 0.33 and 1000 / 3.33 gives 300.
		int childSize = Math.round(w / (cells + Math.max(cellSizeRest, 0.25f)));
		if (cellSizeRest > 0.75){
			// For 1140 px: 3.8 cells, so 1140 / 4.25 gives 268, leaving a fifth item a quarter
			// visible.
			childSize = Math.round(w / (cells + 1 + 0.25f));
		}

		return childSize;
	}

	public static int calcItemSize(Context context) {
		int itemSize = Math.round(context.getResources().getDimension(R.dimen.organizer_horizontal_list_item_size));
		int[] screenSize = DisplayUtil.getScreenSize(context);
		int screenMinSize = Math.min(screenSize[0], screenSize[1]);
		// Margin on both sides of the list.
		int padding = 2 * context.getResources().getDimensionPixelSize(R.dimen.base_content_margin);
		int screenSize2 = screenMinSize;
		// In multi-column landscape mode the first screen dimension is used instead of the shorter
		// side.
		if (engine.core.Config.multiColumn && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenSize2 = screenSize[0];
		}
		screenSize2 -= padding;
		return fitToCells(screenSize2, itemSize);
	}

	public static int calcColumnCount(Context context) {
		int itemSizePx = calcItemSize(context);
		int[] screenSize = DisplayUtil.getScreenSize(context);
		// Counts whole items across the shorter screen side, e.g. 1080 / 286 gives 3.
		return  Math.min(screenSize[0], screenSize[1]) / itemSizePx;
	}
}
