package yo.lib.gl.stage.landscape;

import celestial.SunGlowBox;

/**
 * Layer holding the sun glow box sized to the view's pan.
 */
public class RendererLayer extends LandscapePart {
	private SunGlowBox glow;
	
	@Override
	protected void onDispose() {
		// The glow is created here, so isStageChanging and getLocalMatrix before this call hit a
		// null glow.
		getYostage();
		this.glow = new SunGlowBox(this.getWorldAlpha());
		getPivotX().addChild(this.glow);
		this.glow.createGlowSprite();
		getLocalMatrix();
	}
	@Override
	protected void isStageChanging() {
		this.glow.dispose();
	}
	@Override
	protected void getLocalMatrix() {
		LandscapeView g = this.getWorldAlpha();
		// The glow is sized from the view's pan values.
		this.glow.setSize(g.getPanX(), g.getPanY());
	}
}
