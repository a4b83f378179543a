/*
 * Assembles the seaside layer. The constructor positions the shared camera and adds the water,
 * yacht, cutter, motor vessel, mast, beacon and steep ground parts in a fixed order. On attach it
 * inserts one empty container per VesselSpec into the scene's display object, and yacht and motor
 * vessel parts later add their boats there by variant index. Detach removes those containers
 * again.
 */
package app.landscape.seaside;

import engine.core.Config;

import rs.lib.Kicker;
import engine.core.Log2;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;

public class SeaScene extends LandscapePart {

	public static float seaDistance = 800;

	public static float cameraY = 120;

	public static final float[] STEEP_DISTANCES = new float[]{600, 680, 1500};

	/**
	 * The array index is the variant and channel number. An entry with a layer name puts its
	 * channel beneath that steep layer.
	 */
	public static VesselSpec[] vesselSpecs = new VesselSpec[]{
		// normal channel
		new VesselSpec(76.3f, 895.3f, 0, 0, 265, 655, null), 
		
		// steep layers
		new VesselSpec(71.3f, 851.3f, 0, 0, 785, 800, "steep1_mc"), 
		new VesselSpec(76.3f, 613.3f, 0, 0, 1055, 1535, "steep2_mc"),
		new VesselSpec(51.300003f, 514.3f, 0, 0, 2200, 2200, "steep3_mc") 
	};
	
	public static float vesselOffsetY = 200;

	private Kicker camera = new Kicker();

	private WaterPart waterPart;

	private YachtManager yachtManager;

	private CutterSpawner lightPart;

	private MotorVesselManager motorVessels;

	private MastsSway landPart;

	private BeaconLandscape skyPart;

	private DisplayObjectContainer[] channels;

	public SeaScene() {
		super("sea_mc");
		
		camera.setY(cameraY);
		camera.setZ(150);
		setZ(seaDistance);
		
		waterPart = new WaterPart();
		addChild(waterPart);
		
		yachtManager = new YachtManager();
		addChild(yachtManager);
		
		lightPart = new CutterSpawner();
		addChild(lightPart);
		
		motorVessels = new MotorVesselManager();
		addChild(motorVessels);
		
		landPart = new MastsSway();
		addChild(landPart);
		
		skyPart = new BeaconLandscape();
		// In compact mode the beacon part is hidden and moved to distance 350.
		if (Config.compactMode) {
			skyPart.setVisible(false);
			skyPart.setZ(350);
		}
		addChild(skyPart);
		// Adds one SnowGroundView per distance, named steep1_mc to steep3_mc to match the layer
		// names the specs refer to.
		for(int i = 0; i < STEEP_DISTANCES.length; i++) {
			float x = STEEP_DISTANCES[i];
			SnowGroundView part = new SnowGroundView("steep" + (i + 1) + "_mc", x);
			addChild(part);
		}
	}

	public Kicker getCamera() {
		return camera;
	}

	public DisplayObjectContainer[] getChannels() {
		return channels;
	}

	@Override
	protected void onAttachShallow() {
		DisplayObjectContainer dob = getContainer();
		channels = new DisplayObjectContainer[vesselSpecs.length];
		for(int i = 0; i < vesselSpecs.length; i++) {
			VesselSpec props = vesselSpecs[i];
			String name = "channel" + (i + 1) + "_mc";
			DisplayObjectContainer channelMc = new DisplayObjectContainer();
			channelMc.name = name;
			// Inserting at the layer's index places the channel just before it in the child list,
			// so that layer draws over the boats in it.
			if (props.layerName != null) {
				DisplayObject wrapped = dob.findDob(props.layerName);
				int index = dob.getChildren().indexOf(wrapped);
				dob.addChildAt(channelMc, index);
			}
			else {
				dob.addChild(channelMc);
			}
			channels[i] = channelMc;
		}
	}

	@Override
	protected void doDetach() {
		for(int i = 0; i < channels.length; i++) {
			DisplayObject channelMc = channels[i];
			channelMc.parent.removeChild(channelMc);
		}
		// The array stays empty until the next attach rebuilds it.
		channels = new DisplayObjectContainer[0];
	}
	
}
