/*
 * Builds the street's second-row scenery as one landscape part. The constructor first shifts the
 * part sideways. It then creates each building, a hidden snow-ground flag layer and a country flag
 * sprite, and adds them all as children. The buildings are kept in public fields so that code
 * holding this part can reach their doors and garlands.
 */
package americana.street.landscape;

import app.landscape.flag.CountryFlagSprite;
import app.landscape.garland.GarlandDoorLandscape;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;

public class AmericanaLandscape extends LandscapePart {
	public HouseWindows houseWindows;
	public HouseWithGarland church;
	public CinemaPosters cinema;
	public GarlandDoorLandscape townHall;
	public SchoolHouse school;
	public HouseWithDoors houseDoors;
	public EmptyHouse emptyHouse;

	public AmericanaLandscape(String name) {
		super(name);
		transformDeltaX(300f);
		this.houseWindows = new HouseWindows("second_line_house_1", 310f);
		addChild(this.houseWindows);
		this.houseWindows.setVisible(true);
		this.church = new HouseWithGarland("church", 310f);
		addChild(this.church);
		this.church.setVisible(true);
		this.cinema = new CinemaPosters("cinema", 310f);
		addChild(this.cinema);
		this.cinema.setVisible(true);
		this.townHall = new GarlandDoorLandscape("town_hall");
		addChild(this.townHall);
		this.townHall.setVisible(true);
		// Added as a child but hidden and unclipped, so it is present in the part without being
		// drawn.
		SnowGroundView flag = new SnowGroundView("flag", 310f);
		flag.clipEnabled = false;
		flag.setVisible(false);
		addChild(flag);
		// Frame height, flag height, total height and horizontal position in meters are all set
		// before the sprite is added. It gets no setVisible call, unlike the buildings.
		CountryFlagSprite flag2 = new CountryFlagSprite("flag2", 310f);
		flag2.setFrameHeight(860f);
		flag2.setFlagHeight(40);
		flag2.setHeight(650);
		flag2.xMeters = 1030;
		addChild(flag2);
		this.school = new SchoolHouse("school", 310f);
		addChild(this.school);
		this.school.setVisible(true);
		this.houseDoors = new HouseWithDoors("second_line_house_2", 310f);
		addChild(this.houseDoors);
		this.houseDoors.setVisible(true);
		this.emptyHouse = new EmptyHouse("second_line_house_3", 310f);
		addChild(this.emptyHouse);
		this.emptyHouse.setVisible(true);
	}
}
