/*
 * Chooses what the street's vehicle spawner produces next. createActor picks one entry from a
 * weighted table of constructors, casts the result to Vehicle and calls ensureTravelLength on it
 * before returning it. Eight entries build vehicle symbols directly, and the taxi, bus, hippobus
 * and police entries set fields on the new symbol. The bike and walker entries defer to inherited
 * factory methods.
 */
package app.landscape.town;

import java.util.Arrays;
import java.util.List;

import app.landscape.actors.StreetActorFactory;
import app.landscape.actors.StreetLife;
import app.ui.symbol.BusSymbol;
import app.ui.symbol.Fiat500Symbol;
import app.ui.symbol.HippobusSymbol;
import app.ui.symbol.KopeikaSymbol;
import app.ui.symbol.LorrySymbol;
import app.ui.symbol.TaxiSymbol;
import app.ui.symbol.Vehicle;
import app.ui.symbol.WvBugSymbol;
import rs.lib.util.RandomUtil;
import rs.lib.util.WeightedValue;

public class RandomEventPicker extends StreetActorFactory {

    public RandomEventPicker(StreetLife host) {
        super(host);
    }

    @Override
    public Vehicle createActor() {
        Vehicle actor = (Vehicle) RandomUtil.pickWeighted(weightedEvents);
        actor.ensureTravelLength();
        return actor;
    }

    /**
     * The weights add up to 0.9. Each lambda reads host when it runs, not when the list is built.
     * The bus and hippobus entries set damaged or flowering on about half their instances, through
     * Math.random() < 0.5.
     */
    private List<WeightedValue> weightedEvents = Arrays.asList(
            new WeightedValue(0.2f, () -> new WvBugSymbol(host)),
            new WeightedValue(0.2f, () -> new Fiat500Symbol(host)),
            new WeightedValue(0.1f, () -> new KopeikaSymbol(host)),
            new WeightedValue(0.1f, () -> { TaxiSymbol t = new TaxiSymbol(host); t.taxi = true; return t; }),
            new WeightedValue(0.2f, () -> new LorrySymbol(host)),
            new WeightedValue(0.05f, () -> { BusSymbol b = new BusSymbol(host); if(Math.random() < 0.5) b.damaged = true; return b; }),
            new WeightedValue(0.01f, () -> { HippobusSymbol h = new HippobusSymbol(host); if(Math.random() < 0.5) h.flowering = true; return h; }),
            new WeightedValue(0.01f, () -> { Fiat500Symbol f = new Fiat500Symbol(host); f.police = true; f.setBeaconEnabled(true); f.setScaledSize(0.15f, 0.2f); return f;}),
            new WeightedValue(0.01f, () -> createBikeActor()),
            new WeightedValue(0.02f, () -> createWalkerActor())
    );
}
