/*
 * Builds a multi-line text dump of a display tree, one line per node, each indented two spaces
 * deeper than its parent. Each line gives a label and the x and y position, then appends only the
 * properties that differ from their defaults or apply to the node's type. Containers recurse into
 * their children in list order. A null root yields null rather than an empty string.
 */
package rs.lib.gl.control;

import java.math.BigDecimal;
import java.util.Iterator;

import engine.core.Log2;
import app.render.gl.FrameAnimation;
import app.render.gl.TextureDisplayObject;
import n.a.text.glyph.TextField;
import rs.lib.gl.actor.TweenedDisplayObject;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;

public class DisplayDumper {
	public static String dump(DisplayObject dob) {
		if (dob == null)
			return null;
		
		return dumpNode(dob, "", 1);
	}
	
	private static String dumpNode(DisplayObject dob, String padding, float theoreticalDepth) {
		String dump = "";
		dump += padding;
		
		// Invisible nodes are only tagged; they and their children are still dumped.
		if (!dob.isVisible())
			dump += "[INVISIBLE]";
		
		String name = dob.name;
		boolean isMovieClip = dob instanceof FrameAnimation;
		
		if (isMovieClip)
			dump += "[MovieClip] ";
		
		// Unnamed text fields are labelled by their quoted text, and any other unnamed node falls
		// back to its class name.
		if ((dob instanceof TextField) && name == null)
			name = "[txt] \"" + ((TextField)dob).getText() + "\"";
		
		if (name == null)
			name = dob.getClass().getName();

		// BigDecimal prints the exact binary value of the float without exponent notation. It
		// throws on NaN or infinite coordinates; in that case the error is logged and this line
		// omits the label and position, but the remaining properties and children are still
		// dumped.
		try {
			dump += name + ", x=" + new BigDecimal(dob.getX()).toString() 
			+ ", y=" + new BigDecimal(dob.getY()).toString();
		} catch (RuntimeException e2) {
			Log2.error(e2.toString() + "\n o.x=" + dob.getX() + ", o.y=" + dob.getY() + ", name=" + name);
		}
			
		if (dob instanceof TextureDisplayObject) {
			TextureDisplayObject b = (TextureDisplayObject)dob; 
			dump += ", width=" + b.getScaledWidth() + ", height=" + b.getScaledHeight();
		}
		
		if ((dob.getPivotX() != 0) || (dob.getPivotY() != 0))
			dump += ", pivotX=" + dob.getPivotX() + ", pivotY=" + dob.getPivotY();
		
		if (!Float.isNaN(dob.getRotation()) && dob.getRotation() != 0)
			dump += ", angle=" + dob.getRotation() / Math.PI / 180d;
		
		if (dob instanceof TweenedDisplayObject)
			dump += ", actor.z=" + ((TweenedDisplayObject)dob).getPosition();
		
		// The height field is shown as pseudoZ, matching its use as a sort key, and it is skipped
		// while NaN.
		if (!Float.isNaN(dob.height))
			dump += ", pseudoZ=" + dob.height;
		
		if (dob instanceof LayoutBox) {
			LayoutBox uo = (LayoutBox)dob;
			dump += ", size: " + uo.getWidth() + ", " + uo.getHeight();
		}			
		
		if (isMovieClip) {
			FrameAnimation mc = (FrameAnimation)dob;
			dump += ", currentFrame=" + mc.getFrameIndex2() + ", numFrames=" + mc.getFrameCount();
		}
		
		if (dob.getAlpha() != 1)
			dump += ", alpha=" + dob.getAlpha();
		
		float sx = dob.getScaleX();
		float sy = dob.getScaleY();
		
		// A non-unit scale goes on its own extra line, using the node's own padding.
		if (sx != 1 || sy != 1) {
			dump += "\n" + padding + "scaleX=" + sx + ", scaleY=" + sy;
		}
		
		dump += "\n";
		
		if (dob instanceof DisplayObjectContainer) {
			Iterator<DisplayObject> i = ((DisplayObjectContainer)dob).getChildren().iterator();
			
			while (i.hasNext())
				dump += dumpNode(i.next(), padding + "  ", theoreticalDepth + 1);
		}
		
		return dump;
	}
}
