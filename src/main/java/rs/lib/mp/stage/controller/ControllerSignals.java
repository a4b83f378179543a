/*
 * Holds a start and an end signal, each created once per instance; the host must be non-null but
 * is not stored. dispatchEnd fires the end signal with a null event. onDispose does nothing here
 * and is called from DisplayController.dispose.
 */
package rs.lib.mp.stage.controller;

import kotlin.jvm.internal.Intrinsics;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

public class ControllerSignals {
   private Signal<Event> startSignal;
   private Signal<Event> endSignal;

   public ControllerSignals(DisplayController myHost) {
      Intrinsics.checkNotNullParameter(myHost, "myHost");
      this.startSignal = new Signal<>();
      this.endSignal = new Signal<>();
   }

   public final Signal<Event> getStartSignal() {
      return this.startSignal;
   }

   public final Signal<Event> getEndSignal() {
      return this.endSignal;
   }

   public void dispatchEnd() {
      this.endSignal.dispatch((Event)null);
   }

   public void onDispose() {
   }
}
