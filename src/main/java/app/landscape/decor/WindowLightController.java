/*
 * Ties one named window's night, front and day layers to the room light. It shows the lit or dark
 * layers, recolours them, and in dark scenes makes them clickable to toggle the light. onUpdate
 * resolves the layers and subscribes to light changes; onStart and markReady unsubscribe and
 * release the overlay. updateVisibility, onArraysChanged and the click path dereference
 * nightLayer, so they rely on onUpdate having found it.
 */
package app.landscape.decor;

import app.landscape.room.Room;
import app.landscape.room.RoomComponent;

import engine.core.Log2;
import app.render.gl.AppMotionEvent;
import app.render.sound.SnortEffect;

import rs.lib.gl.control.DisplayUtil;
import rs.lib.gl.control.ClickHandler;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.stage.landscape.LandscapeView;

public class WindowLightController extends RoomComponent {
	private String name;
    private DisplayObjectContainer backLayer;
    private DisplayObjectContainer frontLayer;
    private DisplayObjectContainer nightLayer;
    private DisplayObjectContainer dayLayer;
    private LightAwareSprite overlay;
    private boolean nightMode = false;
	/**
	 * Computes the toggled light value. The overlay may consume the click by returning true;
	 * otherwise the switch sound plays and the value is forced as an override.
	 */
	private ClickHandler.Listener clickListener = new ClickHandler.Listener() {
		@Override
		public void onClick(AppMotionEvent e) {
			boolean value = !room.light.lightOn;
			if (overlay != null && overlay.setEffectiveVisible(value)) return;
            playLightSwitchSound(value);
			room.light.setOverride(value);
		}
	};
    private EventListener refreshListener = (EventListener<Event>) (e) -> updateVisibility();
    private Point pivot = new Point();
    private ClickHandler dayFader = new ClickHandler();
    private ClickHandler frontFader = new ClickHandler();
    private ClickHandler nightFader = new ClickHandler();

    private static String lightSwitchSound = "light_switch_1";

    public WindowLightController(Room room, String name) {
        super(room);
        this.name = name;
    }

    // windows react to taps only in the dark
    private void setNightMode(boolean night) {
        // Skipping repeat values stops the faders from being attached twice.
        if(nightMode == night) return;
        nightMode = night;
        if(frontLayer != null) frontLayer.setTouchChildren(night);
        nightLayer.setTouchChildren(night);
        if(dayLayer != null) dayLayer.setTouchChildren(night);
        if(night) {
            if(frontLayer != null) frontFader.attach(frontLayer, clickListener);
            nightFader.attach(nightLayer, clickListener);
            if(dayLayer != null) dayFader.attach(dayLayer, clickListener);
        } else {
            if(frontLayer != null) frontFader.detach();
            nightFader.detach();
            dayFader.detach();
        }
    }

    /**
     * A lit window shows the front, night and overlay layers and hides the day layer; the opposite
     * holds when dark. Colours and night mode are then reapplied.
     */
    public void updateVisibility() {
        if(frontLayer != null) frontLayer.setVisible3(room.light.lightOn);
        nightLayer.setVisible3(room.light.lightOn);
        if(overlay != null) overlay.setVisible3(room.light.lightOn);
        if(dayLayer != null) dayLayer.setVisible3(!room.light.lightOn);
        onArraysChanged();
    }

    @Override
    public void onStart() {
        // Unsubscribes, detaches the overlay and cancels its activity, and turns off click
        // handling.
        room.light.onChange.remove(refreshListener);
        if(overlay != null) {
            backLayer.removeChild(overlay);
            overlay.propagateEffectiveVisible();
        }
        setNightMode(false);
    }

    @Override
    public void markReady() {
        room.light.onChange.remove(refreshListener);
        if(overlay != null) {
            // Disposes the overlay here; onStart only detaches it.
            overlay.dispose();
            overlay = null;
        }
    }

    @Override
    public void onUpdate() {
        // The layer named by this window is looked up under "front", then under "back" (or
        // windows_night itself if "back" is absent), and under windows_day.
        DisplayObjectContainer windowsNight = (DisplayObjectContainer) getRoomSet().getClip().findDob("windows_night");
        if(windowsNight == null) {
            Log2.error("windowsNight is null");
            return;
        }
        DisplayObjectContainer wf = (DisplayObjectContainer) windowsNight.findDob("front");
        if(wf != null) {
            frontLayer = (DisplayObjectContainer) wf.findDob(name);
        }
        backLayer = (DisplayObjectContainer) windowsNight.findDob("back");
        if(backLayer == null) backLayer = windowsNight;
        nightLayer = (DisplayObjectContainer) backLayer.findDob(name);
        DisplayObjectContainer windowsDay = (DisplayObjectContainer) getRoomSet().getClip().findDob("windows_day");
        if(windowsDay != null) {
            dayLayer = (DisplayObjectContainer) windowsDay.findDob(name);
        }
        // Places the overlay over the night layer with the same position and size, shown only when
        // lit and enabled.
        if(overlay != null){
            backLayer.addChild(overlay);
            overlay.setX(nightLayer.getX());
            overlay.setY(nightLayer.getY());
            overlay.setSize(DisplayUtil.instance.getWidth(nightLayer), DisplayUtil.instance.getHeight(nightLayer));
            overlay.setVisible3(room.light.lightOn);
            overlay.setVisibleSelf(enabled);
            overlay.getBounds2();
        }
        // Subscribed on every update; the matching removal happens in onStart and markReady.
        room.light.onChange.add(refreshListener);
        updateVisibility();
    }

    private void playLightSwitchSound(boolean on) {
        LandscapeView landscape = room.getRoomSet().getStage();
        SnortEffect sounds = landscape.getYostage().getSnortEffect();
        if(sounds == null) return;
        SnortEffect.SoundEffect e = sounds.getSound("yolib/" + lightSwitchSound);
        pivot.setX(0);
        Point sp = nightLayer.localToGlobal(pivot);
        float camPos = sp.getX();
        // Maps the layer's screen X to a pan value; for example, three quarters of the view width
        // gives 0.5.
        e.pan = Math.min(1, Math.max(-1, (camPos / landscape.getLandscape().getViewWidth() * 2 - 1)));
        e.volume = Math.min(1, Math.max(0, 0.2f));
        e.play();
    }

    @Override
    protected void onArraysChanged() {
        // Lit layers take matrix; the dark day layer takes coords.
        if(room.light.lightOn) {
            if(frontLayer != null) frontLayer.setColorTransform(matrix);
            nightLayer.setColorTransform(matrix);
            if(overlay != null) overlay.setColorTransform(matrix);
        } else {
            if(dayLayer != null) dayLayer.setColorTransform(coords);
        }
        float light = room.getRoomSet().getScale();
        // Clicks are enabled only while the room set's scale is at or below 0.7.
        setNightMode(light <= 0.7f);
    }

    @Override
    protected void onEnabledChanged(boolean value) {
        if(overlay != null) overlay.setVisibleSelf(value);
    }

    /**
     * Hides and removes any previous overlay; the new one is added to backLayer on the next
     * onUpdate.
     */
    public void setOverlay(LightAwareSprite overlay) {
        if(this.overlay != null) {
            this.overlay.setVisibleSelf(false);
            backLayer.removeChild(this.overlay);
        }
        this.overlay = overlay;
    }
}
