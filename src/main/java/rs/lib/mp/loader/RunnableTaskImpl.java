/*
 * Runs the wrapped Runnable as the body of the task.
 */
package rs.lib.mp.loader;

public final class RunnableTaskImpl extends RunnableTask {
   final Runnable runnable;

   RunnableTaskImpl(Runnable runnable) {
      this.runnable = runnable;
   }

   @Override
   protected void doRun() {
      this.runnable.run();
   }
}
