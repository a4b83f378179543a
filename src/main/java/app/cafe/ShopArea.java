/*
 * Builds, in the constructor, a landscape part holding the shop building, an orange tree, a fruit
 * stall and a bench view that starts hidden.
 */
package app.cafe;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;

public class ShopArea extends LandscapePart {
    public ShopBuilding shop;

    public ShopArea () {
        super(null);

        this.addChild((shop = new ShopBuilding("shop", 245)));
        // The shop starts with this area's visibility.
        this.shop.setVisible(this.isVisible());

        this.addChild(new SnowGroundView("orangeTree", 245));

        SnowGroundView bench = new SnowGroundView("bench2", 245);
        this.addChild(bench);
        bench.setVisible(false);

        this.addChild(new SnowGroundView("fruitStall", 245));
    }
}
