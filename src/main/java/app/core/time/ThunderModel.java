/*
 * Simulates lightning while a thunderstorm is present and the model is enabled. updateActive
 * starts a strike at once; after that, the timer fires spawnBolts after a random delay from
 * strikeDelayRange scaled by Debug.timeScale. Each strike creates a rounded count of TimedSequence
 * bolts with random timing, brightness, pan and distance. The bolts' start, middle and end
 * listeners recompute thunderLevel, the largest getLength among playing bolts, and re-dispatch
 * each phase on the matching signal. A changed level calls the stage's onThunderLevelChanged,
 * which recolours light and fog. clearBolts completes all bolts, stops the timer and releases the
 * sound.
 */
package app.core.time;

import rs.lib.mp.Debug;

import java.util.ArrayList;

import app.sky.sequence.SequenceEvent;
import app.sky.sequence.TimedSequence;

import lib.core.FloatRange;
import engine.core.Log2;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Signal;
import app.render.sound.EffectSource;
import app.render.sound.SnortEffect;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;
import rs.lib.util.StringUtil;
import rs.lib.util.MathUtil;
import rs.lib.util.RandomUtil;

public final class ThunderModel {
    private SnortEffect thunderSound;
    public Signal boltStartEvents;
    public Signal boltFlashStartEvents;
    public Signal boltFlashEndEvents;
    public Signal boltFinishEvents;
    private Timer timer;
    private ArrayList<TimedSequence> bolts;
    private FloatRange strikeDelayRange;
    private FloatRange boltCountRange;
    private FloatRange boltXRange;
    private FloatRange boltYRange;
    private FloatRange boltBrightnessRange;
    private boolean enabled;
    /**
     * Largest getLength among playing bolts as of the last updateLevel; 0 means no flash is
     * showing.
     */
    private float thunderLevel;
    private YoStageModel stage;
    private EventListener<Event> tickListener;
    private TimedSequence.Listener flashStartListener;
    private TimedSequence.Listener flashEndListener;
    private TimedSequence.Listener finishListener;

    public ThunderModel(YoStageModel stage) {
        this.strikeDelayRange = new FloatRange(5000.0F, 15000.0F);
        this.boltCountRange = new FloatRange(1.0F, 3.0F);
        this.boltXRange = new FloatRange(200.0F, 700.0F);
        this.boltYRange = new FloatRange(100.0F, 300.0F);
        this.boltBrightnessRange = new FloatRange(0.4F, 1.0F);
        this.enabled = true;
        this.thunderLevel = 0.0F;
        // Every timer tick spawns a new strike, and spawnBolts itself re-arms the timer with a
        // fresh random delay.
        this.tickListener = event -> ThunderModel.this.spawnBolts();
        this.flashStartListener = new TimedSequence.Listener() {
            @Override
            public void onComplete(TimedSequence bolt) {
                ThunderModel.this.updateLevel();
                SequenceEvent event = new SequenceEvent("boltFlashStart", bolt);
                ThunderModel.this.boltFlashStartEvents.dispatch(event);
            }
        };
        this.flashEndListener = new TimedSequence.Listener() {
            @Override
            public void onComplete(TimedSequence bolt) {
                ThunderModel.this.updateLevel();
                SequenceEvent event = new SequenceEvent("boltFlashEnd", bolt);
                ThunderModel.this.boltFlashEndEvents.dispatch(event);
            }
        };
        this.finishListener = new TimedSequence.Listener() {
            @Override
            public void onComplete(TimedSequence bolt) {
                // A bolt missing from the list is only logged, with no level update and no finish
                // event.
                int index = ThunderModel.this.bolts.indexOf(bolt);
                if (index == -1) {
                    Log2.warn("ThunderModel.onThunderboltFinish(), bolt not found, bolt.uin=" + bolt.getLabel());
                } else {
                    ThunderModel.this.bolts.remove(index);
                    ThunderModel.this.updateLevel();
                    SequenceEvent event = new SequenceEvent("boltFinish", bolt);
                    ThunderModel.this.boltFinishEvents.dispatch(event);
                }
            }
        };
        this.stage = stage;
        this.timer = new Timer(1000L, 0);
        this.timer.getOnTick().add(this.tickListener);
        this.bolts = new ArrayList<>();
        this.boltStartEvents = new Signal<>();
        this.boltFlashStartEvents = new Signal<>();
        this.boltFlashEndEvents = new Signal<>();
        this.boltFinishEvents = new Signal<>();
    }

    /**
     * Uses getLength as each bolt's brightness; returns 0 for an empty list or when no bolt is
     * playing.
     */
    private float computeMaxBrightness() {
        float maxBrightness = 0.0F;

        for(int index = 0; index < this.bolts.size(); ++index) {
            TimedSequence bolt = this.bolts.get(index);
            if (bolt.isPlaying() && bolt.getLength() > maxBrightness) {
                maxBrightness = bolt.getLength();
            }
        }

        return maxBrightness;
    }

    private void scheduleNextStrike() {
        // The delay is drawn from strikeDelayRange, scaled by Debug.timeScale and floored to whole
        // units before the timer restarts.
        long delay = (long)Math.floor(RandomUtil.inRange(this.strikeDelayRange) * Debug.timeScale);
        this.timer.setDelay(delay);
        this.timer.start();
    }

    private void spawnBolts() {
        // While Debug.paused is set, no strike is spawned and no next one is scheduled here.
        if (Debug.paused) {
            return;
        }

        if (this.thunderSound != null) {
            this.thunderSound.setPlay(true);
        }
        // Rounding a value from 1..3 yields 1, 2 or 3 bolts; the pan is shared by all bolts of one
        // strike.
        int boltCount = Math.round(RandomUtil.inRange(this.boltCountRange));
        float pan = RandomUtil.nextFloat(-1.0F, 1.0F);

        for(int index = 0; index < boltCount; ++index) {
            long startDelay = (long)Math.floor(RandomUtil.inRange(this.boltXRange) * Debug.timeScale);
            float brightness = RandomUtil.inRange(this.boltBrightnessRange);
            long flashDuration = (long)Math.floor(RandomUtil.inRange(this.boltYRange) * Debug.timeScale);
            float distance = RandomUtil.nextFloat(1.0F, 5.0F);
            // Distance 1..5 maps linearly to a rumble delay of 50..200 and a volume of 1..0.1;
            // e.g. distance 3 gives 125 and 0.55.
            long rumbleDelay = (long)MathUtil.map(distance, 1.0F, 5.0F, 50.0F, 200.0F);
            float volume = MathUtil.map(distance, 1.0F, 5.0F, 1.0F, 0.1F);
            TimedSequence bolt = new TimedSequence(brightness, startDelay, flashDuration, rumbleDelay);
            // Each bolt's progress is the strike's pan jittered by up to 0.4 and clamped to -1..1;
            // e.g. pan 0.9 plus 0.3 gives 1.0.
            bolt.progress = Math.min(1.0F, Math.max(-1.0F, RandomUtil.nextFloat(-0.4F, 0.4F) + pan));
            // only the first bolt of a strike gets a sound
            if (this.thunderSound != null && index == 0) {
                String soundName = "yolib/thunder-" + StringUtil.INSTANCE.formatNumber(RandomUtil.nextInt(1, 5));
                SnortEffect.SoundEffect sound = this.thunderSound.getSound(soundName);
                sound.pan = pan;
                sound.volume = volume;
                bolt.completionCallback = sound;
            }

            bolt.startListener = this.flashStartListener;
            bolt.middleListener = this.flashEndListener;
            bolt.endListener = this.finishListener;
            // The bolt is listed and announced before reset, so finishListener's indexOf can find
            // it and listeners learn of it before any phase event.
            this.bolts.add(bolt);
            SequenceEvent event = new SequenceEvent("boltStart", bolt);
            this.boltStartEvents.dispatch(event);
            bolt.reset();
        }

        this.scheduleNextStrike();
    }

    /**
     * Completing a bolt can run finishListener, which removes it from bolts; iterating a snapshot
     * keeps the indices valid while the live list shrinks.
     */
    private void clearBolts() {
        int size = this.bolts.size();
        ArrayList copy = new ArrayList<>(size);

        for(int index = 0; index < size; ++index) {
            copy.add(this.bolts.get(index));
        }

        for(int index = 0; index < copy.size(); ++index) {
            ((TimedSequence)copy.get(index)).complete();
        }

        // The fresh list and the stopped timer make isRunning false, which updateActive reads as
        // inactive. The final updateLevel drops thunderLevel to 0 and notifies the stage if it was
        // above 0.
        this.bolts = new ArrayList<>();
        this.timer.stop();
        if (this.thunderSound != null) {
            this.thunderSound.setPlay(false);
            this.thunderSound.dispose();
            this.thunderSound = null;
        }

        this.updateLevel();
    }

    private void updateLevel() {
        float level = this.computeMaxBrightness();
        if (this.thunderLevel == level) {
            return;
        } else {
            this.thunderLevel = level;
            this.stage.onThunderLevelChanged();
        }
    }

    /**
     * Active means enabled with a storm present; whether the timer is running stands for the
     * current state, so nothing happens when the two agree.
     */
    private void updateActive() {
        boolean haveThunderstorm = this.stage.model.weather.sky.thunderstorm.have();
        boolean active;
        if (this.enabled && haveThunderstorm) {
            active = true;
        } else {
            active = false;
        }

        if (this.timer.isRunning() == active) {
            return;
        }

        if (active) {
            EffectSource soundManager = this.stage.soundManager;
            // The sound object is created only when a sound manager exists; without one, bolts
            // still flash but play no sound.
            if (soundManager != null && this.thunderSound == null) {
                this.thunderSound = new SnortEffect(soundManager);
            }

            this.spawnBolts();
        } else {
            this.clearBolts();
        }
    }

    public float getThunderLevel() {
        return this.thunderLevel;
    }

    public boolean isThundering() {
        return this.thunderLevel > 0.0F;
    }

    /**
     * clearBolts already disposes the sound; detaching the tick listener keeps the timer from
     * spawning further strikes.
     */
    public void dispose() {
        this.clearBolts();
        this.timer.getOnTick().remove(this.tickListener);
        if (this.thunderSound != null) {
            this.thunderSound.dispose();
            this.thunderSound = null;
        }
    }

    /**
     * Half the level, plus 0.2 when the level exceeds 0.8, capped at 1; e.g. level 0.6 gives 0.3
     * and level 1 gives 0.7.
     */
    public float getIntensity() {
        float halfLevel = this.getThunderLevel() * 0.5F;
        float intensity = halfLevel;
        if (this.getThunderLevel() > 0.8F) {
            intensity = halfLevel + 0.2F;
            if (intensity > 1.0F) {
                intensity = 1.0F;
            }
        }

        return intensity;
    }

    /**
     * The event is ignored; any model change just re-evaluates whether thunder should run.
     */
    void onEventFired(DataEvent event) {
        this.updateActive();
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        } else {
            this.enabled = enabled;
            this.updateActive();
        }
    }
}
