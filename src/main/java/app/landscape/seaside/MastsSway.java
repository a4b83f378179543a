/*
 * Sways every child of the "masts_mc" container with a sine rotation and a small vertical bob,
 * driven by a 33 ms timer. doAttach builds one Mast per child, each with a random phase and speed.
 * Wind sets the sway amplitude and stage light sets the colour. The timer runs only while playing
 * and while the wind is above 2. doDetach empties the array and unhooks the listener.
 */
package app.landscape.seaside;

import rs.lib.mp.Debug;

import app.core.time.StageChanges;

import engine.core.Log2;
import app.render.gl.DisplayUtil;
import app.render.gl.Engine;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;

import yo.lib.gl.stage.landscape.LandscapePart;

public class MastsSway extends LandscapePart {

	private float swayAmplitude = 1;

	public MastsSway () {
		super("masts_mc");
		// 2 degrees in radians
		swayAmplitude = 0.034906585f;
		masts = new Mast[0];
	}

	private Mast[] masts;

	private void updateMasts () {
		float windSpeed = Math.abs(getStageModel().getSignedWindSpeed());
		// Half the wind speed becomes the peak angle in degrees, so a wind of -6 gives 3 degrees.
		windSpeed = windSpeed / 2;
		for (int i = 0; i < masts.length; i++) {
			Mast mast = masts[i];
			mast.amplitude = windSpeed;
		}
		updateMastWind();
		updateMastTimer();
	}

	private void updateMastWind () {
		// One colour matrix, filled for the nearest distance, is spread to every mast sprite.
		float[] matrix = Engine.instance.requestColorTransform();
		getStageModel().fillColor(matrix, SeaScene.STEEP_DISTANCES[0]);
		for (int i = 0; i < masts.length; i++) {
			Mast mast = masts[i];
			DisplayUtil.propagateMatrix(mast.sprite, matrix);
		}
	}

	private EventListener swayListener = new EventListener<Event>() {
		@Override
		public void onEvent (Event event) {
			for (int i = 0; i < masts.length; i++) {
				Mast mast = masts[i];
				// The step is divided by Debug.timeScale, and the phase wraps to 0 once it passes
				// 2π.
				mast.phase += mast.speed / Debug.timeScale;
				if (mast.phase > 2 * Math.PI) {
					mast.phase = 0;
				}

				DisplayObject sprite = mast.sprite;
				// Degrees are converted to radians, so an amplitude of 3 swings the mast by ±0.052
				// rad.
				float angle = (float)(mast.amplitude * Math.sin(mast.phase) / 180 * Math.PI);
				sprite.setRotation(angle);
				// The mast bobs ±2 units around its attach-time y, in step with the rotation.
				sprite.setY((float)(mast.baseY + Math.sin(mast.phase) * 2));
			}
		}
	};

	private void updateMastTimer () {
		boolean hasMasts = isPlay();
		float windSpeed_mps = getStageModel().getSignedWindSpeed();
		// The timer runs only while playing and when |wind| > 2, so a wind of exactly 2 leaves the
		// masts still.
		boolean playTimer = hasMasts && Math.abs(windSpeed_mps) > 2f;

		swayTimer.setRunning(playTimer);
	}

	private Timer swayTimer = new Timer(33);

	@Override
	protected void doAttach() {
		DisplayObjectContainer body = getContainer();
		int count = body.getChildren().size();
		masts = new Mast[count];
		for (int i = 0; i < count; i++) {
			DisplayObject sprite = body.getChildAt(i);
			Mast mast = new Mast(sprite);
			mast.baseY = sprite.getY();
			mast.phase = (float)(Math.random() * Math.PI * 2);
			// Each mast steps between 1 and 1.25 times swayAmplitude per tick, so the masts drift
			// out of step.
			mast.speed = (float)(swayAmplitude * (1 + Math.random() / 4));
			masts[i] = mast;
		}
		updateMasts();
		swayTimer.getOnTick().add(swayListener);
	}

	@Override
	protected void doDetach() {
		// With an empty array, later updates and ticks loop over nothing.
		masts = new Mast[0];
		swayTimer.getOnTick().remove(swayListener);
	}

	@Override
	protected void doPlay(boolean value) {
		updateMastTimer();
	}

	@Override
	protected void onUpdate(StageChanges fromAlpha) {
		// Weather changes reset the amplitude, colour and timer, while a light change alone only
		// recolours.
		if (fromAlpha.all || fromAlpha.weather) {
			updateMasts();
		} else if (fromAlpha.light) {
			updateMastWind();
		}
	}
}
