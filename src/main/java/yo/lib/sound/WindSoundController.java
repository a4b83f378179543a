/*
 * Drives a wind loop's volume from the dynamic wind model's speed. The constructor creates a clean
 * wind loop on channel 5, registers it with the context for pausing and disposal, and subscribes
 * to wind changes. update selects that loop as the active one, enables it, and sets its volume;
 * after that, every wind change recomputes the volume. dispose only unsubscribes, and the loop is
 * disposed through the context.
 */
package yo.lib.sound;

import app.render.sound.LoopEffect;

import app.appdata.DynamicWindModel;

import rs.lib.mp.event.EventListener;
import rs.lib.util.MathUtil;

import yo.lib.model.location.climate.SeasonMap;

public class WindSoundController {
    private LoopEffect myCleanWindLoop;
    private DynamicWindModel myWindModel;
    private LoopEffect myWindLoop;
    private float myWindVolumeFactor;
    public boolean leavesSupport = true;
	private UniversalSoundContext mySoundContext;
	private EventListener onWindSpeedChange = (e) -> updateVolume();

	private void updateVolume() {
        float windSpeed;
        float volumeFactor = this.myWindVolumeFactor;
        // A NaN factor means the wind is muted, so no volume is set.
        if (!Float.isNaN(volumeFactor)) {
            LoopEffect loopEffect = this.myWindLoop;
            windSpeed = this.myWindModel.getSpeed();
            // The squared speed (speed 20 gives 400) is mapped from 4..400 onto 0.08..1, then
            // multiplied by the volume factor.
            loopEffect.setVolume((MathUtil.map(Math.abs(windSpeed * windSpeed), 4.0f, 400.0f, 0.08f, 1.0f) * volumeFactor));
        }
    }

    public WindSoundController(UniversalSoundContext context, DynamicWindModel windModel) {
        this.mySoundContext = context;
        this.myWindModel = windModel;
        this.myCleanWindLoop = new LoopEffect(context.soundManager, "yolib/wind_loop_1.ogg");
        // Fixed channel 5 for this loop.
        this.myCleanWindLoop.channel = 5;
        context.add(this.myCleanWindLoop);
        this.myWindModel.windChanged.add(this.onWindSpeedChange);
    }

    public void dispose() {
        this.myWindModel.windChanged.remove(this.onWindSpeedChange);
    }

    public void update() {
        float volumeFactor;
        UniversalSoundContext behavior = this.mySoundContext;
        if (!SeasonMap.SEASON_WINTER.equals(behavior.seasonId)) {
            SeasonMap.SEASON_NAKED.equals(behavior.seasonId);
        }
        LoopEffect loopEffect = this.myCleanWindLoop;
        // Switching to a different loop disables the previous one, so only one wind loop is
        // audible.
        if (this.myWindLoop != loopEffect) {
            if (this.myWindLoop != null) {
                this.myWindLoop.setEnabled(false);
            }
            this.myWindLoop = loopEffect;
        }
        // The factor is fixed at 1, so the loop is enabled and its volume follows wind speed
        // directly.
        this.myWindVolumeFactor = 1.0f;
        volumeFactor = this.myWindVolumeFactor;
        loopEffect.setEnabled(!Float.isNaN(volumeFactor));
        if (!Float.isNaN(volumeFactor)) {
            updateVolume();
        }
    }
}
