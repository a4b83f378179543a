package rs.lib.mp.stage.base;

import kotlin.x.d.o_2;

import rs.lib.mp.display.Stage;

/**
 * Base for objects tied to one stage for their whole life; update does nothing unless overridden.
 */
public class StageComponent {
   private final Stage stage;

   public StageComponent(Stage myStage) {
      o_2.b(myStage, "myStage");
      this.stage = myStage;
   }

   protected final Stage getStage() {
      return this.stage;
   }

   public void update() {
   }
}
