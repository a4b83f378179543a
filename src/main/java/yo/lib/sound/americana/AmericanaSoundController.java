/*
 * Drives the Americana scene's sounds from the stage model. A shared sound context with its own
 * timer queue feeds an ambient controller and a wind controller with leaf sounds off. After start,
 * stage changes make the context re-read the model and the wind controller update. Dispose removes
 * the subscription, then releases the controllers and finally the context.
 */
package yo.lib.sound.americana;

import app.core.time.StageChanges;
import app.core.time.YoStageModel;
import app.appdata.DynamicWindModel;

import rs.lib.mp.event.DataEvent;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.time.TimerQueue;

import yo.lib.sound.UniversalSoundContext;
import yo.lib.sound.WindSoundController;

public class AmericanaSoundController {
    private YoStageModel myStageModel;
    private UniversalSoundContext mySoundContext;

    private AmericanaAmbientSoundController myAmbientController;
    private WindSoundController myWindController;

    /**
     * Starts as NaN, which is unequal to every value, so the first astro-only change always
     * triggers a refresh.
     */
    private double myCurrentSunElevation = Float.NaN;

    public AmericanaSoundController(YoStageModel stageModel, DynamicWindModel wind) {
        myStageModel = stageModel;

        mySoundContext = new UniversalSoundContext(stageModel.soundManager, myStageModel);
        mySoundContext.timerQueue = new TimerQueue();

        myAmbientController = new AmericanaAmbientSoundController(mySoundContext);
        myWindController = new WindSoundController(mySoundContext, wind);
        myWindController.leavesSupport = false;
    }

    /**
     * Refreshes the shared context from the stage model first, then updates the wind controller
     * that was built on that context.
     */
    private void reflectModel() {
        mySoundContext.readStageModel();
        myWindController.update();
    }

    public void dispose() {
        // Unsubscribes first, so no later stage change reaches the controllers nulled below; the
        // context goes last, after the controllers created on it.
        myStageModel.changeEvents.remove(onStageModelChange);

        myAmbientController.dispose();
        myAmbientController = null;

        myWindController.dispose();
        myWindController = null;

        mySoundContext.dispose();
        mySoundContext = null;
    }

    public void setPlay(boolean play) {
        mySoundContext.setPlay(play);
    }

    public void start() {
        // Subscribes before the first refresh; dispose removes this same listener instance.
        myStageModel.changeEvents.add(onStageModelChange);
        reflectModel();
    }

    private EventListener onStageModelChange = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            StageChanges changes = (StageChanges)((DataEvent)e).data;

            // Full or weather changes always refresh and re-sync the stored elevation. Astro
            // deltas refresh only when the sun elevation moved: 12.0 to 12.5 refreshes, 12.5 to
            // 12.5 does nothing.
            if (changes.all || changes.weather) {
                myCurrentSunElevation = myStageModel.model.astro.sunMoonState.sunPosition.elevation;
                reflectModel();
            }
            else if(changes.delta != null && changes.delta.astro) {
                final double sunElevation = myStageModel.model.astro.sunMoonState.sunPosition.elevation;
                if (myCurrentSunElevation != sunElevation) {
                    myCurrentSunElevation = sunElevation;
                    reflectModel();
                }
            }
        }
    };

}
