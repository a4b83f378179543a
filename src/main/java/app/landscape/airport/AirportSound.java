/*
 * Plays a looped airport ambient sound through its own sound context and timer queue. start
 * subscribes a listener to the stage model's change events, and that listener reapplies play state
 * and volume on full, weather or astro changes. dispose tears down the context and unsubscribes
 * the same listener instance. setPlaying forwards to the context, so it must not be called after
 * dispose.
 */
package app.landscape.airport;

import app.render.sound.LoopEffect;
import app.core.time.StageChanges;
import app.core.time.YoStageModel;
import rs.lib.mp.event.DataEvent;
import app.render.sound.EffectSource;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.time.TimerQueue;
import yo.lib.model.location.moment.MomentModelDelta;
import yo.lib.sound.UniversalSoundContext;

public class AirportSound {
    private UniversalSoundContext soundContext;
    private LoopEffect ambientLoop;
    private YoStageModel landscape;

    public AirportSound(YoStageModel landscape) {
        EffectSource soundManager = landscape.soundManager;

        this.soundContext = new UniversalSoundContext(soundManager, landscape);
        // Each instance gets its own timer queue, which is validated at the end of every
        // updateVolume.
        this.soundContext.timerQueue = new TimerQueue();

        this.landscape = landscape;

        this.ambientLoop = new LoopEffect(soundManager, "yolib/airport_ambient_loop_1");
        this.ambientLoop.setLoop(true);

        this.soundContext.add(this.ambientLoop);
    }

    /**
     * With f fixed at 1, enabled comes out true and the volume is 1 × (0.8 + 0.8) = 1.6.
     */
    private void updateVolume() {
        LoopEffect sound = this.ambientLoop;
        float f = 1;
        boolean enabled = !Float.isNaN(f);

        sound.setPlay(enabled);
        if (enabled) {
            float volume = f;
            volume = volume * (0.8f + 0.8f);

            sound.setVolume(volume);
        }
        this.soundContext.timerQueue.validate();
    }

    public void dispose() {
        this.soundContext.dispose();
        this.soundContext = null;
        this.landscape.changeEvents.remove(this.astroListener);
    }

    public void start() {
        // Returns early once dispose has nulled the context.
        if (this.soundContext == null) {
            return;
        }

        this.landscape.changeEvents.add(this.astroListener);
        this.updateVolume();
    }

    public void setPlaying(boolean value) {
        this.soundContext.setPlay(value);
    }

    @SuppressWarnings("FieldCanBeLocal")
    private EventListener<Event> astroListener = (event) -> {
        // Expects a DataEvent carrying StageChanges; any other event type fails the cast.
        StageChanges changes = (StageChanges) ((DataEvent) event).data;
        if (changes.all || changes.weather) {
            updateVolume();
        } else {
            MomentModelDelta delta = changes.delta;
            if (delta != null && delta.astro) updateVolume();
        }
    };
}
