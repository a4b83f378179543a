/*
 * Runs a balcony scene in which one walker at a time appears and plays a short script. A timer
 * with a random delay calls spawn, which borrows a walker from the street traffic controller,
 * places and shrinks it, and starts a ProfileScript. When that script finishes, occupantListener
 * disposes the walker and rearms the timer. updateTimer, doAttach and doDetach all use the timer
 * that doStart creates, so doStart has to run before them.
 */
package landscape.firstlinehouses;

import app.landscape.scene.TownLandscape;
import app.creature2.ManCreature;
import app.creature2.ProfileScript;
import app.landscape.actors.StreetLife;
import lib.core.FloatRange;
import engine.core.Log2;
import lib.core.script.TimerScript;
import lib.core.script.Script;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.util.ObjectUtil;
import rs.lib.util.RandomUtil;
import yo.lib.gl.stage.landscape.LandscapePart;

public class Balcony extends LandscapePart {

    public Balcony() {

    }

    /**
     * Bounds for each random timer delay; every rearm draws a new value between 1000 and 600000.
     */
    private static FloatRange spawnDelayRange = new FloatRange(1000, 600000);

    private ManCreature occupant;
    private TimerScript timer;
    /**
     * Fires when the timer finishes. It spawns a walker and then calls updateTimer, which stops
     * the timer again because an occupant now exists.
     */
    private EventListener<Event> timerCallback = e -> {
        if (timer.isCancelled()) return;
        spawn();
        updateTimer();
    };

    private ManCreature acquireMan() {
        return ((TownLandscape) getLandscape()).getStreetLife().getTrafficController().createWalkerOfType(1);
    }

    /**
     * Spawns right away without touching the timer. If the balcony is already occupied, spawn only
     * logs an error.
     */
    private void triggerSpawn() {
        spawn();
    }

    private void spawn() {
        // Only one occupant may exist, so a second spawn is refused.
        if (occupant != null) {
            Log2.error("Balcony.spawn(), Balcony is busy");
            return;
        }

        float scale = getViewScale();

        ManCreature man = acquireMan();
        // Positions scale with the view. At scale 2 the walker is placed at 80 and the script runs
        // from 20 to 80.
        int targetPos = (int)(40 * scale);

        man.setListener(null);
        man.setPosition(targetPos);
        man.setWorldY(209 * scale);
        man.setUniformScale((float)(0.9*man.getUniformScale()));
        man.setEnabled(false);

        // Index 0 puts the walker first in the container's child list.
        getContainer().addChildAt(man, 0);
        occupant = man;

        ProfileScript profileScript = new ProfileScript(man);
        profileScript.targetPosition = targetPos;
        profileScript.startPosition = (int)(10 * scale);
        profileScript.onFinishSignal.add(occupantListener);
        man.globalToLocal(profileScript);
    }

    /**
     * Unsubscribes itself from the finished script and disposes the walker unless something else
     * already did. It clears the slot so that updateTimer can schedule the next appearance.
     */
    private EventListener<Event> occupantListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            ((Script.ScriptEvent) e).script.onFinishSignal.remove(occupantListener);

            if (!occupant.isDisposed()) {
                occupant.dispose();
            }
            occupant = null;

            updateTimer();
        }
    };

    private void updateTimer() {
        // Arms the timer only when walkers are enabled, nobody is on the balcony and the landscape
        // is playing. Otherwise it just stops any running timer.
        boolean activate = StreetLife.walkersEnabled && occupant == null && getLandscape().isPlaying();

        if (activate) {
            // Cancelling first makes every arm start a fresh countdown with a new delay.
            if (timer.isRunning()) timer.cancel();
            timer.setDelay((long) RandomUtil.random(spawnDelayRange));
            timer.setPlay(true);
            timer.start();
        } else {
            if (timer.isRunning()) timer.cancel();
        }
    }

    @Override
    protected void doAttach() {
        updateTimer();
    }

    @Override
    protected void doDetach() {
        // Disposes the walker directly rather than through occupantListener, so the timer is not
        // rearmed while detached.
        if (timer.isRunning()) timer.cancel();
        if (occupant != null) {
            occupant.dispose();
            occupant = null;
        }
    }

    @Override
    protected void doDispose() {
        // The timer exists only after doStart, so there is nothing to unhook before that.
        if (!started) return;
        timer.onFinishSignal.remove(timerCallback);
        timer = null;
    }

    @Override
    protected void doStart() {
        timer = new TimerScript(0);
        timer.setTicker(getStageModel().ticker);
        timer.onFinishSignal.add(timerCallback);
    }

    @Override
    protected boolean isPathMatch(String path) {
        // The path "r" forces an immediate spawn and reports a match; any other path is declined.
        if (ObjectUtil.equals(path, "r")) {
            triggerSpawn();
            return true;
        }
        return false;
    }
}
