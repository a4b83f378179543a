/*
 * Keeps ambient cricket sounds in step with the stage model. A UniversalSoundContext reads the
 * model and a CricketSoundController updates from that context. start subscribes to stage changes
 * and updates once, and afterwards full, weather or astro changes trigger another update. dispose
 * unsubscribes and disposes the context.
 */
package app.landscape.seasons;

import app.core.time.StageChanges;
import app.core.time.YoStageModel;

import rs.lib.mp.event.DataEvent;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.sound.CricketSoundController;
import yo.lib.sound.UniversalSoundContext;

public class AmbientSoundManager {

	private EventListener moonListener = new EventListener<Event>() {
		@Override
		public void onEvent (Event e) {
			// Once dispose has cleared the context, late events are ignored.
			if(soundContext == null) return;
			DataEvent event = (DataEvent) e;
			StageChanges changes = (StageChanges) event.data;

			if (changes.all || changes.weather) {
				updateSounds();
			} else if (changes.delta != null && changes.delta.astro) {
				updateSounds();
			}
		}
	};
	private UniversalSoundContext soundContext;
	private CricketSoundController cricketSound;
	private YoStageModel stageModel;

	public AmbientSoundManager (YoStageModel sm) {
		stageModel = sm;

		soundContext = new UniversalSoundContext(stageModel.soundManager, sm);
		cricketSound = new CricketSoundController(soundContext);
	}

	private void updateSounds () {
		soundContext.readStageModel();
		cricketSound.update();
	}

	public void dispose () {
		stageModel.changeEvents.remove(moonListener);
		soundContext.dispose();
		soundContext = null;
	}

	public void start () {
		stageModel.changeEvents.add(moonListener);
		updateSounds();
	}

	public void setPlay (boolean value) {
		soundContext.setPlay(value);
	}
}
