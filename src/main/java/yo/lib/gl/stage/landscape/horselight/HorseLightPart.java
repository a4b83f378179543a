/*
 * Runs a Garland light in the part's container while the part is attached: doAttach builds it from
 * the stored settings, doPlay enables it, doDetach disposes it. updateLight recolours it from the
 * stage model's "light" colour and darkness after attach, on light changes and after each
 * horizontal shift. The two setters write to a live Garland, or store the value for the next
 * attach.
 */
package yo.lib.gl.stage.landscape.horselight;

import p.c.h.c.garland.Garland;
import app.core.time.StageChanges;
import rs.lib.mp.color.VectorUtils;
import yo.lib.gl.stage.landscape.LandscapePart;

public class HorseLightPart extends LandscapePart {
	private Garland light;
	float[] colorMatrix = VectorUtils.create();

	/**
	 * -1 means unset; any other value is copied to the Garland's period on attach.
	 */
	public int lightColor = -1;
	/**
	 * NaN means unset, so it is tested with Float.isNaN, because NaN never equals itself.
	 */
	public float lightOffsetX = Float.NaN;
	public float lightOffsetY = Float.NaN;
	private float lightRadius = 1;
	private float lightIntensity = 1;
	private int lightMode = 1;

	public HorseLightPart(String name) {
		super(name);
		widthMeters = 1000;
	}

	private void updateLight() {
		// light is null before attach, after detach, or when attach found no display object.
		if (this.light == null) return;
		this.stageModel.fillColorForType(this.colorMatrix, this.widthMeters, "light");
		boolean isNight = this.stageModel.light.isDark();
		this.light.setLightColors(this.colorMatrix, isNight);
	}

	@Override
	protected void doPlay(boolean isPlaying) {
		if (this.light == null) return;
		this.light.setEnabled(isPlaying);
	}

	@Override
	protected void doAttach() {
		if (this.displayObject == null) return;
		this.light = new Garland(this.getContainer(), this.getStageModel().ticker);
		this.light.setScene(this.getStageModel().seasonalDecor);
		this.light.setEnabled(this.isPlay());
		this.light.bulbScale = this.lightRadius;
		this.light.glowFactor = this.lightIntensity;
		this.light.setStyle(this.lightMode);
		if (this.lightColor != -1)  {
			this.light.period = this.lightColor;
		}
		if (!Float.isNaN(this.lightOffsetX)) this.light.threshold = this.lightOffsetX;
		if (!Float.isNaN(this.lightOffsetY)) this.light.step = this.lightOffsetY;
		// Colours the new light at once instead of waiting for the first stage change.
		this.updateLight();
	}

	@Override
	protected void doDetach() {
		if (this.light == null) return;
		this.light.dispose();
		this.light = null;
	}

	@Override
	protected void onUpdate(StageChanges changes) {
		if (changes.all || changes.light) {
			this.updateLight();
		}
	}

	@Override
	public void transformDeltaX(float value) {
		super.transformDeltaX(value);
		this.updateLight();
	}

	public void setLightMode(int value) {
		if (this.light != null) {
			this.light.setStyle(value);
		} else {
			this.lightMode = value;
		}
	}

	public void setIntensity(float value) {
		if (this.light != null) {
			this.light.glowFactor = value;
		} else {
			this.lightIntensity = value;
		}
	}
}
