/*
 * Creates loader tasks by kind: a disk or asset loader for a path, or a task wrapping text that is
 * already available. Only createTextTask has a static shortcut.
 */
package rs.lib.mp.loader;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LoadTaskFactory {
   public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

   public static ContentTask createTextTask(String path, String text) {
      return Companion.createTextTask(path, text);
   }

   public static final class Companion {
      private Companion() {
      }

      public final LoadTask createLoadTask(String path) {
         Intrinsics.checkNotNullParameter(path, "path");
         return new TextDiskLoadTask(path);
      }

      public final ContentTask createTextTask(String path, String text) {
         Intrinsics.checkNotNullParameter(path, "path");
         Intrinsics.checkNotNullParameter(text, "text");
         return new TextContentTask(path, text);
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
