/*
 * Assembles the right house block. doInit adds the house, a lounge seat, a postbox, yard decor and
 * fence views, placing seats and fences in depth by view scale. doStart registers the entrance
 * zone and the door controller as traffic routes and the lounge seat as decor. It then builds the
 * cafe path controller from these parts and attaches it, so the zone only routes visitors after
 * doStart.
 */
package app.cafe;

import app.landscape.actors.DoorController;
import app.landscape.actors.RandomZone;
import app.landscape.actors.StreetLife;
import app.street.seats.SeatingStreet;
import lib.core.FloatRange;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;

public class HouseBlock3 extends LandscapePart {
    /**
     * Unscaled fence depth. It is shared by fence6 and fence8 and passed on to the path
     * controller.
     */
    private static int fenceLength = 860;
    public ShopSectionRight house;
    public SeatingStreet loungePlace;
    public RandomZone areaInfo;
    public Area3Zone area3Zone;
    public DoorController door;
    /**
     * The cafe package's DoorController, separate from the imported one held in door.
     */
    public app.cafe.DoorController pathController;
    private StreetLife sceneGroup;

    public HouseBlock3 (StreetLife sceneGroup) {
        super(null);
        this.sceneGroup = sceneGroup;
    }

    @Override
    protected void doInit () {
        this.addChild((house = new ShopSectionRight("first_line_house_3", 245)));
        this.house.setVisible(this.isVisible());
        float tg = this.getViewScale();

        this.loungePlace = new SeatingStreet("loungePlace", 245, 2);
        // seatSpeed and the pseudo-depth share one scaled value: 929.0968 at view scale 1.
        this.loungePlace.setPseudoZ((this.loungePlace.seatSpeed = 929.0968f * tg));
        this.loungePlace.seatOffset = 1106 * tg;
        // Seat positions range from 844 to 873 at view scale 1.
        this.loungePlace.seatPoints = new FloatRange(844 * tg, 873 * tg);

        this.addChild(this.loungePlace);

        this.addChild(new SnowGroundView("bush2", 245));
        // The postbox flag swings when it is clicked.
        this.addChild(new Postbox("postbox", 245));
        this.addChild(new SnowGroundView("grill", 245));
        this.addChild(new SnowGroundView("pool", 245));
        this.addChild(new SnowGroundView("thuya4", 245));
        this.addChild(new SnowGroundView("thuya5", 245));
        this.addChild(new SnowGroundView("thuya6", 245));

        int length = HouseBlock3.fenceLength;

        SnowGroundView dob = new SnowGroundView("fence6", 245);
        dob.setPseudoZ(length * tg);
        this.addChild(dob);

        dob = new SnowGroundView("fence7", 245);
        dob.setPseudoZ(974 * tg);
        this.addChild(dob);

        dob = new SnowGroundView("fence8", 245);
        dob.setPseudoZ(length * tg);
        this.addChild(dob);

        // fence9 keeps its default depth.
        dob = new SnowGroundView("fence9", 245);
        this.addChild(dob);
    }

    @Override
    protected void doStart () {
        this.area3Zone = new Area3Zone(this, "area3");
        this.sceneGroup.addTrafficRoute(this.area3Zone);
        this.door = new DoorController(this.sceneGroup, this.house.door, "area3.house.door");
        this.sceneGroup.addTrafficRoute(this.door);
        this.sceneGroup.addDecor(this.loungePlace);

        // fenceLength times view scale, e.g. 860 at scale 1, becomes the path controller's
        // distance.
        this.pathController = new app.cafe.DoorController(
                this.areaInfo, this.loungePlace, this.door, this.area3Zone, HouseBlock3.fenceLength * this.getViewScale());
        this.pathController.attach();
    }
}
