package rs.lib.mp.loader;

import kotlin.x.d.p_2;

/**
 * Factory function the lazy holder calls once to create the shared TaskExecutor.
 */
final class InstanceInitializer extends p_2<TaskExecutor> implements kotlin.x.c.a<TaskExecutor> {
   public static final InstanceInitializer INSTANCE;

   InstanceInitializer() {
      super(0);
   }

   @Override
   public final TaskExecutor invoke() {
      return new TaskExecutor(null);
   }

   static {
      InstanceInitializer instance = new InstanceInitializer();
      INSTANCE = instance;
   }
}
