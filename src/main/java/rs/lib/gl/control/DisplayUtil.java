/*
 * Shared stateless helpers for display trees: slash-separated path lookup, size reading and
 * writing, bounds measurement, attaching and detaching children, and deep cloning. The size
 * getters and setters dispatch on the concrete type in a fixed order, and the first match wins.
 * Bounds measurement uses only those size getters and takes per-axis maxima without regard to
 * child positions.
 */
package rs.lib.gl.control;

import engine.core.Config;
import engine.core.Log2;
import app.render.gl.FrameAnimation;
import app.render.gl.TextureDisplayObject;
import n.a.text.glyph.TextField;
import kotlin.text.StringsKt;
import rs.lib.gl.view.RsControl;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Point;

public final class DisplayUtil {

	/**
	 * Both fields refer to the same single object, and the constructor is private, so no other
	 * instance exists.
	 */
	public static final DisplayUtil instance = new DisplayUtil();
	/** The Kotlin-object name some callers use. */
	public static final DisplayUtil INSTANCE = instance;

	private DisplayUtil() {
	}

	/**
	 * Splits at the first slash, looks up that segment with findDob and recurses on the rest; for
	 * example "a/b/c" resolves "a" and then looks up "b/c" inside it. A null or non-container at
	 * any step ends the lookup with null, because instanceof is false for null.
	 */
	public final DisplayObject findByPath(DisplayObject container, String pathIn) {
		String path = pathIn;

		String tail = null;
		if (!(container instanceof DisplayObjectContainer)) {
			return null;
		}
		int k = StringsKt.indexOf(path, "/", 0, false);
		if (k != -1) {
			tail = path.substring(k + 1);
			path = path.substring(0, k);
		}
		DisplayObject child = ((DisplayObjectContainer)container).findDob(path);
		if (tail == null) {
			return child;
		}
		return this.findByPath(child, tail);
	}

	public final TextureDisplayObject findSpriteByPath(DisplayObject parent, String path) {
		DisplayObject dob = this.findByPath(parent, path);
		return dob instanceof TextureDisplayObject ? (TextureDisplayObject)dob : null;
	}

	/**
	 * A type that matches none of the checks, including null, measures 0.
	 */
	public final float getHeight(DisplayObject dob) {
		if (dob instanceof RsControl) {
			return (float)((RsControl)dob).getCurrentHeight();
		}
		if (dob instanceof LayoutBox) {
			return ((LayoutBox)dob).getHeight();
		}
		if (dob instanceof TextField) {
			return ((TextField)dob).getTextHeight();
		}
		if (dob instanceof TextureDisplayObject) {
			return ((TextureDisplayObject)dob).getScaledHeight();
		}
		if (dob instanceof SizeableImage) {
			return ((SizeableImage)dob).getHeight();
		}
		return 0.0f;
	}

	/**
	 * Uses the same type order as getHeight, so width and height always come from the same kind of
	 * source.
	 */
	public final float getWidth(DisplayObject dob) {
		if (dob instanceof RsControl) {
			return (float)((RsControl)dob).getCurrentWidth();
		}
		if (dob instanceof LayoutBox) {
			return ((LayoutBox)dob).getWidth();
		}
		if (dob instanceof TextField) {
			return ((TextField)dob).getTextWidth();
		}
		if (dob instanceof TextureDisplayObject) {
			return ((TextureDisplayObject)dob).getScaledWidth();
		}
		if (dob instanceof SizeableImage) {
			return ((SizeableImage)dob).getWidth();
		}
		return 0.0f;
	}

	/**
	 * Only controls are refreshed; for every other type this does nothing.
	 */
	public final void validateSize(DisplayObject dob) {
		if (dob instanceof RsControl) {
			((RsControl)dob).refresh();
		}
	}

	/**
	 * Grows outBounds to the larger of its current value and this node's size, separately per
	 * axis, then does the same for visible children. For example, a 100 by 20 parent with a 40 by
	 * 80 child gives 100 by 80. The root's own visibility is not checked.
	 */
	private final void accumulateBounds(DisplayObject dob, Point outBounds) {
		outBounds.setX(Math.max(outBounds.getX(), this.getWidth(dob)));
		outBounds.setY(Math.max(outBounds.getY(), this.getHeight(dob)));
		if (dob instanceof DisplayObjectContainer) {
			DisplayObjectContainer top = (DisplayObjectContainer)dob;
			int len = top.getChildren().size();
			for (int i = 0; i < len; ++i) {
				Object t = top.getChildren().get(i);
				DisplayObject child = (DisplayObject)t;
				if (!child.isVisible()) continue;
				this.accumulateBounds(child, outBounds);
			}
		}
	}

	/**
	 * Walks up the parent chain from dob, so a node counts as its own ancestor.
	 */
	public final boolean isAncestor(DisplayObject container, DisplayObject dob) {
		while (dob != null) {
			if (dob == container) {
				return true;
			}
			dob = dob.parent;
		}
		return false;
	}

	/**
	 * The point is reset first because accumulateBounds can only grow the values.
	 */
	public final void measureBounds(DisplayObject dob, Point outBounds) {
		outBounds.setX(0.0f);
		outBounds.setY(0.0f);
		this.accumulateBounds(dob, outBounds);
	}

	/**
	 * Each side is at least uiScale times 30, and the rectangle is centered on the centre of the
	 * measured box. For example, with uiScale 1 a measured 10 by 100 gives width 30, x = 5 - 15 =
	 * -10, y = 0 and height 100.
	 */
	public final Rectangle getBounds(DisplayObject dob) {
		Point p = new Point();
		DisplayUtil.instance.measureBounds(dob, p);
		float width = Math.max(p.getX(), Config.uiScale * 30.0f);
		float height = Math.max(p.getY(), Config.uiScale * 30.0f);
		return new Rectangle(p.getX() / 2.0f - width / 2.0f, p.getY() / 2.0f - height / 2.0f, width, height);
	}

	/**
	 * Bit 8 of mask replaces index with -1, which means append at the end; the three-argument form
	 * passes 8, so it always appends.
	 */
	public static void nestChild(DisplayObjectContainer parent, DisplayObject child, boolean z, int index, int mask, Object marker) {
		if ((mask & 8) != 0) {
			index = -1;
		}
		nestChild(parent, child, z, index);
	}

	public static final void nestChild(DisplayObjectContainer parent, DisplayObject child, boolean z) {
		nestChild(parent, child, z, 0, 8, null);
	}

	/**
	 * z true attaches and z false detaches. A null child is ignored, and a null parent is logged.
	 * Attachment is judged only by whether child has any parent, so the call does nothing when the
	 * child is already in the requested state.
	 */
	public static final void nestChild(DisplayObjectContainer parent, DisplayObject child, boolean z, int index) {
		if (child == null) {
			return;
		}
		if (parent == null) {
			Log2.error("UiUtil.nest(), parent instanceof null");
			return;
		}
		boolean isChild = child.parent != null;
		if (z == isChild) {
			return;
		}
		if (z) {
			if (index == -1) {
				parent.addChild(child);
			} else {
				parent.addChildAt(child, index);
			}
		} else {
			parent.removeChild(child);
		}
	}

	/**
	 * Copies only the name, position and pivot, and copies containers recursively. The order of
	 * the type checks decides which branch handles a type that matches several. An unsupported
	 * leaf is logged and returns null, which makes the clone of any enclosing container throw
	 * NullPointerException.
	 */
	public final DisplayObject cloneDisplayObject(DisplayObject dob) {
		if (dob instanceof FrameAnimation) {
			DisplayObject clip = new FrameAnimation(((FrameAnimation)dob).getFrames());
			clip.name = dob.name;
			clip.setX(dob.getX());
			clip.setY(dob.getY());
			clip.setPivotX(dob.getPivotX());
			clip.setPivotY(dob.getPivotY());
			return clip;
		}
		if (dob instanceof TextureDisplayObject) {
			TextureDisplayObject top = (TextureDisplayObject)dob;
			TextureDisplayObject box = new TextureDisplayObject(top.getTexture(), false, 2, null);
			box.name = dob.name;
			box.setX(dob.getX());
			box.setY(dob.getY());
			// The clone's frame size is taken from the source's scaled size.
			box.setFrameSize(top.getScaledWidth(), top.getScaledHeight());
			box.setPivotX(dob.getPivotX());
			box.setPivotY(dob.getPivotY());
			return box;
		}
		if (dob instanceof DisplayObjectContainer) {
			DisplayObjectContainer container = new DisplayObjectContainer();
			container.name = dob.name;
			container.setX(dob.getX());
			container.setY(dob.getY());
			container.setPivotX(dob.getPivotX());
			container.setPivotY(dob.getPivotY());
			for (DisplayObject child : ((DisplayObjectContainer)dob).getChildren()) {
				DisplayObject clone = this.cloneDisplayObject(child);
				if (clone == null) {
					throw new NullPointerException();
				}
				container.addChild(clone);
			}
			return container;
		}
		Log2.error("DisplayUtil.clone() unexpected dob type");
		return null;
	}

	/**
	 * Each earlier branch returns after calling one setter, and types that match none of the
	 * checks are left unchanged.
	 */
	public final void setWidth(DisplayObject dob, float width) {
		if (dob instanceof RsControl) {
			((RsControl)dob).setTargetX(width);
			return;
		}
		if (dob instanceof LayoutBox) {
			((LayoutBox)dob).setWidth(width);
			return;
		}
		if (dob instanceof TextField) {
			((TextField)dob).setTextWidth(width);
			return;
		}
		if (dob instanceof TextureDisplayObject) {
			((TextureDisplayObject)dob).setWidth(width);
			return;
		}
		if (dob instanceof SizeableImage) {
			((SizeableImage)dob).setWidth(width);
		}
		if (dob instanceof LayoutBox) {
			((LayoutBox)dob).setWidth(width);
		}
	}

	/**
	 * Sets the position first and then sizes the object through setSize.
	 */
	public final void placeAt(DisplayObject dob, int x, int y, int width, int height) {
		dob.setX(x);
		dob.setY(y);
		this.setSize(dob, width, height);
	}

	public final void setHeight(DisplayObject dob, float height) {
		if (dob instanceof RsControl) {
			((RsControl)dob).setTargetY(height);
			return;
		}
		if (dob instanceof LayoutBox) {
			((LayoutBox)dob).setHeight(height);
			return;
		}
		if (dob instanceof TextField) {
			((TextField)dob).setTextHeight(height);
			return;
		}
		if (dob instanceof TextureDisplayObject) {
			((TextureDisplayObject)dob).setHeight(height);
			return;
		}
		if (dob instanceof SizeableImage) {
			((SizeableImage)dob).setHeight(height);
		}
		if (dob instanceof LayoutBox) {
			((LayoutBox)dob).setHeight(height);
		}
	}

	/**
	 * A null object is ignored. This method has no text-field branch, so a text field keeps its
	 * size here.
	 */
	public final void setSize(DisplayObject dob, float width, float height) {
		if (dob == null) {
			return;
		}
		if (dob instanceof RsControl) {
			((RsControl)dob).setTarget(width, height);
			return;
		}
		if (dob instanceof TextureDisplayObject) {
			((TextureDisplayObject)dob).setFrameSize(width, height);
			return;
		}
		if (dob instanceof SizeableImage) {
			((SizeableImage)dob).setSize(width, height);
		}
		if (dob instanceof LayoutBox) {
			((LayoutBox)dob).setSize(width, height);
		}
	}
}
