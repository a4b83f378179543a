/*
 * Abstract async task that holds loaded text in source, which only subclasses set, and a ready
 * flag that any caller may set.
 */
package rs.lib.mp.loader;

import rs.lib.mp.task.AsyncTask;

public abstract class LoadTask extends AsyncTask {
   private String source;
   private boolean ready;

   public final String getSource() {
      return this.source;
   }

   public final boolean isReady() {
      return this.ready;
   }

   protected final void setSource(String source) {
      this.source = source;
   }

   public final void setReady(boolean ready) {
      this.ready = ready;
   }
}
