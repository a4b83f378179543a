/*
 * Base for parts tied to one non-null Stage, which subclasses reach through getStage. update does
 * nothing here; subclasses can override it.
 */
package rs.lib.mp.stage.base;


import rs.lib.mp.pixi.Stage;
import kotlin.jvm.internal.Intrinsics;

public class StageComponent {
   private final Stage stage;

   public StageComponent(Stage myStage) {
      Intrinsics.checkNotNullParameter(myStage, "myStage");
      this.stage = myStage;
   }

   protected final Stage getStage() {
      return this.stage;
   }

   public void update() {
   }
}
