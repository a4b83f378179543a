/*
 * Manages ghost sprites on fixed spawn points. Each small ghost and the death ghost claims a free
 * point in a parallel occupancy array and releases it when its ghost event ends. Small ghosts are
 * capped at four live ones and are disposed on their done event. The death ghost exists only on
 * notable date 1; when it ends it is removed and that rule is checked again, so it returns while
 * the date holds. spawnPoints must be set before start, when the occupancy array is sized from it.
 */
package app.landscape.actors;

import app.core.time.StageChanges;
import app.core.time.YoStageModel;
import app.landscape.animal.AnimalSprite;
import lib.core.FloatRange;
import engine.core.Log2;
import rs.lib.Kicker;
import rs.lib.gl.actor.ActorLink;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.util.RandomUtil;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.Vector3;

public class GhostController extends Spawner {
    private static final FloatRange normalSize = new FloatRange(1000, 1000);
    private static final FloatRange deathSize = new FloatRange(60000, 240000);
    public Vector3[] spawnPoints = null;
    private AnimalSprite[] points;
    /**
     * Counts live small ghosts; raised before a spawn attempt and lowered on failure or on the
     * done event.
     */
    private int ghostCount = 0;
    private AnimalSprite deathGhost;
    private EventListener onGhostDone = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            AnimalSprite ghost = (AnimalSprite) ((ActorLink) event).actor;
            ghost.getGhostEvents().remove(onGhostDone);
            ghost.dispose();
            releasePoint(ghost);
            ghostCount--;
        }
    };
    private EventListener onDeathDone = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            releasePoint(deathGhost);
            removeDeath();
            updateDeath();
        }
    };

    public GhostController(StreetLife landscape) {
        super(landscape);
    }

    private void removeDeath() {
        if (deathGhost == null) return;
        releasePoint(deathGhost);
        if (deathGhost.parent != null) {
            owner.getContainer().removeChild(deathGhost);
        }
        deathGhost.getGhostEvents().remove(onDeathDone);
        deathGhost.dispose();
        deathGhost = null;
    }

    /**
     * Probes each slot once from a random start, wrapping at the end; for example, with 3 points
     * and start 1 it checks 1, 2, 0. After a full wrap i is back at the start, so -1 means every
     * slot is taken.
     */
    private int findFreePoint() {
        int i = RandomUtil.randomIndex(spawnPoints);
        int n = spawnPoints.length;
        for(int j = 0; j < n; j++) {
            if (points[i] == null) return i;
            i++;
            if (i == n) i = 0;
        }
        if (points[i] != null) return -1;
        return i;
    }

    private void spawnDeath() {
        if (deathGhost != null) {
            Log2.warn("myDeath is not null");
            return;
        }
        // The ghost is added to the container and subscribed before a point is picked, so if none
        // is free it stays as deathGhost, unplaced, until removeDeath.
        DisplayObject sym = owner.getSymbolLibrary().createDob("DeathSymbol");
        deathGhost = new AnimalSprite(owner.getView(), sym, "death");
        deathGhost.setGhostVisible(true);
        deathGhost.setIdentityVolumeZ(owner.getViewScale() * 805);
        deathGhost.setMapper(owner.clock);

        owner.getContainer().addChild(deathGhost);

        deathGhost.getGhostEvents().add(onDeathDone);
        Kicker clock = owner.clock;
        float S = owner.getViewScale();
        Vector3 spawnPoint = pickSpawnPoint(deathGhost);
        if (spawnPoint == null) {
            Log2.warn("Ghost spawn skipped because no spawn points available.");
            return;
        }
        deathGhost.setMappedX(spawnPoint.x * S);
        // A NaN y means ground level, 0.
        deathGhost.setWorldY(Float.isNaN(spawnPoint.y) ? 0f : spawnPoint.y * S);
        deathGhost.setPosition(clock.convert(spawnPoint.z * S));
        deathGhost.setState(Math.random() < 0.5 ? 1 : 2);
        // Lifetime is 10000 to 25000, and the figure doubles in size at night.
        deathGhost.setGhostDuration((float) (1000 * (10 + 15 * Math.random())));
        YoStageModel stageModel = owner.stageModel;
        float scale = stageModel.model.isNight()?2:1;
        deathGhost.setUniformScale(scale);
        deathGhost.refreshWeather();
    }

    private void spawnGhost2() {
        Log2.debug("spawnGhost()");
        // Counted before the point is picked, so the no-point path must undo it.
        ghostCount++;

        LandscapeView landscapeView = owner.getView();
        float S = owner.getViewScale();
        String id = "Ghost1Symbol";
        if (Math.random() < 0.5) {
            id = "Ghost2Symbol";
        }
        DisplayObject sym = owner.getSymbolLibrary().createDob(id);
        AnimalSprite ghost = new AnimalSprite(landscapeView, sym, "ghost");
        ghost.fading = true;
        ghost.setLightIntensity(0.1f);
        ghost.setFaceLit(false);
        ghost.setBodyLit(false);
        ghost.setGhostVisible(true);
        ghost.setMapper(owner.clock);
        ghost.setIdentityVolumeZ(owner.getViewScale() * 805);
        ghost.setGhostDuration(15000);

        // Unlike the death ghost, this one joins the container only after a point is found.
        Vector3 spawnPoint = pickSpawnPoint(ghost);
        if (spawnPoint == null) {
            Log2.warn("Ghost spawn skipped because no spawn points available.");
            ghostCount--;
            return;
        }
        ghost.setMappedX(spawnPoint.x * S);
        ghost.setWorldY(Float.isNaN(spawnPoint.y) ? 0f : spawnPoint.y * S);
        ghost.setPosition(ghost.getMapper().convert(spawnPoint.z * S));

        owner.getContainer().addChild(ghost);
        ghost.getGhostEvents().add(onGhostDone);

        ghost.refreshWeather();
    }

    private void updateDeath() {
        YoStageModel stageModel = owner.stageModel;
        boolean requireExist = stageModel.getDay().isNotableDate(1);
        boolean mustExist = deathGhost != null;
        // Acts only when presence differs from what notable date 1 requires.
        if (requireExist == mustExist) return;
        if (requireExist) {
            spawnDeath();
        } else {
            removeDeath();
        }
    }

    private void updateSize() {
        // The delay defaults to the 60000 to 240000 range and drops to a fixed 1000 on notable
        // date 1.
        this.delay = deathSize;
        YoStageModel stageModel = owner.stageModel;
        boolean requireExist = stageModel.getDay().isNotableDate(1);
        if (requireExist) {
            this.delay = normalSize;
        }

    }

    @Override
    protected boolean canSpawn() {
        YoStageModel stageModel = owner.stageModel;
        return false;
    }

    @Override
    protected void prepare() {
        // Any earlier death ghost is cleared so onStart can recreate it against the new occupancy
        // array.
        if(this.deathGhost != null) {
            this.removeDeath();
        }
    }

    @Override
    protected void onStart() {
        this.updateSize();
        // A fresh array drops any earlier occupancy; spawnPoints must be non-null here.
        points = new AnimalSprite[spawnPoints.length];
        this.updateDeath();
    }

    private Vector3 pickSpawnPoint(AnimalSprite ghost) {
        int index = findFreePoint();
        if (index == -1) {
            return null;
        }
        Vector3 spawnPoint =  spawnPoints[index];
        takePoint(index, ghost);
        return spawnPoint;
    }

    @Override
    protected void spawn(boolean isOnStart) {
        int maxGhostsNum = 4;
        if (ghostCount < maxGhostsNum) {
            spawnGhost2();
        }
    }

    @Override
    protected void onModelDelta(StageChanges delta) {
        // Only a full update or a day change can alter the date rule.
        if (!delta.all) {
            if (!delta.day) return;
        }
        this.updateSize();
        this.updateDeath();
    }

    private void takePoint(int index, AnimalSprite ghost) {
        if (points[index] != null) {
            // Logged only; the slot is still overwritten.
            Log2.error("GhostsController.takePoint(), point already taken, index=" + index + ", ghost=" + ghost);
        }
        points[index] = ghost;
    }

    private void releasePoint(AnimalSprite ghost) {
        // Matches by identity and clears only the first slot holding this ghost.
        int n = points.length;
        for(int i = 0; i < n; i++) {
            if (ghost == points[i]) {
                points[i] = null;
                return;
            }
        }
    }

    @Override
    protected int spawnCount() {
        return 1;
    }

}
