/*
 * Builds vehicle symbols for a street and decides whether the weather counts as clear; createActor
 * throws here and has to be overridden.
 */
package app.landscape.actors;

import app.ui.symbol.AmbulanceSymbol;
import app.ui.symbol.RoverSymbol;
import app.ui.symbol.Vehicle;

import yo.lib.model.weather.model.MomentWeather;

public class StreetActorFactory {
    protected StreetLife host;

    public StreetActorFactory(StreetLife street) {
        this.host = street;
    }

    /**
     * An ambulance symbol at reduced scaled size with its beacon switched on.
     */
    protected AmbulanceSymbol createBikeActor() {
        AmbulanceSymbol actor = new AmbulanceSymbol(host);
        actor.setScaledSize(0.15f, 0.2f);
        actor.setBeaconEnabled(true);
        return actor;
    }

    protected Vehicle createWalkerActor() {
        RoverSymbol actor = new RoverSymbol(host);
        // About one rover in five is drawn at 0.3 scaled size; the rest keep the default size.
        if (Math.random() < 0.2) {
            actor.setScaledSize(0.3f, 0.3f);
        }
        return actor;
    }

    /**
     * Clear means a feels-like temperature of at least 20 and no precipitation.
     */
    protected boolean isWeatherClear() {
        MomentWeather momentWeather = host.stageModel.getWeather();
        if (momentWeather.feelsLikeTemperature.safeValue < 20) {
            return false;
        }
        if (momentWeather.sky.precipitation.have()) {
            return false;
        }
        return true;
    }

    public Vehicle createActor() {
        throw null;
    }
}
