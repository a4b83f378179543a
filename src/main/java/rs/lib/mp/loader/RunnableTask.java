/*
 * Base for tasks whose work runs on the shared TaskExecutor worker, plus a helper that wraps a
 * Runnable in such a task and starts it.
 */
package rs.lib.mp.loader;


import rs.lib.mp.task.ExecutorTask;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class RunnableTask<T> extends ExecutorTask<T> {
   public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

   /**
    * Every instance runs on the one shared executor, so its work queues behind other loads.
    */
   public RunnableTask() {
      super(TaskExecutor.Companion.getInstance().getExecutor());
   }

   public static final <T> RunnableTask<T> execute(Runnable runnable) {
      return Companion.launch(runnable);
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * The task is started before it is returned, so callers receive one that is already queued
       * or running.
       */
      public final <T> RunnableTask<T> launch(Runnable r) {
         Intrinsics.checkNotNullParameter(r, "r");
         RunnableTaskImpl it = new RunnableTaskImpl(r);
         it.start();
         return (RunnableTask)it;
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
