/*
 * Between local hours 7 and 24, spawns a type-1 walker with a dog on a random street and sends
 * both along it with matching WalkTasks. The dog copies the walker's depth, facing and speed and
 * is offset along x. At start both are shifted back together so the pair enters with its spacing
 * kept.
 */
package app.landscape.actors;

import app.core.time.YoStageModel;
import app.creature.WalkTask;
import app.creature.dog.DogCreature;
import app.creature2.Gentleman;
import app.creature2.ManCreature;
import app.creature2.WomanCreature;
import app.creature2.CreatureFactory;
import lib.core.FloatRange;
import core.util.Facing;
import rs.lib.util.RandomUtil;

public class DogController extends Spawner {
    private static final FloatRange dogSize = new FloatRange(5000, 240000);

    public DogController(StreetLife landscape) {
        super(landscape);
        delay = dogSize;
    }

    @Override
    protected void spawn(boolean isOnStart) {

        PedestrianSpawner trafficController = owner.getTrafficController();
        ManCreature manCreature = trafficController.getWalkerFactory().createByType(1);
        manCreature.getBody2().randomize();
        manCreature.isVisible2 = true;
        manCreature.updateScale2();

        // randomise street
        RandomZone randomZone = trafficController.randomStreet();

        Placement placement;
        if (isOnStart) {
            // At start a full street path is made; later spawns use a path placed on the street.
            placement = trafficController.createStreetPath(randomZone);
        } else {
            placement = trafficController.createPathOnStreet(randomZone);
        }

        manCreature.setSpot(placement);

        DogCreature dog = (DogCreature) CreatureFactory.create(owner.getEnvironment(), "dog");
        dog.refreshRig();
        dog.getBody().selectArmature("Profile");


        float S = owner.getViewScale();
        dog.alpha5 = 0.35f * S;
        dog.widthFactor = 20 / dog.alpha5;

        // Women sometimes get a smaller dog; gentlemen sometimes a larger one, which also stops
        // the dog from running ahead.
        boolean canAttack = false;
        if (manCreature instanceof WomanCreature) {
            if (Math.random() < 0.5) {
                dog.setUniformScale(0.71428573f);
            }
        } else if (manCreature instanceof Gentleman) {
            if (Math.random() < 0.5) {
                dog.setUniformScale(1.4285715f);
                canAttack = true;
            }
        }

        // place dog relative to man
        float speed = owner.clock.getSpeed();
        // The gap scales with clock speed over depth: speed 2 at z 4 gives time 0.5, so dx 30
        // yields a gap of 15.
        float time = speed / placement.z;
        float dx = RandomUtil.randomRange(10f, 50f);
        float gap = dx * time;
        // One in ten dogs that cannot attack and have a gap over 20 view units walks in front, by
        // negating the gap.
        if (!canAttack && Math.random() < 0.1) {
            if (gap > 20 * S) {
                gap = -gap;
            } // some dogs run in front
        }
        dog.setMappedX(manCreature.getX() + gap * Facing.sideSign(manCreature.getState()));
        dog.setPosition(manCreature.getPosition());
        dog.setState(manCreature.getState());
        dog.setSpeed(manCreature.getSpeed());

        owner.addActor(dog);
        boolean backOff = isOnStart;
        // Both move back by the gap plus half the dog width, against the facing direction, so
        // their spacing stays the same.
        if (backOff) {
            if (gap > 0) {
                float headGap = gap + dog.width / 2;
                headGap *= Facing.sideSign(manCreature.getState());
                manCreature.setMappedX(manCreature.getX() - headGap);
                dog.setMappedX(dog.getX() - headGap);
            }
        }

        // Only state 2 maps to direction 2; any other state walks direction 1, the same for walker
        // and dog.
        int direction = manCreature.getState() == 2 ? 2 : 1;

        WalkTask walk1 = new WalkTask(manCreature, randomZone);
        walk1.setDirection(direction);

        manCreature.isExiting = true;
        manCreature.globalToLocal(walk1);

        WalkTask walk2 = new WalkTask(dog, randomZone);
        walk2.setDirection(direction);
        dog.isExiting = true;
        dog.globalToLocal(walk2);
    }

    @Override
    protected boolean canSpawn() {
        YoStageModel stageModel = owner.stageModel;
        float hour = stageModel.moment.getLocalRealHour();
        return hour > 7 && hour < 24;
    }

    @Override
    protected int spawnCount() {
        // One dog pair when r0 is below 0.1, two below 0.0001.
        float r0 = (float)Math.random();
        int n = 0;
        if (r0 < 0.1) n++;
        if (r0 < 0.0001) n++;
        return n;
    }

}
