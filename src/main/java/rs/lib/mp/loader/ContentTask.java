package rs.lib.mp.loader;

import kotlin.x.d.o_2;

import rs.lib.mp.task.AsyncTask2;

/**
 * Task whose text is supplied up front with its path, so nothing has to be read.
 */
public abstract class ContentTask extends AsyncTask2 {
   private final String text;
   private final String path;

   public ContentTask(String path, String text) {
      o_2.b(path, "path");
      o_2.b(text, "text");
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
