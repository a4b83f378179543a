/*
 * Shows a clock as a landscape part and owns a ClockFace between attach and detach, passing it the
 * play state. It recolors the face and hands from the stage model's color fills: at night the face
 * uses the light transform while the hands keep the regular one. Stage changes trigger a full
 * refresh or only a palette update.
 */
package app.clock;

import app.core.time.StageChanges;
import app.render.gl.Engine;

import rs.lib.gl.control.DisplayUtil;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;

import yo.lib.gl.stage.landscape.LandscapePart;

public class ClockView extends LandscapePart {

	private ClockFace face;

	public ClockView(String name, float heightMeters) {
		super(name);
		// The height is stored as widthMeters, which is then passed to both color fills.
		this.widthMeters = heightMeters;
	}

	private void refreshFace() {
		face.refresh();
		applyPalette();
	}

	private void applyPalette() {
		boolean isNight = stageModel.light.isDark();

		DisplayObjectContainer face = getContainer();
		float[] colorMatrix1 = Engine.instance.requestColorTransform();
		stageModel.fillColor(colorMatrix1, widthMeters);
		float[] colorMatrix2 = Engine.instance.getLightColorTransform();
		stageModel.fillColorForType(colorMatrix2, widthMeters, "light");
		DisplayObject body = face.findDob("face");
		DisplayObject hH = face.findDob("hour_handle");
		DisplayObject mH = face.findDob("minute_handle");

		body.setColorTransform(!isNight ? colorMatrix1 : colorMatrix2);
		hH.setColorTransform(colorMatrix1);
		mH.setColorTransform(colorMatrix1);
	}

	@Override
	protected void doPlay (boolean value) {
		face.setPlaying(value);
	}

	@Override
	protected void doAttach () {
		DisplayObjectContainer face = getContainer();
		// A hit area is built from the bounds only when none is set, so clicks on the face can
		// reach the ClockFace click handler.
		if (face.getHitArea() == null) {
			face.setHitArea(DisplayUtil.instance.getBounds(face));
		}

		// The ClockFace is created here and disposed in doDetach, so the two calls must
		// come in pairs.
		this.face = new ClockFace(getLandscape(), face);
		this.face.setPlaying(isPlay());
		refreshFace();
	}

	@Override
	protected void doDetach () {
		face.dispose();
	}

	@Override
	protected void onUpdate (StageChanges delta) {
		// A full change or any delta refreshes the hands and palette, and otherwise only a light
		// change recolors.
		boolean doAll = delta.all || delta.delta != null;
		if (doAll) {
			refreshFace();
		}
		else {
			if (delta.light) applyPalette();
		}
	}

}
