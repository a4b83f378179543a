/*
 * Moves a man through a house door in either direction, chosen by the man's state: 3 goes in and 4
 * comes out. On start it pauses the man, opens the door and marks the DoorController busy. Going
 * in runs a WalkTween to the door's entry depth. The man is then moved from street life into the
 * house and the door closes. After 2000 ms inside he is removed and exits. Coming out waits 100
 * ms, moves him back to street life at a random x near the door and walks him to endX, where the
 * script finishes. The phase field carries progress between doStart, doTick, the tween listener
 * and doFinish.
 */
package app.creature2;

import app.landscape.actors.DoorController;
import app.landscape.room.Door;

import engine.core.Log2;

import rs.lib.gl.armature.ArmatureContainer;
import rs.lib.mp.Debug;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.Point;

import yo.lib.gl.stage.landscape.LandscapeWeatherLayer;

public class DoorScript extends ManScriptBase {
   /**
    * -1 keeps the man's current state. Any other value is written into his state on start and so
    * picks the branch taken there.
    */
   public int doorIndex = -1;
   /**
    * Depth of the door's entry point, set only when going in. Once inside, the man is parked 2
    * units beyond it.
    */
   public float startX;
   /**
    * Depth where the walk out ends. It stays NaN until a caller sets it.
    */
   public float endX;
   private DoorController door;
   private Door house;
   /**
    * Values used here: 0 not started, 2 walking, 3 inside and waiting, 4 done waiting, 5 short
    * pause before coming out, 6 walked out.
    */
   private int phase;
   private WalkTween walkTween;
   private EventListener onWalkFinished;
   private float waitTime;
   private float exitTime;
   private Point walkPoint;

   public DoorScript(ManCreature man, DoorController door) {
      super(man);
      this.startX = Float.NaN;
      this.endX = Float.NaN;
      this.phase = 0;
      // Runs when either walk tween ends. It first detaches itself from the tween stored in
      // walkTween, and a cancelled tween leaves the phase unchanged.
      this.onWalkFinished = new EventListener<Event>() {
         @Override
         public void onEvent(Event e) {
            DoorScript.this.walkTween.onFinishSignal.remove(DoorScript.this.onWalkFinished);
            if (DoorScript.this.walkTween.isCancelled()) {
               return;
            }
            if (DoorScript.this.man.getState() == 3) {
               DoorScript.this.man.setPosition(DoorScript.this.startX + 2.0F);
               DoorScript.this.phase = 3;
               DoorScript.this.man.setWeatherAware(false);
               DoorScript.this.waitTime = 0.0F;
               // walkPoint is mapped from the man's local space to global space and then into the
               // house clip's space, so his base position stays on the same screen spot after he
               // is added to the house.
               Point point = DoorScript.this.walkPoint;
               Point localPoint = DoorScript.this.man.localToGlobal(point);
               Point pointClone = DoorScript.this.house.getCurrentMc().globalToLocal(localPoint);
               DoorScript.this.man.setBaseX(pointClone.getX());
               DoorScript.this.man.setBaseY(pointClone.getY());
               // He is taken off the street before being added to the house, so only one container
               // holds him at a time.
               if (DoorScript.this.man.getStreetLife().containsActor(DoorScript.this.man)) {
                  DoorScript.this.man.getStreetLife().removeActor(DoorScript.this.man);
               }

               DoorScript.this.house.addActor((LandscapeWeatherLayer) DoorScript.this.man);
               DoorScript.this.house.setOpen(false);
            } else {
               // Walk out finished. Phase 6 means doFinish will not call exit.
               DoorScript.this.man.setPosition(DoorScript.this.endX);
               DoorScript.this.phase = 6;
               DoorScript.this.man.getBody().stop2();
               DoorScript.this.man.setWeatherAware(true);
               DoorScript.this.house.setOpen(false);
               DoorScript.this.finish();
            }

         }
      };
      this.waitTime = 0.0F;
      this.exitTime = 0.0F;
      this.walkPoint = new Point();
      this.door = door;
      this.house = door.door;
   }

   @Override
   protected void doFinish() {
      // doStart should have marked the door active. If it did not, only an error is logged, and
      // the flag is cleared either way.
      if (!this.door.isActive()) {
         Log2.error("DoorScript.doStart(), the door is NOT busy");
      }

      this.door.setActive(false);
      if (!this.myIsCancelled) {
         this.man.setPaused(false);
         if (this.house.isOpenNow() && this.man.isDisposed()) {
            this.house.setOpen(false);
         }

         // Phase 4 is set only after the 2000 ms wait inside, so only a man who went in is made to
         // exit here.
         if (this.phase == 4) {
            this.man.exit();
         }

      }
   }

   @Override
   protected void doPlay(boolean value) {
      if (!this.man.isDisposed()) {
         ArmatureContainer body = this.man.getBody();
         boolean play = false;
         // The body animates only while he is walking or inside. During the exit pause (phase 5)
         // and after the walk out it stays disabled.
         if (value && (this.phase == 2 || this.phase == 3)) {
            play = true;
         }

         body.setEnabled(play);
      }
   }

   @Override
   protected void doStart() {
      if (this.man.getStreetLife().hasPerson(this.man)) {
         Log2.warning("man entering door, man=" + this.man.name);
      }

      if (this.doorIndex != -1) {
         this.man.setState(this.doorIndex);
      }

      // A detached door throws when Debug is enabled. Otherwise only a severe log is written and
      // nothing is set up, so the phase stays 0.
      if (!this.house.isAttached()) {
         String message = "door is not attached, man.disposed=" + this.man.isDisposed() + ", house.attached=" + this.house.getRoomSet().getLandscape().attached;
         if (Debug.enabled) {
            throw new RuntimeException(message);
         } else {
            Log2.severe(message);
         }
      } else {
         // The pause holds the man's own movement while this script drives him. doFinish lifts it
         // unless the script was cancelled.
         this.man.setPaused(true);
         this.house.setOpen(true);
         this.door.setActive(true);
         this.man.getBody().setAnimationName("walk");
         WalkTween subScript;
         // Both checks read the state after the optional doorIndex override. States other than 3
         // and 4 leave the phase at 0.
         if (this.man.getState() == 3) {
            this.man.setWeatherAware(true);
            this.startX = this.man.getMapper().convert(this.house.enterScreenPoint.getY());
            subScript = new WalkTween(this.man);
            this.walkTween = subScript;
            subScript.reachedLoopEnd = true;
            subScript.setTargetTime(this.man.getX());
            subScript.setTargetZ(this.man.getMapper().convert(this.house.enterScreenPoint.getY()));
            this.phase = 2;
            subScript.onFinishSignal.add(this.onWalkFinished);
            this.runSubScript(subScript);
         }

         // Coming out starts with the body stopped and disabled. Phase 5 counts 100 ms before he
         // appears at the door.
         if (this.man.getState() == 4) {
            this.man.getBody().selectArmature("Front");
            this.phase = 5;
            this.exitTime = 0.0F;
            this.man.setWeatherAware(false);
            this.man.getBody().stop2();
            this.man.getBody().setEnabled(false);
         }

         this.man.updateSpeedScale();
      }
   }

   @Override
   protected void doTick(long timeMs) {
      if (this.house.getRoom().isDisposed()) {
         Log2.error("DoorScript.doTick(), the door is already disposed");
      } else {
         if (this.phase == 3) {
            this.waitTime += (float)timeMs;
            // Example: with 16 ms ticks, 125 ticks give exactly 2000 ms, which is not yet enough.
            // The 126th tick reaches 2016 ms and ends the wait.
            if (this.waitTime > 2000.0F) {
               this.phase = 4;
               this.house.removeActor(this.man);
               this.finish();
            }
         }

         if (this.phase == 5) {
            this.exitTime += (float)timeMs;
            if ((double)this.exitTime > 100.0D) {
               this.phase = 2;
               this.man.setWeatherAware(true);
               this.house.removeActor(this.man);
               this.man.getStreetLife().addActor((LandscapeWeatherLayer) this.man);
               this.man.setPosition(this.man.getMapper().convert(this.house.enterScreenPoint.getY()));
               // The offset is spread*2*(0.5 - random). Because random lies in [0,1), the result
               // lies in (-spread, spread]. For example, spread 10 and random 0.2 give x + 6.
               double x = this.house.enterScreenPoint.getX();
               double spread = this.house.spread * 2;
               double offset = 0.5D - Math.random();
               this.man.setMappedX((float) (x + spread * offset));
               this.man.setMappedY(this.house.enterScreenPoint.getY());
               // State 4 is set before the tween starts, so onWalkFinished takes the walked-out
               // branch when the tween ends.
               this.man.setState(4);
               WalkTween subScript = new WalkTween(this.man);
               this.walkTween = subScript;
               subScript.reachedLoopEnd = true;
               subScript.setTargetTime(this.man.getX());
               subScript.setTargetZ(this.endX);
               subScript.onFinishSignal.add(this.onWalkFinished);
               this.runSubScript(subScript);
            }
         }

      }
   }
}
