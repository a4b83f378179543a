/*
 * Spawns single cats that cross a random straight street. Each cat is sized from the view scale,
 * placed within the street's depth and x range, and given a CatBehavior that moves it between
 * bounds one cat-width outside the street. When that behavior finishes without being cancelled,
 * the cat is removed from the street and disposed.
 */
package app.landscape.actors;

import java.util.List;

import app.cat.Cat;
import app.cat.CatBehavior;
import app.creature2.CreatureFactory;
import lib.core.FloatRange;
import core.util.Facing;
import lib.core.script.Script;
import rs.lib.gl.armature.ArmatureContainer;
import rs.lib.gl.control.DisplayUtil;
import rs.lib.mp.pixi.Point;

public class CatController extends Spawner {
    private static final FloatRange smallSize = new FloatRange(5000, 5000);
    private static final FloatRange largeSize = new FloatRange(5000, 240000);
    private Point tempPoint = new Point();

    public CatController(StreetLife landscape) {
        super(landscape);
        delay = largeSize;
    }

    @Override
    protected void spawn(boolean isOnStart) {
        StreetLife landscape = owner;
        Cat cat = (Cat) CreatureFactory.create(landscape.getEnvironment(), "cat");
        float S = landscape.getViewScale();
        // Density, speed, widthFactor and scaleX3 all derive from this scale, so they must follow
        // setScale.
        cat.setScale(S * 0.5f);
        cat.widthFactor = 20 / cat.getScale();
        cat.setDensity(0.04f * cat.getScale());
        cat.setSpeed(0.04f * cat.getScale());
        cat.scaleX3 = 0.0002f * cat.getScale();
        cat.updateArmature();

        List<Integer> indices = landscape.straightStreetIndices;
        // Math.random is below 1, so the index stays inside the list; an empty list throws.
        int zoneIndex = indices.get((int)(indices.size()*Math.random()));
        ZoneBounds zone = (RandomZone) landscape.streets.get(zoneIndex);

        cat.setState(2);
        ArmatureContainer body2 = cat.getBody();
        body2.selectArmature("Profile");
        cat.setPosition((float) (zone.z1 + Math.random() * (zone.z2 - zone.z1)));

        // Width and height come from the measured Profile armature times the uniform scale, and
        // are used next to widen the bounds.
        DisplayUtil.instance.measureBounds(body2.display, tempPoint);
        cat.width = tempPoint.getX() * cat.getUniformScale();
        cat.height = tempPoint.getY() * cat.getUniformScale();

        CatBehavior clamp = new CatBehavior(cat);
        clamp.minPosition = zone.x1 - cat.width;
        clamp.maxPosition = zone.x2 + cat.width;
        // At start the cat enters from the left bound or, half the time, from the right bound
        // facing the other way; later spawns appear mid-street.
        if (isOnStart) {
            cat.setMappedX(clamp.minPosition);
            if (Math.random() < 0.5) {
                cat.setMappedX(clamp.maxPosition);
                cat.setState(Facing.opposite(cat.getState()));
            }
        } else {
            cat.setMappedX((float) (zone.x1 + Math.random() * (zone.x2 - zone.x1)));
            if (Math.random() < 0.5) {
                cat.setState(1);
            }
        }

        clamp.onFinishSignal.add(e -> {
            Script task = ((Script.ScriptEvent) e).script;
            if (task.isCancelled()) return;
            if (owner.containsActor(cat)) {
                owner.removeActor(cat);
            }
            cat.dispose();
        });

        landscape.addActor(cat);
        cat.globalToLocal(clamp);
    }

    @Override
    protected int spawnCount() {
        // r0 below 0.3 gives one cat, below 0.05 two and below 0.0001 three; for example r0 = 0.02
        // gives 2.
        float r0 = (float)Math.random();
        int n = 0;
        if (r0 < 0.3) n++;
        if (r0 < 0.05) n++;
        if (r0 < 0.0001) n++;
        if (largeSize == smallSize) n = 6;
        return n;
    }

}
