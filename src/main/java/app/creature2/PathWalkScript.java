/*
 * Walks a man in depth toward targetZ. It keeps him behind the nearest man ahead and makes him
 * wait at vehicle platforms while a car is close. doStart picks the neighbor ahead and the next
 * platform, starts the walk animation and subscribes to its loopComplete event and to the avenue's
 * enter and exit events; doFinish removes each of those listeners. In mode 1 each tick advances
 * depth by vz, checks the platform stop and interpolates mapped X. Mode 2 is a 500 ms wait before
 * the platform check runs again. The script finishes when depth reaches targetZ. This is checked
 * every tick once reachedEnd is set, and otherwise at each animation loop end.
 */
package app.creature2;

import dragonBones.Armature;

import java.util.List;

import app.scene.state.CarSprite;
import app.landscape.actors.Avenue;
import app.landscape.actors.Placement;
import app.landscape.actors.RandomZone;
import app.landscape.actors.ZoneBounds;
import app.ui.symbol.VehicleLayout;

import engine.core.Log2;
import rs.lib.util.MathUtil;

import rs.lib.gl.actor.TweenedDisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class PathWalkScript extends ManScriptBase {
   /**
    * Once set, clampToTarget runs every tick instead of only at animation loop ends.
    */
   public boolean reachedEnd;
   private Avenue houseState;
   /**
    * 1 walks, and 2 waits at a platform with the body disabled.
    */
   private int mode;
   /**
    * startZ and targetZ bound the depth progress, and startScale and endScale are the mapped X at
    * those two ends. All start as NaN, and targetZ must be set through setTargetZ before clamping
    * can end the script.
    */
   private float startZ;
   private float targetZ;
   private float startScale;
   private float endScale;
   /**
    * Milliseconds left in a mode 2 wait, or -1 when there is none.
    */
   private long pauseTimer;
   /**
    * Depth where the platform check applies. It is NaN when no platform lies ahead.
    */
   private float stopX;
   /**
    * Speed of the slowest man ahead who is slower than this man, or -1 when there is no limit.
    */
   private float limitX;
   private Armature armature;
   private EventListener loopListener;
   private EventListener houseListener;
   private EventListener arrivalListener;
   private VehicleLayout targetPlatform;

   public PathWalkScript(ManCreature man, Avenue houseState) {
      super(man);
      this.loopListener = (EventListener<Event>) event -> {
         this.man.refreshTween();
         if (!this.myIsRunning) {
            return;
         }
         this.clampIfFinishing();
      };
      // Men joining or leaving the avenue can change who is ahead, so both events reselect the
      // neighbor.
      this.houseListener = (EventListener<Event>) event -> this.chooseNeighbor();
      this.arrivalListener = (EventListener<Event>) event -> this.chooseNeighbor();
      this.reachedEnd = false;
      this.mode = 1;
      this.startZ = Float.NaN;
      this.targetZ = Float.NaN;
      this.startScale = Float.NaN;
      this.endScale = Float.NaN;
      this.pauseTimer = -1L;
      this.limitX = -1.0F;
      this.houseState = houseState;
   }

   private void tryLoopTurn() {
      CarSprite last = this.findClosestSpot(this.targetPlatform);
      if (last == null) {
         this.findNextPlatform();
      } else {
         ZoneBounds platform = this.targetPlatform;
         // He waits if the nearest car would reach his x before he can cross the platform. The
         // crossing length is the platform width plus 5 times the vector scale, divided by his
         // speed. Example: a length of 10 at vz 0.01 takes 1000 ms, and a car 5 units away at vx
         // 0.01 needs 500 ms, so he pauses for 500 ms and checks again.
         float turnSize = Math.abs(platform.z2 - platform.z1) + 5.0F * this.man.getVectorScale();
         float state = MathUtil.directionSign(last.getState());
         float lastOuterX = last.getX() + state * last.getWheelSize() / 2.0F;
         float carDistance = (this.man.getX() - lastOuterX) * state;
         float turnTime = Math.abs(turnSize / this.man.vz);
         float carTime = carDistance / last.vx;
         if (Math.abs(carTime) < turnTime) {
            this.setMode(2);
            this.pauseTimer = 500L;
         } else {
            this.findNextPlatform();
         }
      }
   }

   private void checkPassing() {
      int sign = MathUtil.directionSign(this.man.getState());
      // True when the position, measured along the walking direction, is at or short of stopX.
      // With stopX NaN the comparison is false and nothing happens.
      boolean passed = (this.man.getPosition() - this.stopX) * (float)sign <= 0.0F;
      if (passed) {
         this.tryLoopTurn();
      }

   }

   private void clampToTarget() {
      if (Float.isNaN(this.targetZ)) {
         Log2.error("myTargetZ is Float.NaN");
      } else {
         // Clamping treats state 4 as decreasing depth and every other state as increasing.
         // Crossing targetZ snaps him to it and ends the script.
         if (this.man.getState() == 4) {
            if (this.man.getPosition() < this.targetZ) {
               this.man.setPosition(this.targetZ);
               this.finish();
            }
         } else if (this.man.getPosition() > this.targetZ) {
            this.man.setPosition(this.targetZ);
            this.finish();
         }

      }
   }

   private void findNextPlatform() {
      this.setMode(1);
      this.findNearestPlatform();
   }

   private void clampIfFinishing() {
      if (this.mode == 1 && !this.reachedEnd) {
         this.clampToTarget();
      }
   }

   private void resumeAfterPause() {
      // Clears the wait and rechecks the stop point, which may start another wait or move on to
      // the next platform.
      this.pauseTimer = -1L;
      if (this.pauseTimer != -1L) {
         ;
      } else {
         this.checkPassing();
      }
   }

   private void chooseNeighbor() {
      this.limitX = -1.0F;
      // Follows the nearest man ahead who is in the same state. The slowest such man who is slower
      // than this one sets the speed limit.
      int l = this.houseState.getListeners().size();
      ManCreature next = null;

      Object candidate;
      for(int i = 0; i < l; ++i) {
         candidate = (ManCreature)this.houseState.getListeners().get(i);
         if (this.man != candidate) {
            int state = this.man.getState();
            int man1State = ((ManCreature)candidate).getState();
            if (state == man1State) {
               if (((ManCreature)candidate).getPosition() != this.man.getPosition()) {
                  boolean before = ((ManCreature)candidate).getPosition() > this.man.getPosition();
                  int man1forward = this.man.getState() == 3 ? 1 : 0;
                  if (before == (man1forward != 0)) {
                     if (((ManCreature)candidate).vx < this.man.getDensity() && (this.limitX == -1.0F || ((ManCreature)candidate).vx < this.limitX)) {
                        this.limitX = ((ManCreature)candidate).vx;
                     }

                     if (next == null) {
                        next = (ManCreature)candidate;
                     } else {
                        // For state 3, ahead means higher depth and the lowest such depth wins.
                        // Otherwise the highest of the lower depths wins, so in both cases the
                        // closest man ahead is chosen.
                        boolean beyond = ((ManCreature)candidate).getPosition() < next.getPosition();
                        boolean left = ((ManCreature)candidate).getState() == 3;
                        if (beyond == left) {
                           next = (ManCreature)candidate;
                        }
                     }
                  }
               }
            }
         }
      }

      if (this.man == next) {
         Log2.error("same man");
      }

      // If that man's own chain of men ahead already leads back to this man, following him would
      // form a loop, so no one is followed.
      if (next != null && next.isInPreviousMen(this.man, 0)) {
         Log2.error("myMan prev loop, myMan.z=" + this.man.getPosition() + ", prev.z=" + next.getPosition());
         candidate = null;
      } else {
         candidate = next;
      }

      this.man.setPreviousMan((ManCreature)candidate);
      this.updateMan();
   }

   private void findNearestPlatform() {
      // The current platform is excluded so that the search moves past it.
      VehicleLayout exclude = this.targetPlatform;
      this.targetPlatform = null;
      int total = this.houseState.items.size();
      float targetDistance = Float.NaN;
      this.stopX = Float.NaN;

      for(int i = 0; i < total; ++i) {
         RandomZone zoneModel = this.houseState.items.get(i).street;
         if (zoneModel instanceof VehicleLayout) {
            VehicleLayout glPlatform = (VehicleLayout)zoneModel;
            if (exclude != glPlatform) {
               // The stop is 4 units outside the platform's near edge in the walking direction.
               // Example: state 3 at depth 10 with z1 = 20 stops at 16, which is 6 away. Platforms
               // already passed give a negative distance and are skipped.
               float platformVal = glPlatform.z2 + 4.0F;
               float distance = this.actor.getPosition() - platformVal;
               if (this.man.getState() == 3) {
                  platformVal = glPlatform.z1 - 4.0F;
                  distance = platformVal - this.actor.getPosition();
               }

               if (distance >= 0.0F && (Float.isNaN(targetDistance) || distance < targetDistance)) {
                  this.stopX = platformVal;
                  this.targetPlatform = glPlatform;
                  targetDistance = distance;
               }
            }
         }
      }

   }

   private void updateMan() {
      // His own speed comes from getDensity, and a slower man ahead caps it.
      this.man.setSpeed(this.man.getDensity());
      if (this.limitX != -1.0F) {
         this.man.setSpeed(this.limitX);
      }

      this.man.updateSpeedScale();
   }

   private void updatePlay() {
      if (this.man.getBody() == null) {
         throw new RuntimeException();
      } else {
         // The body animates only while playing and not waiting at a platform.
         this.man.getBody().setEnabled(this.myIsPlay && this.mode != 2);
      }
   }

   @Override
   protected void doFinish() {
      this.man.setPreviousMan((ManCreature)null);
      this.armature.removeEventListener("loopComplete", this.loopListener);
      this.armature = null;
      this.houseState.enterEvents.remove(this.houseListener);
      this.houseState.exitEvents.remove(this.arrivalListener);
   }

   @Override
   protected void doPlay(boolean value) {
      if (!this.man.isDisposed()) {
         this.updatePlay();
      }
   }

   @Override
   protected void doStart() {
      this.man.setPreviousMan((ManCreature)null);
      // State 3 uses the Back armature, and any other state uses Front.
      String animationName = this.man.getState() == 3 ? "Back" : "Front";
      this.man.getBody().setAnimationName("walk");
      this.armature = this.man.getBody().selectArmature(animationName);
      this.startScale = this.man.getX();
      // Without setEndScale, the mapped X stays constant over the walk.
      if (Float.isNaN(this.endScale)) {
         this.endScale = this.startScale;
      }

      this.startZ = this.man.getPosition();
      this.chooseNeighbor();
      this.findNearestPlatform();
      this.man.getBody().play2();
      this.man.getBody().setEnabled(this.myIsPlay);
      this.armature.addEventListener("loopComplete", this.loopListener);
      this.houseState.enterEvents.add(this.houseListener);
      this.houseState.exitEvents.add(this.arrivalListener);
   }

   @Override
   protected void doTick(long timeMs) {
      if (this.mode == 1) {
         // The step is skipped if it would take him past the man ahead: above him in depth for
         // state 3, or at or below him otherwise.
         float wz = this.man.getPosition() + this.man.vz * timeMs;
         TweenedDisplayObject next = this.man.getPreviousMan();
         boolean over = next != null && (wz > next.getPosition() == (this.man.getState() == 3));
         if (!over) {
            this.man.setPosition(wz);
         }

         this.checkPassing();
         // 0 at startZ and 1 at targetZ; NaN until setTargetZ is called. When startZ equals
         // targetZ the walk counts as fully progressed.
         float span = this.targetZ - this.startZ;
         float k = span == 0f ? 1f : (this.man.getPosition() - this.startZ) / span;
         // Example: startZ 0, targetZ 100, depth 25, startScale 2 and endScale 4 give k = 0.25 and
         // a mapped X of 2.5.
         this.man.setMappedX(this.startScale + k * (this.endScale - this.startScale));
         // The placement threshold grows with the figure: an effective scale of 0.5 gives 15
         // units.
         float testDistance = this.man.getEffectiveScale() * 30.0F;
         List<Placement> placements = this.houseState.placements;
         if (placements != null) {
            int total = placements.size();

            for(int i = 0; i < total; ++i) {
               Placement p = placements.get(i);
               boolean paused = p.visible.booleanValue() && Math.abs(wz - p.z) < testDistance;
               this.man.setPaused(paused);
            }
         }

         if (this.reachedEnd) {
            this.clampToTarget();
         }
      } else if (this.mode == 2) {
         // Example: a 500 ms wait with 16 ms ticks ends on the 32nd tick, at -12 ms.
         this.pauseTimer -= timeMs;
         if (this.pauseTimer < 0L) {
            this.resumeAfterPause();
         }
      }

   }

   public void setTargetZ(float targetZ) {
      this.targetZ = targetZ;
   }

   private void setMode(int mode) {
      // Play state is refreshed only when the mode actually changes.
      if (this.mode != mode) {
         this.mode = mode;
         this.updatePlay();
      }
   }

   public void setEndScale(float scale) {
      this.endScale = scale;
   }

   private CarSprite findClosestSpot(VehicleLayout platform) {
      // Returns the first car whose span between rear and front edge covers the man's x. Otherwise
      // it returns the car whose front edge is closest without having passed him, or null if there
      // is none.
      int l = platform.getListeners().size();
      CarSprite last = null;
      float lastDistance = Float.MAX_VALUE;

      for(int i = 0; i < l; ++i) {
         TweenedDisplayObject spot = (TweenedDisplayObject)platform.getListeners().get(i);
         if (spot instanceof CarSprite) {
            CarSprite car = (CarSprite)spot;
            float state = MathUtil.directionSign(car.getState());
            float outerX = car.getX() + car.getWheelSize() * state / 2.0F;
            float distance = (this.actor.getX() - outerX) * state;
            if (distance >= 0.0F) {
               if (distance < lastDistance) {
                  lastDistance = distance;
                  last = car;
               }
            } else {
               float passed = (this.actor.getX() - (car.getX() - car.getWheelSize() * state / 2.0F)) * state;
               if (passed > 0.0F) {
                  return car;
               }
            }
         }
      }

      return last;
   }
}
