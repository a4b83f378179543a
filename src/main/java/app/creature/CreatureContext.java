/*
 * Bundles the street-life host, landscape view and weather a creature is built with, and supplies
 * its armature factories, preferring the host's collection over its own.
 */
package app.creature;

import app.landscape.actors.StreetLife;

import rs.lib.gl.armature.ArmatureFactoryCollection;

import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.model.weather.model.MomentWeather;

public class CreatureContext {
    /**
     * Returned by the getter only while host is null.
     */
    private ArmatureFactoryCollection armatureFactories;

    public StreetLife host;
    public LandscapeView landscape;
    public MomentWeather weather;

    /**
     * Uses the host's factory collection when a host is set.
     */
    public ArmatureFactoryCollection getArmatureFactories() {
        if (host != null) {
            return host.getArmatureCollection();
        }

        return armatureFactories;
    }
}
