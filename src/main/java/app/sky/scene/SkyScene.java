/*
 * Assembles the sky from layers added in this order: mist gradient, night sky, moon, sun, a ground
 * layer that holds the planes, clouds, overcast sheet, lightning and rainbow. It reacts to
 * SkyModelDelta events from its model by moving, resizing and rescaling itself and by toggling the
 * moon, sun and cloud layers. Before each validation it stretches every direct layout child to its
 * own size. The child layers receive this scene and reach the model, atlas and texture through it.
 */
package app.sky.scene;

import app.stage.LandscapeStage;
import celestial.MoonBox;
import celestial.SunBox;
import app.weather.cloud.CloudSkyContainer;
import app.weather.cloud.OvercastCloudView;
import app.sky.lightning.LightningBox;
import app.sky.model.SkyModelDelta;
import app.planes.GroundLayer;
import app.planes.PlaneLayer;
import rainbow.RainbowBox;
import sky.starfield.NightSky;
import rs.lib.mp.event.DataEvent;
import app.render.gl.Texture;
import app.render.gl.TextureOwner;
import rs.lib.gl.texture.TextureAtlas;
import app.stage.TextureController;
import rs.lib.mp.pixi.DisplayObjectContainer;
import engine.core.color.gradient.ColorStop;

import java.util.ArrayList;

public class SkyScene extends ScenePart {

	private final TextureController viewport;
	private final TextureOwner renderer;
	public SkyColorQuads gradientLayer;
	public NightSky skyBackground;
	public SunBox sunLayer;
	public MoonBox moonLayer;
	public PlaneLayer planeLayer;
	public CloudSkyContainer cloudLayer;
	public OvercastCloudView overcastLayer;
	public LightningBox lightningLayer;
	public RainbowBox rainbowLayer;

	public SkyScene(LandscapeStage sceneParent, TextureController viewport, TextureOwner renderer) {
		super(sceneParent);
		this.viewport = viewport;
		this.renderer = renderer;
		this.name = "ClassicSky";

		// The gradient layer gets the model itself, while the other layers take this scene.
		this.addChild(this.gradientLayer = new SkyColorQuads(model));
		this.addChild(this.skyBackground = new NightSky(this));

		this.addChild(this.moonLayer = new MoonBox(this));
		// Initial visibility follows the model; handleEvent sets it again only when a delta has
		// allChanged.
		this.moonLayer.setVisible3(model.isMoonShown());

		this.addChild(this.sunLayer = new SunBox(this));
		this.sunLayer.setVisible3(model.isSunShown());

		DisplayObjectContainer groundLayer = new GroundLayer(this);
		this.addChild(groundLayer);

		// Planes sit inside the ground layer rather than directly in the scene, so
		// stretchChildren, which touches only direct children, does not resize them.
		groundLayer.addChild(this.planeLayer = new PlaneLayer(this));

		this.addChild(this.cloudLayer = new CloudSkyContainer(this));
		this.cloudLayer.setVisible3(model.isSkyShown());

		this.addChild(this.overcastLayer = new OvercastCloudView(this));

		this.addChild(this.lightningLayer = new LightningBox(this));

		this.addChild(this.rainbowLayer = new RainbowBox(this));
	}

	@Override
	protected void handleEvent(DataEvent e) {
		// The cast requires every event from the model to carry a SkyModelDelta.
		SkyModelDelta delta = (SkyModelDelta)e.data;
		// The offset is applied again when the sun changed or on a full change.
		if(delta.sunChanged || delta.allChanged) {
			this.setX(model.getOffsetX());
			this.setY(model.getOffsetY());
		}

		if(delta.sizeChanged || delta.allChanged) {
			// Height is rounded up, so a model height of 300.2 gives 301.
			this.setSize(model.getWidth(), (int)Math.ceil(model.getHeight()));
			this.setUniformScale(model.getScale());
		}

		if(delta.allChanged) {
			this.moonLayer.setVisible3(model.isMoonShown());
			this.sunLayer.setVisible3(model.isSunShown());
			this.cloudLayer.setVisible3(model.isSkyShown());
		}
	}

	@Override
	protected void onBeforeValidate() {
		// Runs before validation so every LayoutBox child matches the scene's current width and
		// height.
		this.stretchChildren();
	}

	@Override
	protected void onOnStageChanged(boolean value) {
		if(value) {
			// On entering the stage, size and scale come from the model without the rounding that
			// handleEvent applies to height.
			this.setSize(model.getWidth(), model.getHeight());
			this.setUniformScale(model.getScale());
		}
	}

	public TextureAtlas getSkyAtlas() {
		// The sky atlas is the controller's sky field.
		return this.viewport.sky;
	}

	public Texture getTexture() {
		return this.renderer.getTexture();
	}

	public void refresh() {
		this.setUniformScale(model.getScale());
	}

	/** The cover (mist) gradient the overcast cloud sheet is tinted with. */
	public ArrayList<ColorStop> getCloudCover() {
		return model.getMistCover().getGradient();
	}
}
