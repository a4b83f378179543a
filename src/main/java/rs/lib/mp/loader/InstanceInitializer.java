/*
 * Function object with no arguments that builds a new TaskExecutor; the lazy holder in
 * TaskExecutor invokes it to create the shared instance.
 */
package rs.lib.mp.loader;

import kotlin.jvm.internal.Lambda;


final class InstanceInitializer extends Lambda<TaskExecutor> implements kotlin.jvm.functions.Function0<TaskExecutor> {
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
