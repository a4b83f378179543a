/*
 * Assembles the centre house block. doInit adds the house, a bench, fence views and a shadow,
 * placing them in depth by view scale. doStart then wires the block into the street life: the zone
 * and the door controller become traffic routes and the bench becomes decor. Only after that is
 * the cafe path controller built from them and attached, so zone spawning needs doStart to have
 * run.
 */
package app.cafe;

import app.landscape.actors.DoorController;
import app.landscape.actors.RandomZone;
import app.landscape.actors.StreetLife;
import app.street.seats.SeatingStreet;
import lib.core.FloatRange;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;
import yo.lib.gl.stage.landscape.parts.TintSeasonBook;

public class HouseBlock2 extends LandscapePart {
    /**
     * Unscaled fence depth. It is used for the fence2 and fence3 views and again as the distance
     * given to the path controller.
     */
    private static int fenceLength = 860;
    public ShopSectionCenter house;
    public SeatingStreet bench;
    public RandomZone areaInfo;
    public Area2Zone area2Zone;
    public DoorController door;
    /**
     * The cafe package's DoorController, separate from the imported one held in door; visitors are
     * routed through its routeVisitor.
     */
    public app.cafe.DoorController pathController;
    private StreetLife sceneGroup;

    public HouseBlock2 (StreetLife sceneGroup) {
        super(null);
        this.sceneGroup = sceneGroup;
    }

    @Override
    protected void doInit () {
        float tg = this.getViewScale();

        this.addChild((house = new ShopSectionCenter("first_line_house_2", 245)));
        this.house.setVisible(this.isVisible());

        this.bench = new SeatingStreet("bench1", 245, 2);
        // Assigned inline, so seatSpeed and the pseudo-depth share one scaled value: 930.0968 at
        // view scale 1.
        this.bench.setPseudoZ((this.bench.seatSpeed = 930.0968f * tg));
        this.bench.seatOffset = 1101 * tg;
        // Seat positions range from 170 to 190 at view scale 1, doubling at scale 2.
        this.bench.seatPoints = new FloatRange(170 * tg, 190 * tg);
        this.addChild(this.bench);

        int length = HouseBlock2.fenceLength;

        LandscapePart dob = new SnowGroundView("fence2", 245);
        dob.setPseudoZ(length * tg);
        this.addChild(dob);

        dob = new SnowGroundView("fence3", 245);
        dob.setPseudoZ(length * tg);
        this.addChild(dob);

        dob = new SnowGroundView("fence4", 245);
        dob.setPseudoZ(974 * tg);
        this.addChild(dob);

        // fence5 keeps its default depth.
        dob = new SnowGroundView("fence5", 245);
        this.addChild(dob);

        dob = new TintSeasonBook("shadow", 245);
        dob.setPseudoZ(852 * tg);
        this.addChild(dob);
    }

    @Override
    protected void doStart () {
        this.area2Zone = new Area2Zone(this, "area2");
        this.sceneGroup.addTrafficRoute(this.area2Zone);
        this.door = new DoorController(this.sceneGroup, this.house.door, "area2.house.door");
        this.sceneGroup.addTrafficRoute(this.door);
        this.sceneGroup.addDecor(this.bench);

        // The distance passed is fenceLength times view scale, e.g. 860 at scale 1 or 1720 at
        // scale 2, the same depth given to fence2 and fence3.
        this.pathController = new app.cafe.DoorController(
                this.areaInfo, this.bench, this.door, this.area2Zone, HouseBlock2.fenceLength * this.getViewScale());
        this.pathController.attach();
    }
}
