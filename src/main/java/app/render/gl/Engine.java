/*
 * Makes a root stage with its display controller, scale preset, layout box manager and touch
 * dispatcher. Two statics track engines: instance, which text fields use, and lastCreated, which
 * getInstance returns. Engine.instance moves to an engine when its assets get a font host. It also
 * lends out two scratch colour transforms that every caller overwrites.
 */
package app.render.gl;

import rs.lib.mp.color.VectorUtils;
import android.view.MotionEvent;

import rs.lib.mp.display.font.FontHost;
import rs.lib.gl.control.LayoutBoxManager;
import rs.lib.gl.view.UiManager;
import rs.lib.mp.pixi.Stage;

/**
 * The root stage of a renderer: touches of the surface go through its TouchDispatcher.
 */
public class Engine extends Stage {
	/**
	 * The engine text fields take their fonts from: the last one given a font host, else the one made last
	 * (an engine without fonts, as the photo editor's, does not take the place of one with fonts).
	 */
	public static Engine instance;
	/** The engine made last, whose stage controls are initialized on. */
	public static Engine lastCreated;
	private final TouchDispatcher touchDispatcher;
	private final Assets assets = new Assets(this);

	public Engine(SceneRenderer renderer) {
		super(renderer);
		// The new engine takes instance only when there is none yet or the current one has no font
		// host.
		if (instance == null || instance.getAssets().getFontHost() == null) instance = this;
		this.touchDispatcher = new TouchDispatcher(this);
		setDisplayController(new UiManager(this));
		getDisplayController().setScalePreset(engine.core.Config.dpiId);
		setLayoutBoxManager(new LayoutBoxManager(this));
		// Set last, so lastCreated always names the engine constructed most recently.
		lastCreated = this;
	}

	public Assets getAssets() {
		return this.assets;
	}

	public TouchDispatcher getTouchDispatcher() {
		return this.touchDispatcher;
	}

	public void handleTouch(MotionEvent e, long time) {
		// Each touch is wrapped with its time and passed to the dispatcher.
		this.touchDispatcher.dispatch(new AppMotionEvent(e, time), time);
	}

	/**
	 * What the engine's content shares: the font host of its text fields.
	 */
	public static class Assets {
		private final Engine engine;
		private FontHost fontHost;

		Assets(Engine engine) {
			this.engine = engine;
		}

		public FontHost getFontHost() {
			return this.fontHost;
		}

		public void setFontHost(FontHost fontHost) {
			this.fontHost = fontHost;
			// Setting a non-null font host makes this engine the instance, replacing any earlier
			// one.
			if (fontHost != null) instance = engine;
		}
	}

	private final float[] tempColorTransform = VectorUtils.create();
	private final float[] lightColorTransform = VectorUtils.create();

	/** A scratch colour transform, overwritten by every user. */
	public float[] requestColorTransform() {
		// The same array every time, so a caller must finish with it before the next request.
		return tempColorTransform;
	}

	/** A second scratch, for a light layer's transform beside requestColorTransform()'s. */
	public float[] getLightColorTransform() {
		return lightColorTransform;
	}

	/** The engine controls are initialized on. */
	public static Engine getInstance() {
		// Returns lastCreated, not the font-holding instance.
		return lastCreated;
	}

	/** The display controller: the scale of the display. */
	public rs.lib.mp.stage.controller.DisplayController getDisplay() {
		return getDisplayController();
	}

	/** The display controller, which holds the screen density. */
	public rs.lib.mp.stage.controller.DisplayController getScreen() {
		return getDisplayController();
	}
}
