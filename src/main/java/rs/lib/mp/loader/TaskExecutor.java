/*
 * Holds the executor that loader and runnable tasks use, created lazily on first request. Every
 * caller of getInstance shares that one instance.
 */
package rs.lib.mp.loader;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import kotlin.jvm.internal.DefaultConstructorMarker;


public final class TaskExecutor {
   private final Executor executor;
   /**
    * Filled through InstanceInitializer, which builds the executor on first access.
    */
   private static final kotlin.Lazy lazyInstance;
   public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

   static {
      kotlin.Lazy lazy = kotlin.LazyKt.lazy(InstanceInitializer.INSTANCE);
      lazyInstance = lazy;
   }

   /**
    * One worker and an unbounded queue make submitted work run one item at a time in submission
    * order, so a slow load delays the ones after it.
    */
   private TaskExecutor() {
      // A single worker thread that is released after 30 idle seconds
      this.executor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
   }

   public static final kotlin.Lazy getLazyInstance() {
      return lazyInstance;
   }

   public final Executor getExecutor() {
      return this.executor;
   }

   public TaskExecutor(DefaultConstructorMarker marker) {
      this();
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * The first call creates the executor; later calls return the same one.
       */
      public final TaskExecutor getInstance() {
         kotlin.Lazy lazy = TaskExecutor.getLazyInstance();
         return (TaskExecutor)lazy.getValue();
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
