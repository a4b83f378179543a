/*
 * Builds, in the constructor, a landscape part holding the far shop section, a for-sale sign and
 * two fence views.
 */
package app.cafe;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;

public class HouseBlock4 extends LandscapePart {
    public ShopSectionFar house;

    public HouseBlock4 () {
        super(null);
        this.addChild((house = new ShopSectionFar("first_line_house_4", 245)));
        // The house starts with this block's visibility.
        this.house.setVisible(this.isVisible());
        this.addChild(new SnowGroundView("signForSale", 245));
        this.addChild(new SnowGroundView("fence10", 245));
        this.addChild(new SnowGroundView("fence11", 245));
    }
}
