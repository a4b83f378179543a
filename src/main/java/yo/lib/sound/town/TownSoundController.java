/*
 * Drives the town scene's sounds from the stage model. A shared sound context with its own timer
 * queue feeds an ambient controller and a wind controller with leaf sounds off. Once started,
 * stage changes make the context re-read the model and the wind controller update, with astro-only
 * changes acted on only when the sun elevation moves. Dispose removes the subscription, then
 * releases the controllers and the context.
 */
package yo.lib.sound.town;

import app.core.time.StageChanges;
import app.core.time.YoStageModel;
import app.appdata.DynamicWindModel;

import rs.lib.mp.event.DataEvent;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.time.TimerQueue;

import yo.lib.sound.UniversalSoundContext;
import yo.lib.sound.WindSoundController;

public class TownSoundController {
    private YoStageModel myStageModel;
    private UniversalSoundContext mySoundContext;

    private TownAmbientSoundController myAmbientController;
    private WindSoundController myWindController;

    /**
     * NaN never equals a real elevation, so the first astro-only change always refreshes.
     */
    private double myCurrentSunElevation = Float.NaN;

    public TownSoundController(YoStageModel stageModel, DynamicWindModel wind) {
        myStageModel = stageModel;

        mySoundContext = new UniversalSoundContext(stageModel.soundManager, myStageModel);
        mySoundContext.timerQueue = new TimerQueue();

        myAmbientController = new TownAmbientSoundController(mySoundContext);
        myWindController = new WindSoundController(mySoundContext, wind);
        myWindController.leavesSupport = false;

    }

    /**
     * Context first, then wind, so the wind update comes after the context has re-read the stage
     * model.
     */
    private void reflectModel() {
        mySoundContext.readStageModel();
        myWindController.update();
    }

    /**
     * Unsubscribing first keeps stage events from reaching the fields nulled below; the context is
     * released after the controllers built on it.
     */
    public void dispose () {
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

    /**
     * Subscribes, then refreshes once so the sounds match the current model.
     */
    public void start() {
        myStageModel.changeEvents.add(onStageModelChange);
        reflectModel();
    }
    
    private EventListener onStageModelChange = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            StageChanges changes = (StageChanges)((DataEvent)e).data;

            // Full or weather changes always refresh; they also store the elevation, so a later
            // astro delta with the same elevation is skipped.
            if (changes.all || changes.weather) {
                myCurrentSunElevation = myStageModel.model.astro.sunMoonState.sunPosition.elevation;
                reflectModel();
            }
            else if(changes.delta != null && changes.delta.astro) {
                // The elevation is cast to float here, so it is compared and stored at float
                // precision.
                final float sunElevation = (float)myStageModel.model.astro.sunMoonState.sunPosition.elevation;
                if (myCurrentSunElevation != sunElevation) {
                    myCurrentSunElevation = sunElevation;
                    reflectModel();
                }
            }
        }
    };

}
