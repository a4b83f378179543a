/*
 * Abstract async task base that carries a path and text already in hand, both required non-null;
 * subclasses read them through the protected getters.
 */
package rs.lib.mp.loader;


import rs.lib.mp.task.AsyncTask;
import kotlin.jvm.internal.Intrinsics;

public abstract class ContentTask extends AsyncTask {
   private final String text;
   private final String path;

   public ContentTask(String path, String text) {
      Intrinsics.checkNotNullParameter(path, "path");
      Intrinsics.checkNotNullParameter(text, "text");
      this.path = path;
      this.text = text;
   }

   protected final String getText() {
      return this.text;
   }

   protected final String getPath() {
      return this.path;
   }
}
