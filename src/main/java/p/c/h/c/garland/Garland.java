/*
 * Animates a string of bulbs, one per child container of the given root, and shows the root only
 * while the scene reports garlands visible and the last setLightColors call passed ready. Bulbs
 * are built lazily the first time the garland becomes active, then updated from the shared elapsed
 * time, either on each ticker event or once on activation. The tick listener is subscribed only
 * while the garland is active, enabled and in style 1 or 4; styles 2 and 3 stay still. setScene
 * throws once dispose has cleared the ticker.
 */
package p.c.h.c.garland;

import rs.lib.mp.Debug;

import java.util.ArrayList;

import engine.core.Log2;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.time.Ticker;

import yo.lib.gl.stage.landscape.seasonal.SeasonalDecorVisibility;

public class Garland {
	static final int[] PALETTE = new int[] {0xffffff, 0xfff600, 0x0091ff, 0x42ff61, 0xffa422, 0xff3434};

	private ArrayList<GarlandBulb> bulbs;
	private SeasonalDecorVisibility scene;
	private boolean sceneReady;
	private EventListener<Event> sceneListener = (event)-> updateReady();

	public float period = 3500;
	public float amplitude = 1;
	public float step = 1;
	public float bulbScale = 1;
	public float threshold = 0.5f;
	public float glowFactor = 0.6f;

	private boolean enabled = false;
	private boolean active = false;
	private boolean tickerRegistered = false;

	private EventListener<Event> tickListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event event) {
			if (style == 3 || style == 2) return;
			// elapsed is wall-clock milliseconds divided by Debug.timeScale, minus startTime,
			// which the constructor sets to 0; bulbs read it to place themselves in the blink
			// cycle.
			elapsed = (long)(System.currentTimeMillis() / Debug.timeScale - startTime);
			updateBulbs();
		}
	};

	private int style = 1;

	/**
	 * time from start
	 */
	public long elapsed = 0;
	
	private DisplayObjectContainer root;
	private Ticker ticker;
	protected long startTime;
	
	public Garland(DisplayObjectContainer ground, Ticker ticker) {
		root = ground;
		if (ticker == null) throw new RuntimeException("ticker is null");
		this.ticker = ticker;
		startTime = 0;
		root.setVisible3(false);
		root.setTouchChildren(false);
	}
	
	private void updateBulbs() {
		// Static styles pin elapsed to 0, which GarlandBulb treats as full brightness.
		if (style == 3 || style == 2) elapsed = 0;
		if (!(root instanceof DisplayObjectContainer)) return;
		if (null == bulbs) {
			bulbs = new ArrayList<GarlandBulb>();
			DisplayObjectContainer bulbsContainer = (DisplayObjectContainer)root;
			int n = bulbsContainer.getChildren().size();
			for (int i = 0; i < n; i++) {
				DisplayObjectContainer bulbContainer = (DisplayObjectContainer)bulbsContainer.getChildAt(i);
				bulbContainer.setVisible3(true);
				GarlandBulb b = createBulb(bulbContainer);
				bulbs.add(b);
			}
		}

		int n = bulbs.size();
		for (int i = 0; i < n; i++) {
			GarlandBulb b = bulbs.get(i);
			b.update();
		}
	}
	
	private void updateTicker() {
		if (ticker == null) return;
		boolean register = active && enabled && (style == 1 || style == 4);
		// Comparing with the stored flag means the listener is added or removed at most once per
		// change of state.
		if (tickerRegistered == register) return;
		tickerRegistered = register;
		if (register) {
			ticker.onTick.add(tickListener);
		}
		else {
			ticker.onTick.remove(tickListener);
		}
	}
	
	private void updateReady() {
		boolean isActive = this.sceneReady && this.scene != null && this.scene.isGarlandsVisible();
		if (active == isActive) return;
		active = isActive;
		root.setVisible3(isActive);
		if (active) updateBulbs();
		updateTicker();
	}

	/**
	 * Styles 1 and 3 take a random palette entry and styles 2 and 4 plain white; any other style
	 * is logged and also gets white.
	 */
	private int pickColor() {
		int index = (int) Math.floor(PALETTE.length * Math.random());
		int c;
		switch (style) {
		case 1:
		case 3:
			c = PALETTE[index];
			break;
		case 2:
		case 4:
			c = 0xffffff;
			break;
		default:
			Log2.error("unexpected style value, style=" + style);
			c = 0xffffff;
			break;
	}
		
		return c;
	}

	public void dispose() {
		if (ticker == null) Log2.error("Garland is already disposed");
		setScene(null);
		ticker.onTick.remove(tickListener);
		ticker = null;
	}

	public void setScene(SeasonalDecorVisibility value) {
		if (ticker == null) throw new RuntimeException("myTicker is null");
		if (null != scene) {
			scene.garlandsVisibleChanged.remove(sceneListener);
		}
		scene = value;
		if (scene != null) scene.garlandsVisibleChanged.add(sceneListener);
		updateReady();
	}

	public void setEnabled(boolean b) {
		if (enabled == b) return;
		enabled = b;
		updateTicker();
	}

	public void setLightColors(float[] colorTransform, boolean ready) {
		root.setColorTransform(colorTransform);
		sceneReady = ready;
		updateReady();
	}

	/**
	 * Only the field changes; the ticker subscription is re-checked at the next setEnabled,
	 * setScene or setLightColors call, so set the style before those.
	 */
	public void setStyle(int style) {
		this.style = style;
		
	}

	private GarlandBulb createBulb(DisplayObject bulbContainer) {
		int color = pickColor();
		GarlandBulb b = new GarlandBulb(this, bulbContainer, color);
		b.setScale(bulbScale);
		bulbContainer.setVisible3(true);
		return b;
	}
}
