/*
 * Places a row of cloud sprites from the sky atlas along the bottom of its area and shows them
 * only when the weather's cloud state allows. Weather or full stage changes, and arrival on stage,
 * re-evaluate the cover and pick a layout phase when none is held. Validation lays the clouds out
 * from that phase, then tints every placed sprite from the light and fog colours, lit at the top
 * and shaded at the bottom.
 */
package app.weather.cloud;

import app.core.time.StageChanges;
import app.sky.scene.SkyChildSprite;
import app.sky.scene.ScenePart;
import app.sky.scene.SkyScene;
import app.sky.model.SkyModelDelta;
import rs.lib.mp.event.DataEvent;
import app.render.gl.TextureDisplayObject;
import app.render.gl.TextureRegion;
import base.lib.random.RandomIndexPicker;
import engine.core.random.SeededRandom;
import rs.lib.gl.texture.TextureAtlas;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.time.TimeUtil;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.WeatherSky;

public class WeatherCloudSheet extends SkyChildSprite {
   private static String[] spriteNames = new String[]{"a1", "b", "c", "c2", "j"};
   private DisplayObjectContainer cloudGroup;
   private TextureDisplayObject[] sprites;
   /**
    * Layout seed; it is NaN while the clouds are hidden, so the next showing picks a new one.
    */
   private float phase;
   private int lightColor;
   private int shadeColor;

   public WeatherCloudSheet(ScenePart part) {
      super(part);
      this.phase = 0.0F;
      this.lightColor = 16777215;
      this.shadeColor = 16777215;
      this.cloudGroup = new DisplayObjectContainer();
      this.addChild(this.cloudGroup);
   }

   /**
    * Creates one sprite per atlas region, pivoted at its centre so that scaling, flipping and
    * rotation keep it in place.
    */
   private TextureDisplayObject[] updateEffectiveVisible() {
      TextureAtlas spriteAtlas = ((SkyScene)this.scenePart).getSkyAtlas();
      int spriteCount = spriteNames.length;
      TextureDisplayObject[] result = new TextureDisplayObject[spriteCount];
      int i = 0;

      for(int n = spriteCount; i < n; ++i) {
         TextureRegion region = spriteAtlas.getRegion(spriteNames[i]);
         TextureDisplayObject cloud = new TextureDisplayObject(region);
         cloud.setPivotX(cloud.getScaledWidth() / 2.0F);
         cloud.setPivotY(cloud.getScaledHeight() / 2.0F);
         result[i] = cloud;
      }

      return result;
   }

   private TextureDisplayObject[] updateOnStage() {
      // Sprites are created once and reused by every layout.
      if (this.sprites == null) {
         this.sprites = this.updateEffectiveVisible();
      }

      return this.sprites;
   }

   private void updateCloudCover() {
      MomentWeather weather = this.getStageModel().getWeather();
      WeatherSky sky = weather.sky;
      String clouds = sky.clouds.getValue();
      String nextClouds = sky.cloudsNext.getValue();
      boolean hasClouds = true;
      boolean currentHasClouds = "fair".equals(clouds) || "partlyCloudy".equals(clouds) || "mostlyCloudy".equals(clouds);
      // hasClouds stays true during a transition toward one of the three cloud values while the
      // overcast phase is below 1; otherwise it follows the current value.
      if (weather.sky.getOvercastTransitionPhase() == 1.0F || !"fair".equals(nextClouds) && !"partlyCloudy".equals(nextClouds) && !"mostlyCloudy".equals(nextClouds)) {
         hasClouds = currentHasClouds;
      }

      this.cloudGroup.setVisible3(hasClouds);
      if (!hasClouds) {
         this.phase = Float.NaN;
      } else if (!Float.isNaN(this.phase)) {
         this.invalidate();
      } else {
         long time = this.getStageModel().moment.getTime();
         this.phase = (TimeUtil.wrapPeriod(time, 15.0F) + TimeUtil.millisOfSecond(time) % 1000L / 1000L) / 2.0F;
         this.invalidate();
      }
   }

   private void updateSprites() {
      this.lightColor = this.getStageModel().light.getLightColor();
      this.shadeColor = this.getStageModel().fog.getFogArgb(4500.0F);
      int i = 0;

      for(int n = this.cloudGroup.getChildren().size(); i < n; ++i) {
         this.placeSprite((TextureDisplayObject)this.cloudGroup.getChildAt(i));
      }

   }

   @Override
   protected void handleEvent(DataEvent e) {
      StageChanges delta = ((SkyModelDelta)e.data).stageDelta;
      if (delta != null) {
         // Light-only changes just revalidate, which recolours the sprites and lays them out again
         // from the same phase.
         if (!delta.all && !delta.weather) {
            if (delta.light) {
               this.invalidate();
            }

         } else {
            this.updateCloudCover();
         }
      }
   }

   @Override
   protected void onValidate() {
      this.layoutClouds(this.phase);
      this.updateSprites();
   }

   @Override
   protected void onOnStageChanged(boolean isOnStage) {
      if (!isOnStage) {
         return;
      }
      this.updateCloudCover();
   }

   /**
    * Rebuilds the row from scratch; the random source and the index picker are both seeded from
    * phase.
    */
   public void layoutClouds(float phase) {
      this.cloudGroup.removeAllChildren();
      SeededRandom random = new SeededRandom(phase);
      TextureDisplayObject[] sprites = this.updateOnStage();
      int n = sprites.length;
      RandomIndexPicker index = new RandomIndexPicker(n, n, phase);
      float x = 0.0F;

      for(int i = 0; i < n; ++i) {
         TextureDisplayObject sprite = sprites[index.next()];
         // Scale is 1 + 0.4·r, so 1 to 1.4 for r in [0,1); each axis is then mirrored when its
         // draw is above 0.5.
         float scaleFactor = (float)((double)random.nextFloat() * 0.4D + 1.0D);
         sprite.setScaleX(scaleFactor);
         sprite.setScaleY(scaleFactor);
         boolean flipH = random.nextFloat() > 0.5D;
         boolean flipV = random.nextFloat() > 0.5D;
         if (flipH) {
            sprite.setScaleX(-sprite.getScaleX());
         }

         if (flipV) {
            sprite.setScaleY(-sprite.getScaleY());
         }

         // random tilt of up to 10 degrees either way
         sprite.setRotation((float)((double)(random.nextFloat() * 20.0F - 10.0F) * Math.PI / 180.0D));
         // Steps by (r − 0.2) of the sprite width, so a sprite may start up to 0.2 widths left of
         // the previous right edge and overlap it.
         x = (float)((double)x + ((double)random.nextFloat() - 0.2D) * (double)sprite.getScaledWidth());
         if (x > this.getWidth()) {
            break;
         }

         sprite.setX(sprite.getScaledWidth() / 2.0F + x);
         // Each sprite's centre sits half its height above the bottom edge, then is raised a
         // further 20 to 60.
         float yOffset = -20.0F - random.nextFloat() * 40.0F;
         sprite.setY(this.getHeight() - sprite.getScaledHeight() / 2.0F + yOffset);
         this.cloudGroup.addChild(sprite);
         x += sprite.getScaledWidth();
         if (x > this.getWidth()) {
            break;
         }
      }

   }

   /**
    * Corners 0 and 1 get the top tint and 2 and 3 the bottom one; a vertically flipped sprite
    * swaps them so the lit colour stays on the upper screen side. The stage's colour-transform
    * array serves as scratch for both fills.
    */
   private void placeSprite(TextureDisplayObject sprite) {
      boolean flipped = sprite.getScaleY() < 0.0F;
      int top1 = flipped ? 2 : 0;
      int top2 = flipped ? 3 : 1;
      int bottom1 = flipped ? 0 : 2;
      int bottom2 = flipped ? 1 : 3;
      float[] tempFloats = this.getStage().getColorTransform();
      VectorUtils.fillColor(tempFloats, this.lightColor, this.shadeColor, 1.0F);
      sprite.setColorTransform(top1, tempFloats);
      sprite.setColorTransform(top2, tempFloats);
      VectorUtils.fillColor(tempFloats, this.lightColor, this.shadeColor, 0.0F);
      sprite.setColorTransform(bottom1, tempFloats);
      sprite.setColorTransform(bottom2, tempFloats);
   }
}
