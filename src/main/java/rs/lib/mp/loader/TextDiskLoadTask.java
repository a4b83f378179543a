package rs.lib.mp.loader;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.concurrent.Executor;

import kotlin.NotImplementedError;

import engine.core.Log2;
import rs.lib.mp.RsError;
import rs.lib.mp.ThreadCallback;
import engine.core.App;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public class TextDiskLoadTask extends LoadTask {
   private final Executor executor;
   private LoadRunnable loadRunnable;
   private File file;
   private String assetsPath;
   private static final Companion Companion = new Companion(null);

   public TextDiskLoadTask(String inputPath) {
      Intrinsics.checkNotNullParameter(inputPath, "inputPath");
      this.executor = TaskExecutor.Companion.getInstance().getExecutor();
      String path;
      if(StringsKt.startsWith(inputPath, "cache://", false)) {
         path = StringsKt.removePrefix(inputPath, "cache://");
         Context context = App.getInstance().getContext();
         this.file = new File(context.getCacheDir().toString() + "/" + path);
      } else {
         // Any other scheme throws here, at construction, rather than failing later when the task
         // starts.
         if(!StringsKt.startsWith(inputPath, "assets://", false)) {
            throw new NotImplementedError("An operation is not implemented: " + "File paths are not supported yet");
         }

         this.assetsPath = StringsKt.removePrefix(inputPath, "assets://");
      }

   }

   @Override
   protected void doStart() {
      // After construction only one of file and assetsPath is set, and that one decides the
      // branch.
      File file = this.file;
      if(file != null) {
         // A missing cache file finishes the task without loading anything
         if(isReady() && !file.exists()) {
            done();
            return;
         }

         this.loadRunnable = new LoadRunnable(this.file);
      } else {
         this.loadRunnable = new LoadRunnable(this.assetsPath);
      }

      // Reading happens on the shared worker thread, never on the thread that started the task.
      this.executor.execute(this.loadRunnable);
   }

   @Override
   public String toString() {
      return "TextDiskLoadTask, assetsPath=" + this.assetsPath;
   }

   /**
    * Called on the executor thread by LoadRunnable. An override that skips this body leaves the
    * source unset and must finish the task itself.
    */
   protected void onTextLoaded(String text) {
      Intrinsics.checkNotNullParameter(text, "text");
      setSource(text);
      done();
   }

   /**
    * The error is captured as a final parameter so the posted callback can pass it on.
    */
   protected final void finishWithError(final RsError error) {
      Intrinsics.checkNotNullParameter(error, "error");
      // The error is reported on the task's own thread
      getThreadController().post(new ThreadCallback() {
         @Override
         public void run() {
            TextDiskLoadTask.this.errorFinish(error);
         }
      });
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }

   /**
    * Each constructor writes its target back into the outer task's fields, and run reads the
    * target from there.
    */
   private final class LoadRunnable implements Runnable {
      public LoadRunnable(File file) {
         TextDiskLoadTask.this.file = file;
      }

      public LoadRunnable(String assetsPath) {
         TextDiskLoadTask.this.assetsPath = assetsPath;
      }

      @Override
      public void run() {
         IOException errorException = null;

         try {
            // When assetsPath is set it takes precedence over the file.
            String assetsPath = TextDiskLoadTask.this.assetsPath;
            if(assetsPath != null) {
               InputStream inputStream = App.getInstance().getContext().getAssets().open(assetsPath);
               // The buffer is sized by available() and filled with one read, then decoded as
               // UTF-8.
               byte[] buffer = new byte[inputStream.available()];
               inputStream.read(buffer);
               Charset charset = kotlin.text.Charsets.UTF_8;
               String text = new String(buffer, charset);
               TextDiskLoadTask.this.onTextLoaded(text);

               try {
                  // A close failure is kept in errorException and goes through the shared error
                  // report below.
                  inputStream.close();
               } catch (IOException closeException) {
                  errorException = closeException;
                  closeException.printStackTrace();
               }
            } else {
               File file = TextDiskLoadTask.this.file;
               if(file != null) {
                  // A null result becomes a generic RsError with no message, and the return skips
                  // the error check below.
                  String text = FileUtil.Companion.readText(file);
                  if(text == null) {
                     TextDiskLoadTask.this.finishWithError(new RsError("error", "Error"));
                     return;
                  }

                  TextDiskLoadTask.this.onTextLoaded(text);
               }
            }
         } catch (IOException e) {
            // Failures to open or read are logged and carried on to the error report with the
            // exception message.
            errorException = e;
            Log2.error(StringsKt.trimIndent("Failed loading json, path: " + TextDiskLoadTask.this.assetsPath + ", e...\n" + e));
         }

         // One exit for both caught read failures and close failures.
         if(errorException != null) {
            TextDiskLoadTask.this.finishWithError(new RsError("error", "Error", errorException.getMessage()));
         }

      }
   }
}
