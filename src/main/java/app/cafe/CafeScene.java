/*
 * Assembles the cafe street scene from six landscape parts, all shifted 245 on x. Each part starts
 * playback right after it is added as a child. The two house blocks that need the street life and
 * the random zone receive them before they are attached.
 */
package app.cafe;

import app.landscape.actors.RandomZone;
import app.ui.symbol.VehicleLayout;
import americana.street.life.AmericanaStreetLife;
import yo.lib.gl.stage.landscape.LandscapePart;

public class CafeScene extends LandscapePart
{
	public HouseBlock1 backdrop;
	
	public HouseBlock2 walls;
	
	public ShopArea sky;
	
	public HouseBlock3 streetBlock;

	public HouseBlock4 floorBlock;
	
	public CafeLandscape cafeBlock;
	
	public CafeScene(AmericanaStreetLife streeet, RandomZone area, VehicleLayout vehicleLayout){
		this.transformDeltaX(245);
		
		this.addChild(this.backdrop = new HouseBlock1());
		this.backdrop.setPlay(true);
		
		// the area is assigned before the block is added
		this.walls = new HouseBlock2(streeet);
		this.walls.areaInfo = area;
		this.addChild(this.walls);
		this.walls.setPlay(true);
		
		this.addChild(this.sky = new ShopArea());
		this.sky.setPlay(true);
		
		// It sits between the shop area and the third house block in the child stack.
		this.addChild(this.cafeBlock = new CafeLandscape());// here is the cafe object created
		this.cafeBlock.setPlay(true);
		
		this.streetBlock = new HouseBlock3(streeet);
		this.streetBlock.areaInfo = area;
		this.addChild(this.streetBlock);
		this.streetBlock.setPlay(true);
		
		this.addChild(this.floorBlock = new HouseBlock4());
		this.floorBlock.setPlay(true);					
	}
}
