/*
 * Builds a stretchable image from three textures laid along one axis. The first image sits at the
 * start, the second at the far end and the third in the middle. The two ends keep their skin
 * length along the axis, and the middle stretches to fill what remains. The constructor places the
 * parts at their skin size and sets the size to the skin frame times scale. The layout override
 * rescales the parts for the current width and height.
 */
package rs.lib.gl.control;

import app.render.gl.TextureDisplayObject;
import rs.lib.gl.texture.SizedSkin;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.util.ObjectUtil;

public class ThreePartLayout extends SizeableImage {

	private float scale = 1.0F;
	private SizedSkin layout;
	private DisplayObjectContainer firstPart;
	private DisplayObjectContainer secondPart;
	private DisplayObjectContainer thirdPart;
	/**
	 * Unscaled skin length of the middle part along the axis: frame length minus the first and
	 * last sizes.
	 */
	private float fixedSize;

	public ThreePartLayout(SizedSkin layout) {
		this(layout, 1.0F);
	}

	@Override
	protected void layout() {
		Rectangle frameBounds = this.layout.getFrame().getFrame();
		if (ObjectUtil.isEqual(layout.getOrientation(), SizedSkin.HORIZONTAL)) {
			// Each factor is divided by scale and multiplied by it again, so the net stretch is
			// target length over skin length. Example with scale 1, sizes 10 and 10, and a 100x40
			// frame (fixedSize 80), at 200x60: the middle gets x 10 and scaleX (200-10-10)/80 =
			// 2.25, the end part sits at x 190, and every part gets scaleY 60/40 = 1.5.
			float firstPartWidth = this.layout.getFirstSize() * this.scale;
			float secondPartWidth = this.layout.getLastSize() * this.scale;
			float scaleY2 = this.height / (frameBounds.getHeight() * this.scale);
			this.firstPart.setScaleX(this.scale * 1.0F);
			this.firstPart.setScaleY(this.scale * scaleY2);
			this.thirdPart.setX(firstPartWidth);
			float scaleX = (this.width - firstPartWidth - secondPartWidth) / (this.fixedSize * this.scale);
			this.thirdPart.setScaleX(this.scale * scaleX);
			this.thirdPart.setScaleY(this.scale * scaleY2);
			this.secondPart.setX(this.width - secondPartWidth);
			this.secondPart.setScaleX(this.scale * 1.0F);
			this.secondPart.setScaleY(this.scale * scaleY2);
		} else if (ObjectUtil.isEqual(layout.getOrientation(), SizedSkin.VERTICAL)) {
			// Mirrors the horizontal case with width and height swapped.
			float firstPartHeight = this.layout.getFirstSize() * this.scale;
			float secondPartHeight = this.layout.getLastSize() * this.scale;
			float scaleX2 = this.width / (frameBounds.getWidth() * this.scale);
			this.firstPart.setScaleX(this.scale * scaleX2);
			this.firstPart.setScaleY(this.getScaleY() * this.scale);
			this.thirdPart.setY(firstPartHeight);
			this.thirdPart.setScaleX(this.scale * scaleX2);
			float scaleY = (this.height - firstPartHeight - secondPartHeight) / (this.fixedSize * this.scale);
			this.thirdPart.setScaleY(this.scale * scaleY);
			this.secondPart.setY(this.height - secondPartHeight);
			this.secondPart.setScaleX(this.scale * scaleX2);
			this.secondPart.setScaleY(this.scale * 1.0F);
		}

	}

	public ThreePartLayout(SizedSkin layout, float scale) {
		this.layout = layout;
		this.scale = scale;
		this.firstPart = new TextureDisplayObject(layout.getFirstImage());
		this.secondPart = new TextureDisplayObject(layout.getSecondImage());
		this.thirdPart = new TextureDisplayObject(layout.getThirdImage());
		this.addChild(this.firstPart);
		this.addChild(this.secondPart);
		this.addChild(this.thirdPart);
		float firstSize = layout.getFirstSize();
		float lastSize = layout.getLastSize();
		Rectangle frameBounds = this.layout.getFrame().getFrame();
		// Natural positions: the middle starts at firstSize and the end part follows the middle's
		// skin length; layout rewrites these positions.
		if (ObjectUtil.isEqual(layout.getOrientation(), SizedSkin.HORIZONTAL)) {
			this.fixedSize = frameBounds.getWidth() - firstSize - lastSize;
			this.secondPart.setX(this.fixedSize + firstSize);
			this.thirdPart.setX(firstSize);
		} else if (ObjectUtil.isEqual(layout.getOrientation(), SizedSkin.VERTICAL)) {
			this.fixedSize = frameBounds.getHeight() - firstSize - lastSize;
			this.secondPart.setY(this.fixedSize + firstSize);
			this.thirdPart.setY(firstSize);
		}

		// If the orientation is neither value, fixedSize stays zero and the parts stay at the
		// origin.
		this.setSize(frameBounds.getWidth() * scale, frameBounds.getHeight() * scale);

	}
}
