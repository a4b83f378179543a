package rs.lib.mp.loader;

import kotlin.x.d.j_2;
import kotlin.x.d.o_2;

import rs.lib.mp.task.ExecutorTask;

/**
 * Base for tasks whose doRun executes on the shared single-thread loader executor.
 */
public abstract class RunnableTask<T> extends ExecutorTask<T> {
   public static final Companion Companion = new Companion((j_2)null);

   public RunnableTask() {
      super(TaskExecutor.Companion.getInstance().getExecutor());
   }

   /**
    * Wraps and starts the runnable at once; the caller gets an already running task.
    */
   public static final <T> RunnableTask<T> execute(Runnable runnable) {
      return Companion.launch(runnable);
   }

   public static final class Companion {
      private Companion() {
      }

      public final <T> RunnableTask<T> launch(Runnable r) {
         o_2.b(r, "r");
         RunnableTaskImpl it = new RunnableTaskImpl(r);
         it.start();
         return (RunnableTask)it;
      }

      public Companion(j_2 marker) {
         this();
      }
   }
}
