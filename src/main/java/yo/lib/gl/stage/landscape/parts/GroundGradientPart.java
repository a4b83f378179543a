/*
 * Colors a four-vertex gradient image on the ground from the stage light, using a bottom shade and
 * a top shade, and can add a solid quad under it. updateGradient finds the image, which is either
 * the display object itself or its "content" child. It uses the "snow" color type in winter when
 * seasonAware is set, and "ground" otherwise. It then writes per-vertex color transforms, paired
 * by orientation. When fillBelow is set, attach inserts a quad reaching down to the land height,
 * and updateGradient paints that quad with the bottom shade; detach removes it.
 */
package yo.lib.gl.stage.landscape.parts;

import engine.core.Log2;
import rs.lib.mp.color.VectorUtils;
import app.render.gl.ColorQuad;
import app.render.gl.TextureDisplayObject;

import app.core.time.StageChanges;

import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.util.ObjectUtil;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.model.location.climate.SeasonMap;

public class GroundGradientPart extends LandscapePart {
	public String orientation = "vertical";
	public boolean seasonAware = false;
	/**
	 * The top and bottom values are passed to fillColorForType to get the shade for the top and
	 * bottom vertex pairs.
	 */
	private float topValue = 0.0F;
	private float bottomValue = 0.0F;

	public GroundGradientPart(String name, float top, float bottom) {
		super(name);
		this.transformDeltaX(bottom);
		this.topValue = top;
		this.bottomValue = bottom;
	}

	private void updateGradient() {
		TextureDisplayObject image;
		if (!(this.displayObject instanceof TextureDisplayObject)) {
			// When the object is not the image itself it must be a container; a missing "content"
			// child leaves image null, which is handled below.
			image = (TextureDisplayObject)((DisplayObjectContainer)this.displayObject).findDob("content");
		} else {
			if (!(this.displayObject instanceof TextureDisplayObject)) {
				Log2.error("unexpected dob type");
			}

			image = (TextureDisplayObject)this.displayObject;
		}

		if (image == null) {
			Log2.error("dob instanceof not Image, dob=" + this.displayObject);
			if (this.displayObject != null) {
				Log2.error("dob name=" + this.displayObject.name);
			}

		} else {
			String seasonId = this.getStageModel().getDay().getSeasonId();
			String token = "ground";
			// The snow color type is used only when seasonAware is set and the day's season is
			// winter.
			if (this.seasonAware && ObjectUtil.equal(seasonId, SeasonMap.SEASON_WINTER)) {
				token = "snow";
			}

			float[] q = VectorUtils.create();
			this.stageModel.fillColorForType(q, bottomValue, token);
			// The fill quad gets the bottom shade on all four vertices, so it continues the lower
			// edge of the gradient.
			if (this.belowQuad != null) {
				for (int i = 0; i < 4; i++) this.belowQuad.setColorTransform(i, q);
			}
			// Vertical pairs the bottom shade with vertices 0 and 1 and the top shade with 2 and
			// 3; horizontal uses 0 and 3 for the bottom and 1 and 2 for the top.
			if (ObjectUtil.equal(this.orientation, "vertical")) {
				image.setColorTransform(0, q);
				image.setColorTransform(1, q);
			} else {
				image.setColorTransform(0, q);
				image.setColorTransform(3, q);
			}

			this.stageModel.fillColorForType(q, topValue, token);
			if (this.orientation == "vertical") {
				image.setColorTransform(2, q);
				image.setColorTransform(3, q);
			} else {
				image.setColorTransform(1, q);
				image.setColorTransform(2, q);
			}

		}
	}

	@Override
	protected void onUpdate(StageChanges dirtyMask) {
		if (dirtyMask.all || dirtyMask.light) {
			this.updateGradient();
		}
	}

	@Override
	protected void doAttach() {
		// Without a display object, neither the fill nor the gradient is set up.
		if (this.displayObject == null) {
			return;
		}
		// The fill is attached before updateGradient so that the quad is colored in the same pass.
		if (this.fillBelow) this.attachFill();
		this.updateGradient();
	}

	@Override
	protected void doDetach() {
		this.detachFill();
	}

	/** Fills below the gradient down to the land's bottom, in the bottom shade (the ground shows under the strip). */
	public boolean fillBelow = false;
	private ColorQuad belowQuad;

	private void attachFill() {
		DisplayObjectContainer parent = this.displayObject.parent;
		if (parent == null) return;
		TextureDisplayObject image = this.displayObject instanceof TextureDisplayObject ? (TextureDisplayObject) this.displayObject
				: (TextureDisplayObject) ((DisplayObjectContainer) this.displayObject).findDob("content");
		if (image == null) return;
		// Example: y 300 and scaled height 100 give bottom 400; with land height 500 the quad is
		// 100 tall at y 400, and a land height of 400 or less adds no quad.
		float bottom = this.displayObject.getY() + image.getScaledHeight();
		float landBottom = this.getView().landPart.getHeight();
		if (landBottom <= bottom) return;
		ColorQuad quad = new ColorQuad();
		quad.name = "fillBelow";
		quad.setX(this.displayObject.getX());
		quad.setY(bottom);
		quad.setWidth(image.getScaledWidth());
		quad.setHeight(landBottom - bottom);
		// Inserting at the image's own index places the quad just before the image in the parent's
		// child order.
		parent.addChildAt(quad, parent.getChildren().indexOf(this.displayObject));
		this.belowQuad = quad;
	}

	private void detachFill() {
		ColorQuad quad = this.belowQuad;
		if (quad == null) return;
		// The quad is unparented, disposed and then cleared, so a later attach can create a new
		// one.
		if (quad.parent != null) quad.parent.removeChild(quad);
		quad.dispose();
		this.belowQuad = null;
	}
}
