/*
 * Builds STRIP_COUNT textured strips side by side and reshapes them on every tick from a sine wave
 * whose phase advances with time and wind; setWind and setPixelSize lay the strips out again at
 * once. A Ticker created when the flag goes on stage drives the phase, and it is disposed when the
 * flag leaves.
 */
package rs.lib.gl.effect;

import app.render.gl.Texture;
import app.render.gl.TextureDisplayObject;
import app.render.gl.TextureRegion;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.time.Ticker;

/**
 * A flag waving in the wind: the texture cut into vertical strips whose edges follow a wave that
 * runs from the pole (x 0) to the free end. The wave grows and quickens with the wind speed.
 */
public class Flag extends DisplayObjectContainer {
	private static final int STRIP_COUNT = 16;
	private final TextureDisplayObject[] strips = new TextureDisplayObject[STRIP_COUNT];
	private Ticker ticker;
	private float pixelWidth;
	private float pixelHeight;
	private float wind;
	private float phase;

	private final EventListener<Event> tickListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			advance(ticker.delta);
		}
	};

	public Flag(Texture texture) {
		float w = texture.getTextureWidth();
		float h = texture.getTextureHeight();
		for (int i = 0; i < STRIP_COUNT; i++) {
			// Strip i takes the i-th sixteenth of the texture width; for example, a 160-wide
			// texture gives 10-pixel columns at x 0, 10, ... 150.
			Rectangle frame = new Rectangle(w * i / STRIP_COUNT, 0, w / STRIP_COUNT, h);
			TextureDisplayObject strip = new TextureDisplayObject(new TextureRegion(texture, frame), true);
			strips[i] = strip;
			addChild(strip);
		}
		setPixelSize((int) w, (int) h);
	}

	public void setPixelSize(int width, int height) {
		pixelWidth = width;
		pixelHeight = height;
		layout();
	}

	/** Wind speed in m/s; its sign is the side the flag flies to. */
	public void setWind(float speed) {
		wind = speed;
		// A negative wind mirrors the flag horizontally.
		setScaleX(speed < 0 ? -1 : 1);
		layout();
	}

	/**
	 * The phase speed is 2 + 0.4 × min(|wind|, 20) radians per second; for example, wind 10 gives
	 * 6 rad/s, and winds above 20 add nothing.
	 */
	private void advance(long deltaMs) {
		// a calm flag still stirs a little; the wave speeds up with the wind
		phase += deltaMs / 1000f * (2f + Math.min(Math.abs(wind), 20f) * 0.4f);
		layout();
	}

	/** The wave's y offset at the fraction f of the flag's length (0 at the pole). */
	private float offsetAt(float f) {
		// The amplitude runs from 2% of the height in calm to 8% at 10 m/s and above; for example,
		// height 100 with wind 5 gives 100 × 0.05 = 5 pixels.
		float amplitude = pixelHeight * (0.02f + 0.06f * Math.min(Math.abs(wind), 10f) / 10f);
		// Multiplying by f pins the pole edge at 0. The 2π·f term fits one full wavelength over
		// the flag's length, and the wave travels away from the pole as the phase grows.
		return (float) (amplitude * f * Math.sin(phase - f * Math.PI * 2));
	}

	private void layout() {
		float stripWidth = pixelWidth / STRIP_COUNT;
		for (int i = 0; i < STRIP_COUNT; i++) {
			TextureDisplayObject strip = strips[i];
			float y0 = offsetAt(i / (float) STRIP_COUNT);
			// Neighbouring strips compute the same offset for the edge they share, so the strips
			// meet without gaps.
			float y1 = offsetAt((i + 1) / (float) STRIP_COUNT);
			strip.setX(i * stripWidth);
			strip.setVertex(0, 0, y0);
			strip.setVertex(1, stripWidth, y1);
			strip.setVertex(2, stripWidth, y1 + pixelHeight);
			strip.setVertex(3, 0, y0 + pixelHeight);
		}
	}

	/** The wave runs on a frame clock of its own while the flag is on stage. */
	@Override
	protected void onStageAdded() {
		super.onStageAdded();
		ticker = new Ticker();
		ticker.onTick.add(tickListener);
	}

	@Override
	protected void onStageRemoved() {
		ticker.dispose();
		ticker = null;
		super.onStageRemoved();
	}
}
