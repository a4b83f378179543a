/*
 * Static tables for dressing train cars. Weighted lists cover container and tank cargo, field
 * graphics, light, paint, lamp, banner, accent, stripe and tint colours, and hazard icons; there
 * is also a plain list of cargo names, two fixed colour arrays and eleven fixed map points. Every
 * getter returns the shared instance, so all callers see the same objects. Each Pair gives a
 * weight first and then the entry, and the weights are written as is: containerCargoTypes adds up
 * to 4.2, with barrels at 0.2 against 1.0 for tank.
 */
package app.stage.train;

import java.util.List;

import kotlin.Pair;

import engine.lib.random.WeightedList;
import rs.lib.mp.pixi.Point;

public final class TrainConfig {
	private static final Point mapPointA = new Point(23.75f, -99.9f);
	private static final Point mapPointB = new Point(23.7f, -97.55f);
	private static final Point mapPointC = new Point(10.55f, -86.05f);
	private static final Point mapPointD = new Point(45.0f, -107.0f);
	private static final Point mapPointE = new Point(11.65f, -116.25f);
	private static final Point mapPointF = new Point(116.0f, 39.0f);
	private static final Point mapPointG = new Point(11.65f, -47.4f);
	private static final Point mapPointH = new Point(11.65f, -99.05f);
	private static final Point mapPointI = new Point(49.65f, -86.1f);
	private static final Point mapPointJ = new Point(21.55f, -73.45f);
	private static final Point mapPointK = new Point(11.65f, -98.9f);
	/**
	 * Three entries share the top weight of 1.0, and barrels has the lowest at 0.2.
	 */
	private static final WeightedList<String> containerCargoTypes = new WeightedList<>(new Pair[]{new Pair(Float.valueOf(0.6f), "openContainer"), new Pair(Float.valueOf(0.4f), "wood"), new Pair(Float.valueOf(1.0f), "tank"), new Pair(Float.valueOf(1.0f), "ntv"), new Pair(Float.valueOf(1.0f), "container"), new Pair(Float.valueOf(0.2f), "barrels")});
	private static final WeightedList<String> tankCargoTypes = new WeightedList<>(new Pair[]{new Pair(Float.valueOf(0.4f), "empty"), new Pair(Float.valueOf(0.1f), "well"), new Pair(Float.valueOf(1.0f), "oil"), new Pair(Float.valueOf(1.0f), "oink"), new Pair(Float.valueOf(1.0f), "milk"), new Pair(Float.valueOf(0.5f), "water"), new Pair(Float.valueOf(1.0f), "chem"), new Pair(Float.valueOf(0.5f), "alcohol"), new Pair(Float.valueOf(0.5f), "sulfuric"), new Pair(Float.valueOf(0.5f), "propane"), new Pair(Float.valueOf(0.3f), "vegOil")});
	/**
	 * All eight field types carry the same weight of 0.1.
	 */
	private static final WeightedList<String> fieldTypes = new WeightedList<>(new Pair[]{new Pair(Float.valueOf(0.1f), "empty"), new Pair(Float.valueOf(0.1f), "horizon"), new Pair(Float.valueOf(0.1f), "chinese"), new Pair(Float.valueOf(0.1f), "green"), new Pair(Float.valueOf(0.1f), "sunrise"), new Pair(Float.valueOf(0.1f), "colombos"), new Pair(Float.valueOf(0.1f), "wheat"), new Pair(Float.valueOf(0.1f), "bananas")});
	/**
	 * A plain unweighted list, unlike the tables around it.
	 */
	private static final List<String> cargoNames = kotlin.collections.CollectionsKt.listOf(new String[]{"empty", "coal", "sand"});
	private static final WeightedList<Integer> lightColors = new WeightedList<>(new Pair[]{new Pair(Float.valueOf(1.0f), 14341365), new Pair(Float.valueOf(0.5f), 16777215)});
	private static final WeightedList<Integer> paintColors = new WeightedList<>(new Pair[]{new Pair(Float.valueOf(1.0f), 6974058), new Pair(Float.valueOf(0.5f), 13854611), new Pair(Float.valueOf(0.2f), 15632944), new Pair(Float.valueOf(0.2f), 2785476), new Pair(Float.valueOf(0.1f), 5289836)});
	private static final WeightedList<String> hazardIcons = new WeightedList<>(new Pair[]{new Pair(Float.valueOf(1.0f), "atom"), new Pair(Float.valueOf(0.5f), "biohazard"), new Pair(Float.valueOf(0.5f), "scull")});
	private static final WeightedList<Integer> lampColors = new WeightedList<>(new Pair[]{new Pair(Float.valueOf(1.0f), 5213879), new Pair(Float.valueOf(0.2f), 3953788), new Pair(Float.valueOf(0.2f), 5407310)});
	private static final WeightedList<Integer> bannerColors = new WeightedList<>(new Pair[]{new Pair(Float.valueOf(1.0f), 12299169)});
	/**
	 * mainColor is not final, so accentColors and paletteColors read its value during class
	 * initialization; it must stay declared above them, or they would read 0. bodyColor is a final
	 * constant, so it has no such ordering rule.
	 */
	private static int mainColor = 11681866;
	private static final WeightedList<Integer> accentColors = new WeightedList<>(new Pair[]{new Pair(Float.valueOf(1.0f), Integer.valueOf(mainColor))});
	/**
	 * stripeColors depends on trimColor in the same way, as paletteColors does on roofColor.
	 */
	private static int trimColor = 5931355;
	private static final WeightedList<Integer> stripeColors = new WeightedList<>(new Pair[]{new Pair(Float.valueOf(1.0f), Integer.valueOf(trimColor))});
	private static final WeightedList<Integer> tintColors = new WeightedList<>(new Pair[]{new Pair(Float.valueOf(1.0f), 4625508)});
	/**
	 * A plain array, not a weighted list.
	 */
	private static final Integer[] shadeColors = {7816756, 5399106};
	private static final int bodyColor = 10915693;
	private static int roofColor = 6789014;
	/**
	 * Seven entries that mix the named colours with literal values.
	 */
	private static final Integer[] paletteColors = {Integer.valueOf(bodyColor), 3564691, Integer.valueOf(mainColor), Integer.valueOf(roofColor), 12991812, 1535340, 13593915};

	public static final WeightedList<String> getContainerCargoTypes() {
		return containerCargoTypes;
	}

	public static final WeightedList<String> getTankCargoTypes() {
		return tankCargoTypes;
	}

	public static final WeightedList<String> getFieldTypes() {
		return fieldTypes;
	}

	public static final List<String> getCargoNames() {
		return cargoNames;
	}

	public static final WeightedList<Integer> getLightColors() {
		return lightColors;
	}

	public static final WeightedList<Integer> getPaintColors() {
		return paintColors;
	}

	public static final WeightedList<String> getHazardIcons() {
		return hazardIcons;
	}

	public static final WeightedList<Integer> getLampColors() {
		return lampColors;
	}

	public static final WeightedList<Integer> getBannerColors() {
		return bannerColors;
	}

	public static final WeightedList<Integer> getAccentColors() {
		return accentColors;
	}

	public static final WeightedList<Integer> getStripeColors() {
		return stripeColors;
	}

	public static final WeightedList<Integer> getTintColors() {
		return tintColors;
	}

	/**
	 * Both arrays are returned by reference, so any write to them changes what every later caller
	 * gets.
	 */
	public static final Integer[] getShadeColors() {
		return shadeColors;
	}

	public static final Integer[] getPaletteColors() {
		return paletteColors;
	}

	/**
	 * The map point getters hand back the same Point objects each time.
	 */
	public static final Point getMapPointA() {
		return mapPointA;
	}

	public static final Point getMapPointB() {
		return mapPointB;
	}

	public static final Point getMapPointC() {
		return mapPointC;
	}

	public static final Point getMapPointD() {
		return mapPointD;
	}

	public static final Point getMapPointE() {
		return mapPointE;
	}

	public static final Point getMapPointF() {
		return mapPointF;
	}

	public static final Point getMapPointG() {
		return mapPointG;
	}

	public static final Point getMapPointH() {
		return mapPointH;
	}

	public static final Point getMapPointI() {
		return mapPointI;
	}

	public static final Point getMapPointJ() {
		return mapPointJ;
	}

	public static final Point getMapPointK() {
		return mapPointK;
	}
}
