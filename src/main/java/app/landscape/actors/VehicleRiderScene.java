package app.landscape.actors;

import dragonBones.Armature;

import app.creature2.CreatureFactory;
import app.creature2.Gentleman;
import app.creature2.ManAccessories;
import app.creature2.ManCreature;
import app.creature2.WinterCharacter;
import symbols.HarleySymbolView;
import symbols.SymbolBase;
import symbols.VespaSymbolView;

import lib.core.FloatRange;

import rs.lib.util.RandomUtil;

import yo.lib.model.location.climate.SeasonMap;

public class VehicleRiderScene extends Spawner {

	/**
	 * Spawn delay range in milliseconds, 5 s to 2 min.
	 */
	private static final FloatRange timing = new FloatRange(5000f, 120000f);

	/**
	 * Kind constants are numbered in declaration order, so nextIndex ends as the number of kinds
	 * and sizes the weights array.
	 */
	private static int nextIndex = 0;
	public static final int KIND_VESPA = nextIndex++;
	public static final int KIND_HARLEY = nextIndex++;

	public float[] weights;

	public VehicleRiderScene (StreetLife owner) {
		super(owner);

		weights = new float[nextIndex];

		this.delay = timing;
		
		// Weights are in kind order: Vespa 0.9, Harley 0.1.
		int k = 0;
		weights[k++] = 0.9f;
		weights[k++] = 0.1f;
	}

	private SymbolBase createHarleyScene () {
		HarleySymbolView scene = new HarleySymbolView(this.owner);
		scene.ensureTravelLength();
		scene.vx = scene.travelLength;

		ManCreature driver = (ManCreature)CreatureFactory.create(this.owner.getEnvironment(), "gentleman");
		// The driver body is cast to ManAccessories, as the "gentleman" factory produces that
		// body type.
		ManAccessories driverBody = (ManAccessories)driver.getBody();

		driver.setEnabled(false);
		driver.setUsesRandomPause(false);
		driver.setSpot(null);

		// Riders take the vehicle's depth so they draw at the same Z as the bike.
		driver.setPosition(scene.getPosition());
		driver.setBodyType(Gentleman.drinkStateId);
		driver.updateScale2();

		// The right-side limbs are hidden because the sitting pose shows the rider from the left
		// and the bike covers that side.
		Armature armature = driver.getBody().requestArmature("Sit");
		armature.getAnimation().gotoAndStop("harley_driver");
		armature.findBone("ShoulderRight").setVisible(false);
		armature.findBone("ForearmRight").setVisible(false);
		armature.findBone("ThighRight").setVisible(false);
		armature.findBone("LegRight").setVisible(false);

		scene.setTopSymbol(driver);

		float temperatureK = this.owner.getStageModel().getWeather().feelsLikeTemperature.safeValue;

		// A passenger is added only in a quarter of launches and only when the felt temperature
		// exceeds 18.
		if (Math.random() < 0.25 && temperatureK > 18) {
			ManCreature man2 = (ManCreature)CreatureFactory.create(this.owner.getEnvironment(), "woman");
			ManAccessories passengerBody = (ManAccessories)man2.getBody();

			man2.setEnabled(false);
			man2.setUsesRandomPause(false);
			man2.setSpot(null);

			man2.setPosition(scene.getPosition());

			// A passenger matches the driver's skin tone 70% of the time when the driver has that
			// tone.
			if (driverBody.skinTone == 5592405 && Math.random() < 0.7) {
				passengerBody.skinTone = 5592405;
			}

			man2.updateScale2();

			Armature passengerArmature = man2.getBody().requestArmature("Sit");
			passengerArmature.getAnimation().gotoAndStop("harley_passenger");

			scene.setBottomSymbol(man2);
		}

		return scene;
	}

	private SymbolBase createVespaScene () {
		VespaSymbolView scene = new VespaSymbolView(this.owner);
		scene.ensureTravelLength();
		scene.vx = scene.travelLength;

		ManCreature man1 = (ManCreature)CreatureFactory.create(this.owner.getEnvironment(), "gentleman");
		ManAccessories ma = (ManAccessories)man1.getBody();

		man1.setEnabled(false);
		man1.setUsesRandomPause(false);
		man1.setSpot(null);

		man1.setPosition(scene.getPosition());

		// Half of Vespa drivers wear a helmet. Glasses are rolled only without a visor, so both
		// never show together.
		if (Math.random() < 0.5) {
			ma.helmetWorn = true;
			ma.visorAttached = Math.random() < 0.5;

			if (!ma.visorAttached) {
				ma.glassesAttached = Math.random() < 0.5;
			}

			if (Math.random() < 0.7) {
				ma.helmetColor = scene.randomColor();
			}
		}

		man1.updateScale2();

		Armature armature = man1.getBody().requestArmature("Sit");
		armature.getAnimation().gotoAndStop("vespa_driver");
		armature.findBone("ShoulderRight").setVisible(false);
		armature.findBone("ForearmRight").setVisible(false);

		scene.setTopSymbol(man1);
		man1.update();

		if (Math.random() < 0.5) {
			ManCreature man2 = (ManCreature)CreatureFactory.create(this.owner.getEnvironment(), "woman");

			ManAccessories ma2 = (ManAccessories)man2.getBody();

			man2.setEnabled(false);
			man2.setUsesRandomPause(false);
			man2.setSpot(null);

			man2.setPosition(scene.getPosition());

			if (ma.skinTone == 5592405 && Math.random() < 0.7) {
				ma2.skinTone = 5592405;
			}

			// A passenger is more likely to wear a helmet when the driver does: 0.8 against 0.5.
			float prob = ma.helmetWorn ? 0.8f : 0.5f;
			if (Math.random() < prob) {
				ma2.helmetWorn = true;
				ma2.visorAttached = (Math.random() < 0.5);
				if (!ma2.visorAttached) {
					ma2.glassesAttached = Math.random() < 0.5;
				}
				if (Math.random() < 0.7) {
					ma2.helmetColor = scene.randomColor();
				}
			}

			man2.updateScale2();

			Armature passengerArmature = man2.getBody().requestArmature("Sit");
			passengerArmature.getAnimation().gotoAndStop("vespa_passenger");

			scene.setBottomSymbol(man2);
		}

		return scene;
	}

	@Override
	protected void spawn (boolean nightTime) {
		int kind = RandomUtil.weightedIndex(this.weights);
		SymbolBase scene = chooseScene(kind);
		scene.randomiseLocation(nightTime);
		scene.resetMoving();
	}

	@Override
	protected boolean canSpawn () {
		float localRealHour = this.owner.stageModel.moment.getLocalRealHour();
		String seasonId = this.owner.stageModel.getLocation().getInfo().getSeasonId();

		// Riders appear only between 7:00 and midnight local real time and never in winter. The
		// season is compared by reference.
		return localRealHour > 7 && localRealHour < 24f && seasonId != SeasonMap.SEASON_WINTER;
	}

	@Override
	protected int spawnCount () {
		// Each check spawns one rider with 10% probability, otherwise none.
		return (float) Math.random() < 0.1 ? 1 : 0;
	}

	/**
	 * Any kind other than KIND_HARLEY falls back to a Vespa.
	 */
	public SymbolBase chooseScene (int seed) {
		if (seed == KIND_HARLEY)
			return createHarleyScene();

		return createVespaScene();
	}
}
