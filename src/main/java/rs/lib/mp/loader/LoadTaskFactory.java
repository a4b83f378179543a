package rs.lib.mp.loader;

import kotlin.x.d.j_2;
import kotlin.x.d.o_2;

/**
 * Single entry point that maps a path or an inline text to the matching task type.
 */
public final class LoadTaskFactory {
   public static final Companion Companion = new Companion((j_2)null);

   public static final class Companion {
      private Companion() {
      }

      public final LoadTask createLoadTask(String path) {
         o_2.b(path, "path");
         // Every path becomes a disk task, so unsupported schemes throw here.
         return new TextDiskLoadTask(path);
      }

      public final ContentTask createTextTask(String path, String text) {
         o_2.b(path, "path");
         o_2.b(text, "text");
         return new TextContentTask(path, text);
      }

      public Companion(j_2 marker) {
         this();
      }
   }
}
