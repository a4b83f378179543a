/*
 * Builds, in the constructor, a landscape part holding the left shop section and its front decor:
 * a bush, a fence and three thuyas, each created with the same 245 value.
 */
package app.cafe;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;

public class HouseBlock1 extends LandscapePart {
    public ShopSectionLeft house;

    public HouseBlock1 () {
        super(null);

        this.addChild((house = new ShopSectionLeft("first_line_house_1", 245)));
        // The house starts with this block's visibility.
        this.house.setVisible(this.isVisible());

        this.addChild(new SnowGroundView("bush1", 245));
        this.addChild(new SnowGroundView("fence1", 245));
        this.addChild(new SnowGroundView("thuya1", 245));
        this.addChild(new SnowGroundView("thuya2", 245));
        this.addChild(new SnowGroundView("thuya3", 245));
    }
}
