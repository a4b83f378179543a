/*
 * Colours a display object from the stage light. The model fills its colour transform for the
 * part's width, and its alpha follows the gray level of the light colour. Attach applies this
 * once, and later full or light updates apply it again.
 */
package yo.lib.gl.stage.landscape.parts;

import platform.core.color.TintSource;
import platform.core.color.TintUtil;

import app.core.time.StageChanges;
import app.core.time.YoStageModel;

import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.util.MathUtil;

import yo.lib.gl.stage.landscape.LandscapePart;

public class TintSeasonBook extends LandscapePart {

	private TintSource tintSource = new TintSource();

	public TintSeasonBook(String id, float width) {
		super(id);

		this.widthMeters = width;
	}

	private void applyTint() {
		YoStageModel model = this.stageModel;
		model.fillColor(this.displayObject.getColorTransform(), this.widthMeters);
		this.displayObject.applyColorTransform();

		TintUtil.apply(model.light.getLightColor(), this.tintSource);
		float gray = this.tintSource.getValue();
		float tintAlpha = 0.72f;
		// Alpha is 0.72 times the factor MathUtil.interpolate derives from gray over the 0.7 to
		// 0.4 range onto 0 to 1. For example, a factor of 0.5 gives an alpha of 0.36.
		float tintingFactor = MathUtil.interpolate(gray, 0.7f, 0.4f, 0.0f, 1.0f);
		float alpha = tintAlpha * tintingFactor;
		this.displayObject.setAlpha(alpha);
	}

	@Override
	protected void onUpdate(StageChanges dispatchedDelta) {
		if (dispatchedDelta.all || dispatchedDelta.light) {
			this.applyTint();
		}
	}


	@Override
	protected void doAttach() {
		// Touches are not passed down to the children of the tinted container.
		this.applyTint();
		((DisplayObjectContainer) displayObject).setTouchChildren(false);
	}

	@Override
	protected void doDetach() {
		// intentionally empty
	}

}
