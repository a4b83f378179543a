/*
 * Base for timed spawners tied to a StreetLife. start subscribes to the stage's change events and
 * builds a timer on the stage ticker. When canSpawn allows, it spawns a burst of spawnCount actors
 * and starts the timer; each timer finish spawns one more actor and re-arms with a random delay
 * from the delay range. When a moment change flips canSpawn, updateTimer starts or cancels the
 * timer to match. Subclasses must override spawn and spawnCount, which throw here, and must set
 * delay before start.
 */
package app.landscape.actors;

import app.core.time.StageChanges;

import lib.core.FloatRange;
import rs.lib.mp.event.DataEvent;
import lib.core.script.TimerScript;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.time.Ticker;
import rs.lib.util.RandomUtil;

import yo.lib.model.location.moment.MomentModelDelta;

public class Spawner {
    protected StreetLife owner;
    protected FloatRange delay = null;
    protected TimerScript timer;
    /**
     * Runs on every stage change. The timer is re-checked only when the moment changed, but
     * onModelDelta sees every change.
     */
    private EventListener<Event> tickHandler = (e) -> {
        StageChanges delta = (StageChanges) ((DataEvent) e).data;
        MomentModelDelta md = delta.delta;
        if (null != md && md.moment) {
            updateTimer();
        }
        onModelDelta(delta);
    };

    // Timer finished
    private final EventListener finishHandler = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            // A finish from a cancelled timer must neither spawn nor re-arm.
            TimerScript t = timer;
            if (t.isCancelled()) {
                return;
            }
            spawnOnce(true);
            restartTimer();
        }
    };

    public Spawner(StreetLife street) {
        this.owner = street;
    }

    /**
     * prepare runs first even if start was never called. The change listener is removed only while
     * a timer exists, and the timer reference is cleared only when the timer was still running.
     */
    public void stop() {
        prepare();
        if (timer == null) return;

        timer.onFinishSignal.remove(finishHandler);
        if (timer.isRunning()) {
            timer.cancel();
            timer = null;
        }

        owner.getStageModel().changeEvents.remove(tickHandler);
    }

    public final void spawnOnce(boolean b) {
        spawn(b);
    }

    protected void spawnBurst() {
        int n = spawnCount();
        for (int i = 0; i < n; i++) {
            spawnOnce(false);
        }
    }

    /**
     * Cancels any running wait first, so two waits never overlap. RandomUtil.randomIn needs delay
     * to be set, for example 5000 to 120000 for bikers.
     */
    protected void restartTimer() {
        if (timer.isRunning()) {
            timer.cancel();
        }
        long min = RandomUtil.randomIn(delay);
        timer.setDelay(min);
        timer.start();
    }

    public void start() {
        onStart();

        Ticker ticker = owner.getStageModel().ticker;
        // The timer is only started by restartTimer, so nothing fires until canSpawn first returns
        // true.
        timer = new TimerScript(1000);
        timer.setTicker(ticker);
        timer.onFinishSignal.add(finishHandler);
        timer.setPlay(true);

        owner.getStageModel().changeEvents.add(tickHandler);

        boolean ok = canSpawn();
        if (ok) {
            spawnBurst();
            restartTimer();
        }
    }

    /**
     * Acts only when canSpawn and the timer's running state disagree, so a running wait is not
     * restarted on each moment change.
     */
    protected void updateTimer() {
        boolean valid = canSpawn();
        boolean started = timer.isRunning();
        if (valid == started) {
            return;
        }
        if (valid) {
            restartTimer();
        } else {
            timer.cancel();
        }
    }

    protected void onModelDelta(StageChanges delta) {
    }

    protected void spawn(boolean firstTime) {
        throw null;
    }

    protected boolean canSpawn() {
        return true;
    }

    protected void prepare() {
    }

    protected int spawnCount() {
        throw null;
    }

    protected void onStart() {
    }
}
