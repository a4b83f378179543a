/*
 * Draws a resizable image from nine texture pieces: corners keep their size, top and bottom edges
 * stretch horizontally, side edges vertically, and the center both ways. The constructor
 * multiplies the full frame size and the slice rectangle by the given scale, and layout uses these
 * scaled values to place and stretch each piece whenever the width or height set through
 * SizeableImage changes. The replace methods swap a corner for a piece cut from the center texture
 * at that corner's frame size.
 */
package rs.lib.gl.control;

import app.render.gl.TextureDisplayObject;
import app.render.gl.TextureRegion;

import rs.lib.gl.sprite.NineSliceTextures;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Rectangle;

public class NineSliceLayout extends SizeableImage {
	private float scale = 1;
	private DisplayObjectContainer topLeft;
	private DisplayObjectContainer topCenter;
	private DisplayObjectContainer topRight;
	private DisplayObjectContainer middleLeft;
	private DisplayObjectContainer middleCenter;
	private DisplayObjectContainer middleRight;
	private DisplayObjectContainer bottomLeft;
	private DisplayObjectContainer bottomCenter;
	private DisplayObjectContainer bottomRight;
	private float baseWidth;
	private float baseHeight;
	/**
	 * The stretchable center region of the source texture, already in scaled units.
	 */
	private Rectangle sliceRect;
	/**
	 * inits with scale of 1
	 */
	public NineSliceLayout(NineSliceTextures textures) {
		this(textures, 1);
	}

	public NineSliceLayout(NineSliceTextures textures, float scale) {
		super();
		this.scale = scale;
		topLeft = new TextureDisplayObject(textures.getTopLeft());
		topCenter = new TextureDisplayObject(textures.getTopCenter());
		topRight = new TextureDisplayObject(textures.getTopRight());
		middleLeft = new TextureDisplayObject(textures.getMiddleLeft());
		middleCenter = new TextureDisplayObject(textures.getMiddleCenter());
		middleCenter.name = "middleCenter";
		middleRight = new TextureDisplayObject(textures.getMiddleRight());
		bottomLeft = new TextureDisplayObject(textures.getBottomLeft());
		bottomCenter = new TextureDisplayObject(textures.getBottomCenter());
		bottomRight = new TextureDisplayObject(textures.getBottomRight());
		
		TextureRegion texture = textures.getTexture();
		Rectangle frame = texture.getFrame();
		// Full texture size in scaled units; the border sizes are derived from it in layout.
		baseWidth = frame.getWidth() * scale;
		baseHeight = frame.getHeight() * scale;
		
		addChild(topLeft);
		addChild(topCenter);
		addChild(topRight);
		
		addChild(middleLeft);
		addChild(middleCenter);
		addChild(middleRight);
		
		addChild(bottomLeft);
		addChild(bottomCenter);
		addChild(bottomRight);
		
		Rectangle sourceSlice = textures.getSliceRect();
		// Each slice value is multiplied by scale so all layout arithmetic stays in scaled units.
		sliceRect = new Rectangle(sourceSlice.getX() * scale, sourceSlice.getY() * scale, sourceSlice.getWidth() * scale, sourceSlice.getHeight() * scale);
	}

	@Override
	protected void layout() {
		Rectangle slice = sliceRect;
        // Fixed borders take baseWidth minus the slice width; e.g. base width 30, slice x 10,
        // slice width 10 and width 100 leave a center of 80.
        float centerPartWidth = width - (baseWidth - slice.getWidth());
        float centerPartHeight = height - (baseHeight - slice.getHeight());

        // A stretch factor, e.g. 80 / 10 = 8; a zero slice size divides to infinity or NaN.
        float centerPartWidthScaler = centerPartWidth / slice.getWidth();
        float centerPartHeightScaler = centerPartHeight / slice.getHeight();

        // Right border width: with the numbers above, 30 - (10 + 10) = 10, so the right column
        // starts at 100 - 10 = 90.
        float rightPartWidth = baseWidth - (slice.getX() + slice.getWidth());

        // setting top blocks

        topLeft.setScaleX(1 * scale);
        topLeft.setScaleY(1 * scale);

        topCenter.setX(slice.getX());
        // The factor is multiplied by scale again; because the slice width is already scaled, the
        // product equals the center width divided by the unscaled slice width.
        topCenter.setScaleX(centerPartWidthScaler * scale);
        topCenter.setScaleY(1 * scale);

        topRight.setX(width - rightPartWidth);
        topRight.setScaleX(1 * scale);
        topRight.setScaleY(1 * scale);

        // setting middle blocks

        middleLeft.setY(slice.getY());
        middleLeft.setScaleX(1 * scale);
        middleLeft.setScaleY(centerPartHeightScaler * scale);

        middleCenter.setX(slice.getX());
        middleCenter.setY(slice.getY());
        middleCenter.setScaleX(centerPartWidthScaler * scale);
        middleCenter.setScaleY(centerPartHeightScaler * scale);

        middleRight.setX(width - rightPartWidth);
        middleRight.setY(slice.getY());
        middleRight.setScaleX(1 * scale);
        middleRight.setScaleY(centerPartHeightScaler * scale);

        // setting bottom blocks

        float downPartHeight = baseHeight - (slice.getHeight() + slice.getY());
        float bottomY = height - downPartHeight;
        bottomLeft.setX(0);
        bottomLeft.setY(bottomY);
        bottomLeft.setScaleX(1 * scale);
        bottomLeft.setScaleY(1 * scale);

        bottomCenter.setY(bottomY);
        bottomCenter.setX(slice.getX());
        bottomCenter.setScaleX(centerPartWidthScaler * scale);
        bottomCenter.setScaleY(1 * scale);

        bottomRight.setX(width - rightPartWidth);
        bottomRight.setY(bottomY);
        bottomRight.setScaleX(1 * scale);
        bottomRight.setScaleY(1 * scale);
	}
	
	/**
	 * The new piece has the old corner's unscaled frame size but no position or scale until layout
	 * runs again; it is appended after the other children.
	 */
	public void replaceBottomLeft() {
		Rectangle frame = ((TextureDisplayObject)bottomLeft).getTexture().getFrame();
		
		removeChild(bottomLeft);
		
		TextureDisplayObject img = new TextureDisplayObject(((TextureDisplayObject)middleCenter).getTexture());
		img.setFrameSize(frame.getWidth(), frame.getHeight());
		bottomLeft = img;
		addChild(img);
	}
	
	public void replaceTopLeft() {
		Rectangle frame = ((TextureDisplayObject)topLeft).getTexture().getFrame();
		
		removeChild(topLeft);
		
		// Reuses the center texture, cast from middleCenter, so the corner shows center fill
		// instead of its own art.
		TextureDisplayObject img = new TextureDisplayObject(((TextureDisplayObject)middleCenter).getTexture());
		img.setFrameSize(frame.getWidth(), frame.getHeight());
		topLeft = img;
		addChild(img);
	}
	
	public void replaceTopRight() {
		Rectangle frame = ((TextureDisplayObject)topRight).getTexture().getFrame();
		
		removeChild(topRight);
		
		TextureDisplayObject img = new TextureDisplayObject(((TextureDisplayObject)middleCenter).getTexture());
		img.setFrameSize(frame.getWidth(), frame.getHeight());

		topRight = img;
		addChild(img);
	}
}
