/*
 * Sets up the river water surface on top of WaterPart, using an alternate color ramp. createSprite
 * clips the water sprite to a scaled river rectangle, builds the main wave sheet from the stage
 * wave texture and, when enabled, a narrower reflection sheet set as the moon sheet. initSprites
 * sets wave density from the freezing state, and configureSprite sets wave scale from wind speed.
 */
package app.landscape.winter;

import engine.core.Gradient;
import engine.core.GradientPoint;
import app.render.gl.Texture;
import p.c.h.c.wave.AltColorRamp;
import p.c.h.c.wave.WaveSheet;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.util.MathUtil;
import yo.lib.gl.stage.landscape.parts.WaterPart;

public class RiverPart extends WaterPart {
	/**
	 * Unscaled clip rectangle; at view scale 2 it becomes x 0, y -4, width 830, height 130.
	 */
	private static final Rectangle riverBounds = new Rectangle(0, -2, 415, 65);
	
	private Gradient waveCurve;

	public RiverPart(){
		super("river/waterPart_mc", null);
		this.setColorScale(new AltColorRamp());
		this.waveCurve = new Gradient(new GradientPoint[]{
				new GradientPoint(0, 0.002f),
				new GradientPoint(8, 0.008f),
				new GradientPoint(15, 0.001f)});
	}
	
	@Override
	protected void createSprite() {
		float s = getViewScale();
		Rectangle clipRect = new Rectangle(riverBounds.getX() * s, riverBounds.getY() * s, riverBounds.getWidth() * s, riverBounds.getHeight() * s);
		waterSprite.setRect(clipRect);
		
		this.setValueRange(1000.0f, 2000.0f);
		Texture texture = getYostage().getTextures().waveTexture.getTexture();
		WaveSheet wave = new WaveSheet(texture);
		waterSprite.setMainSheet(wave);
		// Wave sizes scale with the view, while depths and eye distance stay in fixed units.
		wave.setScaleFactor(1.5f * s);
		wave.periodMs = 800;
		float waveSpreadWidth = 120;
		wave.spreadWidth = waveSpreadWidth;
		wave.setEyeDistance(120f);
		wave.setHeight(s * 140f);
		wave.setWidth(s * 230f);
		wave.setTopWidth(s * 150f);
		wave.setMinDepth(100f);
		wave.setMaxDepth(420f);
		
		// The reflection comes from createReflection on the main wave, then gets a narrower top
		// width and spread.
		if (enabled){
			WaveSheet wave2 = createReflection(wave);
			wave2.setTopWidth(s * 20);
			wave2.setMaxDepth(420f);
			wave2.spreadWidth = 20f;
			
			waterSprite.setMoonSheet(wave2);
		}

	}
	
	@Override
	protected void initSprites() {
		float windSpeed = Math.abs(stageModel.getSignedWindSpeed());
		((Float) waveCurve.valueAt(windSpeed)).floatValue();
		float density;
		// Freezing water gets zero density; otherwise a small fixed density applies.
		density = isFreezing() ? 0 : 0.0025000002f;
		
		WaveSheet wave = waterSprite.getMainSheet();
		wave.setDensity(density);
		wave.setRawScale(0.5f);
	}

	@Override
	protected void configureSprite(WaveSheet wave) {
		final double MAX_SPEED = 20;
		double windSpeed = stageModel.getSignedWindSpeed();
		double wind2 = windSpeed * windSpeed;
		// Squaring drops the wind sign, so -10 and 10 scale alike; at speed 20 the input hits the
		// upper bound 400 and the scale reaches 0.7, while calm air gives 0.4.
		float waterScale = MathUtil.map((float)wind2, 0.0f, (float)Math.pow(MAX_SPEED, 2), 0.4f, 0.7f);
		float wavDensity = MathUtil.map((float)wind2, 0.0f, (float)Math.pow(MAX_SPEED, 2), 0.01f, 0.02f);
		isFreezing();
		float density;
		density = 0.003f;
		wave.setDensity(density);
		wave.setRawScale(waterScale);
	}

	@Override
	protected void doAttach() {
		super.doAttach();
	}
	
	@Override
	protected void doDetach() {
		super.doDetach();
	}

}
