package rs.lib.mp.loader;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.x.d.j_2;

/**
 * Process-wide holder of the one executor shared by loader and runnable tasks.
 */
public final class TaskExecutor {
   private final Executor executor;
   private static final kotlin.f_2 lazyInstance;
   public static final Companion Companion = new Companion((j_2)null);

   static {
      // The instance is built lazily on first getInstance call, not at class load.
      kotlin.f_2 lazy = kotlin.g_2.a(InstanceInitializer.INSTANCE);
      lazyInstance = lazy;
   }

   private TaskExecutor() {
      // A single worker thread that is released after 30 idle seconds
      this.executor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
   }

   public static final kotlin.f_2 getLazyInstance() {
      return lazyInstance;
   }

   public final Executor getExecutor() {
      return this.executor;
   }

   public TaskExecutor(j_2 marker) {
      this();
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Every caller receives the same TaskExecutor and therefore the same worker thread.
       */
      public final TaskExecutor getInstance() {
         kotlin.f_2 lazy = TaskExecutor.getLazyInstance();
         return (TaskExecutor)lazy.getValue();
      }

      public Companion(j_2 marker) {
         this();
      }
   }
}
