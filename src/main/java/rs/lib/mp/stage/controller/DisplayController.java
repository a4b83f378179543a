package rs.lib.mp.stage.controller;

import java.util.HashMap;


import rs.lib.gl.view.FocusNavigator;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.display.Units;
import kotlin.jvm.internal.Intrinsics;
import rs.lib.gl.view.FocusNavigator;

/**
 * Display controller with a scale, a change signal, optional transitions and signals that can be
 * replaced.
 */
public class DisplayController {
   private float scale;
   private ControllerSignals signals;
   private Signal<Event> changedSignal;
   private ControllerEvents events;

   public DisplayController(Stage stage) {
      Intrinsics.checkNotNullParameter(stage, "stage");
      this.scale = 1.0F;
      this.changedSignal = new Signal<>();
      // Called from the constructor, so an override runs before subclass fields are initialized.
      this.signals = this.createSignals();
   }

   public final void setScale(float scale) {
      this.scale = scale;
   }

   protected ControllerSignals createSignals() {
      return new ControllerSignals(this);
   }

   public final float getScale() {
      return this.scale;
   }

   public final ControllerSignals getSignals() {
      return this.signals;
   }

   public final Signal<Event> getOnChange() {
      return this.changedSignal;
   }

   /** A colour style property, as getInt reads it. */
   public int getColor(String key) {
      return getInt(key);
   }

   /** The focus navigator of the controls, when the signals are one. */
   public final FocusNavigator getFocusManager() {
      return (FocusNavigator) this.signals;
   }

   public final Signal<Event> getChangedSignal() {
      return this.changedSignal;
   }

   public final ControllerEvents getEvents() {
      return this.events;
   }

   public void dispatchChanged() {
      this.changedSignal.dispatch((Event)null);
   }

   public final void setEvents(ControllerEvents events) {
      this.events = events;
   }

   public final void addEvents(ControllerEvents events) {
      setEvents(events);
   }

   /**
    * Must be called only once; a second call finds signals null and throws.
    */
   public void dispose() {
      ControllerSignals signals = this.signals;
      if(signals == null) {
         Intrinsics.throwNpe();
         throw null;
      }

      signals.onDispose();
      this.signals = (ControllerSignals)null;
   }

   public void setScalePreset(int preset) {
      // Replaces any scale set directly with the value for the preset.
      this.scale = Units.getScale(preset);
   }

   /**
    * The base getters return 0, 0 or null for any key, and applyScheme ignores the scheme.
    */
   public float getFloat(String key) {
      Intrinsics.checkNotNullParameter(key, "key");
      return 0.0F;
   }

   public void applyScheme(HashMap<String, Object> scheme) {
      Intrinsics.checkNotNullParameter(scheme, "scheme");
   }

   /** The focus navigation of the stage's controls. */
   public final FocusNavigator getFocusController() {
      return (FocusNavigator) getSignals();
   }

   public int getInt(String key) {
      Intrinsics.checkNotNullParameter(key, "key");
      return 0;
   }

   public final void setIndex(int index) {
   }

   public Object getObject(String key) {
      Intrinsics.checkNotNullParameter(key, "key");
      return null;
   }

   private rs.lib.mp.display.font.FontStyles fontStyles;

   /** The text styles of the controls, sized by this controller's scale. */
   public rs.lib.mp.display.font.FontStyles getFontManager() {
      if (fontStyles == null) fontStyles = new rs.lib.mp.display.font.FontStyles(this);
      return fontStyles;
   }

   /** The skin (text styles and transitions) of the controls. */
   public final ControllerEvents getSkin() {
      return getEvents();
   }

   public final ControllerEvents getControllerEvents() {
      return getEvents();
   }

   /** The scale of the display: pixels per unit (getScale). */
   public final float getPixelScale() {
      return getScale();
   }

   /** The screen density the controls are sized by (getScale). */
   public final float getDensity() {
      return getScale();
   }

   /** The display's density scale (the controller's scale). */
   public float getDpiScale() {
      return getScale();
   }

   /** The display's text styles (getFontManager); its atlas is the labels' style. */
   public rs.lib.mp.display.font.FontStyles getTheme() {
      return getFontManager();
   }
}
