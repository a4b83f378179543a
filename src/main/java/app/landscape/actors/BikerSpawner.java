/*
 * Spawns cyclists on a random street while the local hour is after 7 and the season is not winter.
 * Each spawn builds a boy or gentleman creature and rigs it with a bike symbol. It picks a
 * direction, a start point and a target past the street's end, sets a random bike speed, and hands
 * the creature to the street as an actor with a ride script. Timing comes from Spawner: a burst of
 * zero or one rider at start, then one rider per timer finish.
 */
package app.landscape.actors;

import app.creature2.BoyCreature;
import app.creature2.CreatureFactory;
import app.creature2.ManCreature;
import app.landscape.bike.BikeLandscape;
import app.landscape.bike.BikeRideScript;

import lib.core.FloatRange;

import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.util.RandomUtil;

import yo.lib.gl.stage.landscape.LandscapeWeatherLayer;
import yo.lib.model.location.climate.SeasonMap;

public class BikerSpawner extends Spawner {
    /**
     * Range from which Spawner.restartTimer draws each wait between timer-driven spawns.
     */
    private static final FloatRange spawnDelay = new FloatRange(5000, 120000);

    public BikerSpawner(StreetLife street) {
        super(street);
        delay = spawnDelay;
    }

    @Override
    protected void spawn(boolean b) {
        String type;
        // About 40% boys and 60% gentlemen. The factory result is cast to ManCreature, so both
        // types must produce one.
        if (Math.random() < 0.4) {
            type = "boy";
        } else {
            type = "gentleman";
        }
        ManCreature man = (ManCreature) CreatureFactory.create(owner.getEnvironment(), type);
        man.setScale(0.35f * owner.getViewScale());
        man.setUsesRandomPause(false);
        if (man instanceof BoyCreature) {
            man.setTemperature(RandomUtil.randomBetween(5.0f, 20.0f));
        }
        man.updateScale2();
        DisplayObjectContainer bike = (DisplayObjectContainer) owner.getSymbolLibrary().createDob("BikeSymbol");
        BikeLandscape brasi = new BikeLandscape(owner.getSymbolLibrary(), owner.getView(), man, bike);
        brasi.setUp();

        RandomZone street = owner.getTrafficController().randomStreet();
        // State 2 rides toward x2 and state 1 toward x1. The target lies one creature width beyond
        // that end of the street.
        man.setState(Math.random() < 0.5 ? 2 : 1);
        BikeRideScript ride = new BikeRideScript(man, brasi);
        float targetX;
        if (man.getState() == 2) {
            targetX = street.x2 + man.getMeasuredWidth();
        } else {
            targetX = street.x1 - man.getMeasuredWidth();
        }
        ride.setTarget(targetX);
        float pz = street.randomZ();
        man.setPosition(pz);
        float px;
        // b is true for timer-driven spawns, and the rider then starts one width outside the end
        // opposite its target, so it crosses the whole street. The initial burst passes false and
        // places riders at a random x already on the street.
        if (b) {
            if (man.getState() == 2) {
                px = street.x1 - man.getMeasuredWidth();
            } else {
                px = street.x2 + man.getMeasuredWidth();
            }
        } else {
            px = street.randomX();
        }
        man.setWorldX(px);
        // The random speed is scaled by the creature's scale and uniform scale; for example, 200 *
        // 0.35 / 1000 = 0.07 with a uniform scale of 1.
        float bikeSpeed = RandomUtil.randomBetween(140.0f, 300.0f);
        float t = bikeSpeed * man.getScale() / 1000.0f;
        t *= man.getUniformScale();
        brasi.moveBike(t);

        // addActor routes ManCreature actors to the street's traffic controller, so that
        // controller must exist before this runs.
        owner.addActor((LandscapeWeatherLayer) man);
        man.globalToLocal(ride);
    }

    @Override
    protected boolean canSpawn() {
        // Both ends of the hour window are exclusive, so 7 and 24 themselves fail.
        float hour = owner.stageModel.moment.getLocalRealHour();
        String season = owner.stageModel.getLocation().getInfo().getSeasonId();
        boolean ok = hour > 7 && hour < 24 && !season.equals(SeasonMap.SEASON_WINTER);
        return ok;
    }

    @Override
    protected int spawnCount() {
        // One rider in roughly 10% of bursts, none otherwise; only the burst in Spawner.start uses
        // this count.
        return Math.random() < 0.1 ? 1 : 0;
    }
}
