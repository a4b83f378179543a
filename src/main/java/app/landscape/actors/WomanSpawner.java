/*
 * Spawns a woman walking with a carriage on a random street when the local hour is between 8.5 and
 * 20, outside winter. The traffic controller's walker factory makes the woman and gives her a
 * path. The carriage is matched to her scale, state, speed, depth and position and placed ahead of
 * her, and it is disposed when the woman's event signal fires. Timing comes from Spawner, with
 * waits drawn between 5000 and 300000.
 */
package app.landscape.actors;

import app.creature.WalkTask;
import app.creature2.ManCreature;
import app.creature2.WomanArmatureBuilder;
import app.carriage.CarriageSymbol;
import app.scene.state.CarSprite;

import lib.core.FloatRange;
import core.util.Facing;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.model.location.climate.SeasonMap;

public class WomanSpawner extends Spawner {
    private static final FloatRange spawnDelay = new FloatRange(5000, 300000);

    public WomanSpawner(StreetLife street) {
        super(street);
        delay = spawnDelay;
    }

    @Override
    public void spawn(boolean b) {
        float a = 0.35f * owner.getViewScale();
        PedestrianSpawner controller = owner.getTrafficController();
        ManCreature man = controller.getWalkerFactory().createByName("woman");
        man.isVisible2 = true;
        man.setEnabled(false);
        man.setUsesRandomPause(false);
        man.setVisible3(false);
        ((WomanArmatureBuilder) man.getBody2()).defaultPose = 2;
        man.updateScale2();
        RandomZone area = controller.randomStreet();
        // Timer spawns (b true) use createStreetPath, and the initial burst uses
        // createPathOnStreet.
        Placement destination = b ? controller.createStreetPath(area) : controller.createPathOnStreet(area);
        man.setSpot(destination);
        CarSprite carriage = new CarriageSymbol(owner);
        carriage.ensureTravelLength();
        // Any event from the woman disposes the carriage; the isDisposed check stops repeated
        // events from disposing it twice.
        man.getEventSignal().add(new EventListener<Event>() {
            @Override
            public void onEvent(Event e) {
                if (!carriage.isDisposed()) {
                    carriage.dispose();
                }
            }
        });
        carriage.setUniformScale(man.getScale());
        carriage.setState(man.getState());
        man.updateDensity();
        carriage.vx = (float) Math.abs(man.vx);
        carriage.setWorldY(man.getWorldY());
        carriage.setPosition(man.getPosition());
        // The carriage offset scales with view scale and carriage scale; for example, view scale 1
        // and scaleX 1 give 68 * 0.35 = 23.8.
        float dx = 68 * a * carriage.getScaleX();
        carriage.setWorldX(man.getWorldX() + dx);
        owner.addActor(carriage);
        if (b) {
            // For timer spawns, both are shifted by the same amount, the offset plus half the
            // carriage width signed by the state's side, so the spacing between them is kept.
            dx += carriage.getMeasuredWidth() / 2.0f * Facing.sideSign(man.getState());
            man.setWorldX(man.getWorldX() - dx);
            carriage.setWorldX(carriage.getWorldX() - dx);
        }
        carriage.resetMoving();
        WalkTask walker = new WalkTask(man, area);
        man.setUmbrellaAllowed(false);
        man.globalToLocal(walker);
    }

    @Override
    protected boolean canSpawn() {
        float hour = owner.stageModel.moment.getLocalRealHour();
        String season = owner.stageModel.getLocation().getInfo().getSeasonId();
        boolean ok = hour > 8.5 && hour < 20 && season != SeasonMap.SEASON_WINTER;
        return ok;
    }

    @Override
    protected int spawnCount() {
        // One woman in about 10% of bursts, none otherwise.
        return (float) Math.random() < 0.1 ? 1 : 0;
    }
}
