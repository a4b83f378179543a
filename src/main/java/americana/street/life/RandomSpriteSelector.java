/*
 * Supplies actors for the street's vehicle spawner. A table of sixteen weighted factories covers
 * cars, taxis, buses, a lorry, a police car, and bike and walker actors. createActor draws one
 * through RandomUtil.pickWeighted and has it compute its travel length before returning it.
 */
package americana.street.life;

import java.util.Arrays;
import java.util.List;

import app.landscape.actors.StreetActorFactory;
import app.landscape.actors.StreetLife;
import app.ui.symbol.BusSymbol;
import app.ui.symbol.Fiat500Symbol;
import app.ui.symbol.FordCrownSymbol;
import app.ui.symbol.HippobusSymbol;
import app.ui.symbol.LorrySymbol;
import app.ui.symbol.MorrisMinorSymbol;
import app.ui.symbol.MustangSymbol;
import app.ui.symbol.PobedaSymbol;
import app.ui.symbol.SchoolBusSymbol;
import app.ui.symbol.TaxiSymbol;
import app.ui.symbol.Vehicle;
import app.ui.symbol.WvBugSymbol;

import rs.lib.util.RandomUtil;
import rs.lib.util.WeightedValue;

public class RandomSpriteSelector extends StreetActorFactory {
	/**
	 * The weights add up to 1.45. A Pobeda, Mustang or lit taxi at 0.2 is weighted twenty times as
	 * heavily as the hippobus or bike at 0.01.
	 */
	private List<WeightedValue> candidates = Arrays.asList(
			new WeightedValue(0.2f, () -> new PobedaSymbol(this.host)),
			new WeightedValue(0.2f, () -> {
				MustangSymbol sprite = new MustangSymbol(this.host);
				// Variant 1 or 0 is picked at random, and the size is set from the pair 0.1 and
				// 0.3.
				sprite.variant = RandomUtil.pick(new int[] { 1, 0 });
				sprite.setScaledSize(0.1f, 0.3f);
				return sprite;
			}),
			new WeightedValue(0.1f, () -> new FordCrownSymbol(this.host)),
			new WeightedValue(0.1f, () -> new MorrisMinorSymbol(this.host)),
			new WeightedValue(0.1f, () -> {
				MorrisMinorSymbol sprite = new MorrisMinorSymbol(this.host);
				sprite.state4 = 2;
				return sprite;
			}),
			new WeightedValue(0.1f, () -> {
				TaxiSymbol sprite = new TaxiSymbol(this.host);
				sprite.taxi = false;
				return sprite;
			}),
			new WeightedValue(0.05f, () -> new WvBugSymbol(this.host)),
			new WeightedValue(0.05f, () -> new Fiat500Symbol(this.host)),
			new WeightedValue(0.2f, () -> {
				TaxiSymbol sprite = new TaxiSymbol(this.host);
				sprite.taxi = true;
				return sprite;
			}),
			new WeightedValue(0.05f, () -> {
				LorrySymbol sprite = new LorrySymbol(this.host);
				// Only the hot dog cargo weight is set here; the other cargo weights are left as
				// the lorry sets them.
				sprite.cargoWeights[LorrySymbol.HOT_DOG] = 0.6f;
				return sprite;
			}),
			new WeightedValue(0.05f, () -> new BusSymbol(this.host)),
			new WeightedValue(0.01f, () -> {
				HippobusSymbol sprite = new HippobusSymbol(this.host);
				// Half of the hippobuses get flowering set.
				if (Math.random() < 0.5) {
					sprite.flowering = true;
				}
				return sprite;
			}),
			new WeightedValue(0.1f, () -> new SchoolBusSymbol(this.host)),
			new WeightedValue(0.03f, () -> {
				FordCrownSymbol sprite = new FordCrownSymbol(this.host);
				// Police variant of the Ford: police flag and beacon on, with its own size pair.
				sprite.policeOn = true;
				sprite.setBeaconEnabled(true);
				sprite.setScaledSize(0.15f, 0.2f);
				return sprite;
			}), new WeightedValue(0.01f, () -> createBikeActor()), new WeightedValue(0.1f, () -> createWalkerActor()));

	public RandomSpriteSelector(StreetLife host) {
		super(host);
	}

	private Vehicle pickCandidate() {
		if (isWeatherClear() && Math.random() < 0.1) {
			MorrisMinorSymbol v = new MorrisMinorSymbol(this.host);
			v.state4 = 1;
		}
		return (Vehicle) RandomUtil.pickWeighted(this.candidates);
	}

	@Override
	public Vehicle createActor() {
		Vehicle v = pickCandidate();
		// Each returned vehicle has had ensureTravelLength called, whichever factory produced it.
		v.ensureTravelLength();
		return v;
	}
}
