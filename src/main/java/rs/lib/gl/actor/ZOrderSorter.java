/*
 * Reorders a container's children by their height field, used here as a pseudo depth, so that
 * larger values are moved toward the front of the child list.
 */
package rs.lib.gl.actor;

import engine.core.Log2;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;

public class ZOrderSorter {
	public static void sortByPseudoZ(DisplayObjectContainer c) {
		int n = c.getChildren().size();
		DisplayObject mapped;
		
		for (int i=0; i<n; i++) {
			DisplayObject ii = c.getChildAt(i);
			float lasty = ii.height;
			if (Float.isNaN(lasty))
				continue;
			
			mapped = null;
			
			// The scan starts at i itself, but the strict comparison means ii cannot be picked;
			// for example heights 1, 5, 3 with i at 0 pick the 5. NaN heights compare false, so
			// such children are never picked.
			for (int j=i; j<n; j++) {
				DisplayObject jj = c.getChildAt(j);
				float curry = jj.height;
				if (curry > lasty) {
					lasty = curry;
					mapped = jj;
				}
			}
			
			if (mapped != null) {
				if (mapped == ii)
					Log2.error("unexpected");
				c.addChildAt(mapped, c.getChildren().indexOf(ii));
			}
		}
	}
}
