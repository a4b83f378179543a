/*
 * Configures the bridge river's animated water: a clipped wave sheet whose size scales with the
 * view, an optional reflection sheet, and density and scale taken from the stage. createSprite
 * sets up the sheets, and initSprites and configureSprite tune the main sheet. Attaching removes
 * any reflection again.
 */
package app.landscape.bridge;

import p.c.h.c.wave.AltColorRamp;
import p.c.h.c.wave.WaveSheet;

import engine.core.Gradient;
import engine.core.GradientPoint;
import app.render.gl.Texture;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.util.MathUtil;

public class WaterPart extends yo.lib.gl.stage.landscape.parts.WaterPart {
	/**
	 * Water area in unscaled units; at view scale 2 the clip becomes x 660, y 0, width 1380,
	 * height 150.
	 */
	private static final Rectangle waterBounds = new Rectangle(330, 0, 690, 75);
	private Gradient waveCurve = new Gradient(new GradientPoint[]{new GradientPoint(0, 0.002f), new GradientPoint(8, 0.008f), new GradientPoint(15, 0.001f)});
	
	public WaterPart() {
		super("water_mc/waterPart_mc",  null);
		setColorScale(new AltColorRamp());
	}
	
	@Override
	protected void createSprite() {
		float s = this.getViewScale();
		Rectangle clipRect = new Rectangle(waterBounds.getX() * s, waterBounds.getY() * s, waterBounds.getWidth() * s, waterBounds.getHeight() * s);
		this.waterSprite.setRect(clipRect);
		this.setValueRange(400, 1500);
		
		Texture sheetTexture = this.getYostage().getTextures().waveTexture.getTexture();
		WaveSheet sheet = new WaveSheet(sheetTexture);
		this.waterSprite.setMainSheet(sheet);
		sheet.setScaleFactor(5 * s);
		sheet.periodMs = 1800;
		sheet.spreadWidth = 120;
		sheet.setEyeDistance(120);
		sheet.setHeight(210 * s);
		sheet.setWidth(500 * s);
		sheet.setTopWidth(700 * s);
		sheet.setMinDepth(100);
		sheet.setMaxDepth(420);
		
		// The reflection sheet is made only when the part is enabled.
		if(this.enabled) {
			WaveSheet reflection = this.createReflection(sheet);
			reflection.setTopWidth(40 * s);
			reflection.setMaxDepth(420);
			reflection.spreadWidth = 20;
			this.waterSprite.setMoonSheet(reflection);
		}
	}

	@Override
	protected void initSprites() {
		float windSpeed = this.stageModel.getSignedWindSpeed();
		Gradient wc = this.waveCurve;
		float scale = (float)wc.evaluate(Math.abs(windSpeed));
		// Freezing water gets zero density; otherwise the density is 0.0005.
		float density = this.isFreezing() ? 0 : 0.0005f;
		
		WaveSheet sheet = this.waterSprite.getMainSheet();
		sheet.setDensity(density);
		sheet.setRawScale(0.5f);
	}
	

	@Override
	protected void configureSprite(WaveSheet sheet) {
		float windSpeed = this.stageModel.getSignedWindSpeed();
		windSpeed *= windSpeed;
		// Squaring removes the wind's sign. A speed of 20 in either direction reaches 400, the top
		// of the input range, and gives a scale of 0.7, while calm wind gives 0.4.
		float scale = MathUtil.map(windSpeed, 0, (float)Math.pow(20, 2), 0.4f, 0.7f);
		float density = MathUtil.map(windSpeed, 0, (float)Math.pow(20, 2), 0.01f, 0.02f);
		this.isFreezing();
		density = 0.003f;
		sheet.setDensity(density);
		sheet.setRawScale(scale);
	}
	
	@Override
	protected void doAttach() {
		super.doAttach();
		
		// When a reflection exists it is taken back out of the sprite and the value is fixed at
		// 400.
		DisplayObject reflection = this.waterSprite.getMoonSheet();
		if(reflection != null) {
			this.waterSprite.removeChild(reflection);
			this.setFixedValue(400);
		}
	}
	
	@Override
	protected void doDetach() {
		super.doDetach();
	}
}
