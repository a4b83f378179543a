package yo.lib.gl.stage.landscape;

import celestial.SunGlowBox;

/**
 * Layer holding the sun glow box sized to the view's size.
 */
public class RendererLayer extends LandscapePart {
	private SunGlowBox glow;
	
	@Override
	protected void doAttach() {
		// The glow is created here, so doDetach and doLayout before this call hit a
		// null glow.
		getYostage();
		this.glow = new SunGlowBox(this.getView());
		getContainer().addChild(this.glow);
		this.glow.createGlowSprite();
		doLayout();
	}
	@Override
	protected void doDetach() {
		this.glow.dispose();
	}
	@Override
	protected void doLayout() {
		LandscapeView g = this.getView();
		// The glow is sized from the view's width and height.
		this.glow.setSize(g.getWidth(), g.getHeight());
	}
}
