/*
 * Assembles the street scene as one landscape part. It adds a barrel ground view, then nine
 * buildings as children in a fixed order: house1, house2, house3, terminal, house4, house5,
 * house6, tower and house7. Every building gets the same 170 as its second argument, is kept in a
 * field and is made visible right after it is added. Getters expose houses one to five and the
 * terminal.
 */
package app.landscape.train;

import americana.street.landscape.EmptyHouse;
import app.landscape.actors.RandomZone;
import app.landscape.actors.StreetLife;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;

public final class StreetLandscape extends LandscapePart {
	private HouseInterior houseThree;
	private HouseFiveLandscape houseFive;
	private HouseFourLandscape houseFour;
	private HouseLayer terminal;
	private HouseOneLandscape houseOne;
	private HouseSixLandscape houseSix;
	private EmptyHouse tower;
	private HouseSevenLandscape houseSeven;
	private HouseTwoLandscape houseTwo;

	static {
		new Companion();
	}

	/**
	 * Each building is created, stored, added and then shown in turn, so the child order follows
	 * the order written here; moving a block changes where that building sits among the children.
	 */
	public StreetLandscape(StreetLife streetLife, RandomZone street) {
		super();
		addChild(new SnowGroundView("barrel", 170.0f));
		HouseOneLandscape houseLand = new HouseOneLandscape("house1", 170.0f);
		this.houseOne = houseLand;
		addChild(houseLand);
		houseLand.setVisible(true);

		HouseTwoLandscape house2Land = new HouseTwoLandscape("house2", 170.0f);
		this.houseTwo = house2Land;
		addChild(house2Land);
		house2Land.setVisible(true);

		// House three is a HouseInterior and the terminal is a HouseLayer rather than a room
		// landscape, so their getters return those types.
		HouseInterior houseLayer = new HouseInterior("house3", 170.0f);
		this.houseThree = houseLayer;
		addChild(houseLayer);
		houseLayer.setVisible(true);

		HouseLayer terminal = new HouseLayer("terminal", 170.0f);
		this.terminal = terminal;
		addChild(terminal);
		terminal.setVisible(true);

		HouseFourLandscape houseLand4 = new HouseFourLandscape("house4", 170.0f);
		this.houseFour = houseLand4;
		addChild(houseLand4);
		houseLand4.setVisible(true);

		HouseFiveLandscape houseLand5 = new HouseFiveLandscape("house5", 170.0f);
		this.houseFive = houseLand5;
		addChild(houseLand5);
		houseLand5.setVisible(true);

		HouseSixLandscape houseLand6 = new HouseSixLandscape("house6", 170.0f);
		this.houseSix = houseLand6;
		addChild(houseLand6);
		houseLand6.setVisible(true);

		// The tower is an EmptyHouse and is added between house6 and house7.
		EmptyHouse tower = new EmptyHouse("tower", 170.0f);
		this.tower = tower;
		addChild(tower);
		tower.setVisible(true);

		HouseSevenLandscape houseLand7 = new HouseSevenLandscape("house7", 170.0f);
        this.houseSeven = houseLand7;
        addChild(houseLand7);
        houseLand7.setVisible(true);
	}

	public final HouseOneLandscape getHouseOne() {
		return this.houseOne;
	}

	public final HouseTwoLandscape getHouseTwo() {
		return this.houseTwo;
	}

	public final HouseInterior getHouseThree() {
		return this.houseThree;
	}

	public final HouseFourLandscape getHouseFour() {
		return this.houseFour;
	}

	public final HouseFiveLandscape getHouseFive() {
		return this.houseFive;
	}

	public final HouseLayer getTerminal() {
		return this.terminal;
	}

	@Override
	protected void doAttach() {
		super.doAttach();
	}

	@Override
	protected void doStart() {
		super.doStart();
	}

	/**
	 * Holds no state; its private constructor means only code inside StreetLandscape can create
	 * one.
	 */
	public static final class Companion {
		private Companion() {
		}
	}
}
