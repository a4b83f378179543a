/*
 * Dispatches its signal at randomized intervals while the level is below the rate. Each wait
 * averages speed / rate, and after a dispatch the next wait is armed only when refresh or a setter
 * restarts the timer. Changing level or rate rearms the timer at once, while changing speed only
 * marks it for the next restart.
 */
package app.landscape.actors;

import rs.lib.mp.event.Signal;
import lib.core.script.Script;
import lib.core.script.TimerScript;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.time.Ticker;
import rs.lib.util.RandomUtil;

public class ThrottledTicker {
    private TimerScript timer;
    private EventListener<Event> tickListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            TimerScript t = (TimerScript) ((Script.ScriptEvent) e).script;
            // A finish from a cancelled timer is ignored, so no tick is signalled after
            // cancellation.
            if (t.isCancelled()) {
                return;
            }
            signal.dispatch(null);
        }
    };
    public Signal signal = new Signal();
    /**
     * A fixed delay used in place of the random one whenever it is not -1.
     */
    public long duration = -1;
    private int rate = 0;
    private int level = 0;
    private float speed = 1000;
    private boolean dirty = false;
    private Ticker ticker;

    public ThrottledTicker(Ticker ticker) {
        this.ticker = ticker;
    }

    private void restartTimer() {
        // Returns early while a wait is running and nothing has changed, so refresh never cuts a
        // pending wait short. The timer is armed only when level < rate, which also means a rate
        // of 0 is never divided by when the level is 0 or more. Example: speed 1000 and rate 4
        // give a base of 250 and a delay between 125 and 375.
        if (!dirty && timer != null && timer.isRunning()) {
            return;
        }
        dirty = false;
        if (timer == null) {
            timer = new TimerScript(1000);
            timer.setTicker(ticker);
            timer.onFinishSignal.add(tickListener);
        }
        if (timer.isRunning()) {
            timer.cancel();
        }
        boolean play = level < rate;
        timer.setPlay(play);
        if (!play) {
            return;
        }
        float base = speed / rate;
        float minSpawnDelay = 0.5f * base;
        float maxSpawnDelay = 1.5f * base;
        long timerDuration = (long) RandomUtil.randomBetween(minSpawnDelay, maxSpawnDelay);
        long duration = this.duration != -1 ? this.duration : timerDuration;
        timer.setDelay(duration);
        timer.start();
    }

    /**
     * Drops the timer; the next restart builds a fresh one and adds the listener again.
     */
    public void stopTimer() {
        if (timer != null) {
            if (timer.isRunning()) {
                timer.cancel();
            }
            timer = null;
        }
    }

    public void setLevel(int value) {
        if (level == value) {
            return;
        }
        level = value;
        dirty = true;
        restartTimer();
    }

    public void setRate(int value) {
        if (rate == value) {
            return;
        }
        rate = value;
        dirty = true;
        restartTimer();
    }

    public void refresh() {
        restartTimer();
    }

    /**
     * Does not restart the timer. The new speed applies at the next restart, and the dirty flag
     * forces that restart even if a wait is still running.
     */
    public void setSpeed(float s) {
        if (speed == s) {
            return;
        }
        speed = s;
        dirty = true;
    }
}
