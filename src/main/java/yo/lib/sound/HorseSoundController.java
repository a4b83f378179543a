/*
 * Plays random animal calls at random intervals through a pool of sound effects. start sets an
 * average delay and schedules one timer event; when it fires, the chosen sound plays and the next
 * event is scheduled, so the chain repeats until the event is cancelled or the queue is disposed.
 * Role 0 picks horse neighs and snorts, role 1 picks cow moos, and other roles pick no name.
 * setPlay pauses or resumes the timer queue and the pool together.
 */
package yo.lib.sound;

import engine.core.Log2;
import app.render.sound.EffectSource;
import base.lib.sound.FloatCallback;
import app.render.sound.SnortEffect;

import rs.lib.time.TimerEvent;
import rs.lib.time.TimerQueue;
import rs.lib.util.ArrayUtil;

public class HorseSoundController {
    public static final String NEIGH_LONG = "horse_neigh_long";
    public static final String[] SNORT = {"horse_snort-01", "horse_snort-02", "horse_snort-03"};
    public static final String[] NEIGH = {"horse_neigh-01", "horse_neigh-02"};
    public static final String[] MOO = {"moo-01", "moo-02", "moo-03", "moo-04"};
    public static final String[] SHEEP = {"sheep1"};
    private TimerEvent myPendingEvent;
    /**
     * Optional callback giving the current stereo pan; read each time a sound starts.
     */
    public FloatCallback providePan = null;
    private float mySoundDelay;
    private int myRole = 0;
    private SnortEffect myPool;
    private TimerQueue myTimerQueue;

    public HorseSoundController(EffectSource soundManager, int role) {
        this.myRole = role;
        this.myTimerQueue = new TimerQueue();
        this.myPool = new SnortEffect(soundManager);
    }

    private void scheduleSound() {
        String sounds;

        // Uniform delay in [0, 2 × mySoundDelay), so it averages mySoundDelay; with 150000 it
        // falls between 0 and 300000.
        long delay = (long) (Math.random() * ((double) this.mySoundDelay) * 2.0d);
        if (this.myRole == 0) {
            // Neigh/Snort
            float r = (float) Math.random();
            // With r below 0.05 (5%) the long neigh plays, from 0.05 to 0.2 (15%) a short neigh,
            // and otherwise (80%) a snort.
            sounds = r < 0.05f ? NEIGH_LONG : r < 0.2f ? ArrayUtil.randomStringItem(NEIGH) : ArrayUtil.randomStringItem(SNORT);
        } else if (this.myRole == 1) {
            // Moo
            sounds = ArrayUtil.randomStringItem(MOO);
        } else {
            sounds = null;
        }
        // Only one pending event is kept; scheduling again replaces the previous one.
        if (this.myPendingEvent != null) {
            this.myTimerQueue.remove(this.myPendingEvent);
        }
        TimerEvent myEvent = new TimerEvent(delay) {
            public void run(boolean isCancelled) {
                // Cleared first so the recursive scheduleSound call does not try to remove the
                // event that is currently firing.
                HorseSoundController.this.myPendingEvent = null;
                if (!isCancelled) {
                    startSound(sounds);
                    // The chain continues only for events that were not cancelled.
                    HorseSoundController.this.scheduleSound();
                }
            }
        };
        this.myPendingEvent = myEvent;
        this.myTimerQueue.add(myEvent);
    }

    public void dispose() {
        // The pool is nulled on dispose, so a second call only logs a warning.
        if (this.myPool == null) {
            Log2.warn("HorseSoundController disposed for the second time");
            return;
        }
        this.myTimerQueue.dispose();
        this.myPool.dispose();
        this.myPool = null;
    }

    public void setPlay(boolean play) {
        this.myTimerQueue.setPlay(play);
        this.myPool.setPlay(play);
    }

    public void start() {
        this.mySoundDelay = (float) 150000;
        if (!Float.isNaN(this.mySoundDelay)) {
            scheduleSound();
        }
    }

    public void startSound(String name) {
        // Pan comes from the callback, or 0 when none is set, and is clamped to -1..1.
        float lastKnownPan = this.providePan != null ? (float) this.providePan.run() : 0.0f;
        String path = "yolib/" + name;
        SnortEffect.SoundEffect sound = this.myPool.getSound(path);
        sound.loop = 0;
        sound.pan = Math.min(1.0f, Math.max(-1.0f, lastKnownPan));
        // Volume is fixed at 0.2 after clamping to 0..1.
        sound.volume = Math.min(1.0f, Math.max(0.0f, 0.2f));
        sound.play();
    }
}
