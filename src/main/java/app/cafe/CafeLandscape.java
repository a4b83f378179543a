package app.cafe;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;

public class CafeLandscape extends LandscapePart
{
	public CafeBase cafe;
	
	public CafeLandscape()
	{
		// The part is built with a null argument.
		super(null);
		
		// the cafe shop which this landscape displays
		this.addChild(this.cafe = new CafeBase("cafe", 245));
		
		// Copies the visibility at construction time only. Later changes are not forwarded here.
		this.cafe.setVisible(isVisible());
		
		// The chairs and tables share the cafe's 245 offset so they line up with it.
		this.addChild(new SnowGroundView("cafeChair1", 245));
		
		this.addChild(new SnowGroundView("cafeChair2", 245));
		
		this.addChild(new SnowGroundView("cafeTable1", 245));
		
		this.addChild(new SnowGroundView("cafeChair3", 245));
		
		this.addChild(new SnowGroundView("cafeChair4", 245));
		
		this.addChild(new SnowGroundView("cafeTable2", 245));
	}
}
