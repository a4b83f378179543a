/*
 * Measures every child in one pass, collecting per-column widths and the tallest height. A second
 * pass places the children, and the total size is reported unless params fix it. All rows are
 * equally tall, with or without autoWidth.
 */
package rs.lib.gl.view.layout;

import java.util.ArrayList;

import rs.lib.gl.control.DisplayUtil;
import rs.lib.mp.pixi.DisplayObject;

/**
 * Places children left to right in rows of the given number of columns, spacing apart. Every cell
 * takes the largest child's size; with autoWidth each column takes its own widest child instead.
 */
public class GridLayout extends LayoutAlgorithm {
	public boolean autoWidth;
	private float spacing;
	private int columns = 1;

	public void setSpacing(float value) {
		spacing = value;
	}

	public void setColumns(int value) {
		columns = Math.max(1, value);
	}

	@Override
	public void layout(ArrayList<DisplayObject> children, LayoutParams params, LayoutResult result) {
		DisplayUtil du = DisplayUtil.instance;
		int n = children.size();
		// Fewer children than columns narrow the grid: 2 children with 4 columns make 2 columns,
		// and with no children cols is 1.
		int cols = Math.min(columns, Math.max(1, n));
		float[] colWidths = new float[cols];
		float cellHeight = 0;
		float maxWidth = 0;
		for (int i = 0; i < n; i++) {
			DisplayObject child = children.get(i);
			du.validateSize(child);
			float w = du.getWidth(child);
			colWidths[i % cols] = Math.max(colWidths[i % cols], w);
			maxWidth = Math.max(maxWidth, w);
			cellHeight = Math.max(cellHeight, du.getHeight(child));
		}
		if (!autoWidth) {
			for (int c = 0; c < cols; c++) colWidths[c] = maxWidth;
		}
		float x = padding;
		float y = padding;
		for (int i = 0; i < n; i++) {
			int c = i % cols;
			if (c == 0 && i > 0) {
				x = padding;
				y += cellHeight + spacing;
			}
			children.get(i).setX(x);
			children.get(i).setY(y);
			x += colWidths[c] + spacing;
		}
		// Example: column widths 50 and 70 with padding 5 and spacing 10 give 10 + 10 + 120 = 140.
		float width = 2 * padding + spacing * (cols - 1);
		for (float w : colWidths) width += w;
		int rows = n == 0 ? 0 : (n + cols - 1) / cols;
		float height = 2 * padding + rows * cellHeight + Math.max(0, rows - 1) * spacing;
		// A NaN in params leaves that size free, so the measured one is used.
		result.width = Float.isNaN(params.width) ? width : params.width;
		result.height = Float.isNaN(params.height) ? height : params.height;
	}
}
