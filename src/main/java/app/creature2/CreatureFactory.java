/*
 * Creates creatures by name. The static initializer runs once, at class load. It fills a HashMap
 * with seven anonymous builders, keyed "gentleman", "moroz", "woman", "girl", "boy", "cat" and
 * "dog", and then stores the map in the static field. create looks the name up and hands the
 * context to that builder's build. An unknown name logs an error and returns null, so callers must
 * check the result.
 */
package app.creature2;

import java.util.HashMap;

import app.cat.Cat;
import app.creature.CreatureContext;
import app.creature.MovableCreature;
import app.creature.dog.DogCreature;
import particles.ParticleSpriteLayer;

import engine.core.Log2;

public final class CreatureFactory {
   /**
    * Written only by the static initializer and only read afterwards. Keys are exact,
    * case-sensitive names.
    */
   private static HashMap<String, CreatureBuilder> factories;

   private CreatureFactory() {
   }

   public static final MovableCreature create(CreatureContext creatureContext, String name) {
      // A null name also makes get return null here, so it takes the not-found path as well.
      CreatureBuilder builder = factories.get(name);
      if (builder == null) {
         Log2.error("ClassicCreatureFactory.create(), builder not found, name=" + name);
         return null;
      } else {
         return builder.build(creatureContext);
      }
   }

   static {
      new CreatureFactory();
      HashMap<String, CreatureBuilder> map = new HashMap<>();
      String key = "gentleman";
      // Each anonymous builder narrows build's return type covariantly and returns a fresh
      // instance on every call.
      CreatureBuilder builder = new CreatureBuilder() {
         @Override
         public ManCreature build(CreatureContext creatureContext) {
            return new Gentleman(creatureContext);
         }
      };
      map.put(key, builder);
      key = "moroz";
      builder = new CreatureBuilder() {
         @Override
         public ManCreature build(CreatureContext creatureContext) {
            return new ParticleSpriteLayer(creatureContext);
         }
      };
      map.put(key, builder);
      key = "woman";
      builder = new CreatureBuilder() {
         @Override
         public ManCreature build(CreatureContext creatureContext) {
            return new WomanCreature(creatureContext);
         }
      };
      map.put(key, builder);
      key = "girl";
      builder = new CreatureBuilder() {
         @Override
         public ManCreature build(CreatureContext creatureContext) {
            return new GirlCreature(creatureContext);
         }
      };
      map.put(key, builder);
      key = "boy";
      builder = new CreatureBuilder() {
         @Override
         public ManCreature build(CreatureContext creatureContext) {
            return new BoyCreature(creatureContext);
         }
      };
      map.put(key, builder);
      key = "cat";
      builder = new CreatureBuilder() {
         @Override
         public Cat build(CreatureContext creatureContext) {
            return new Cat(creatureContext);
         }
      };
      map.put(key, builder);
      key = "dog";
      builder = new CreatureBuilder() {
         @Override
         public DogCreature build(CreatureContext creatureContext) {
            return new DogCreature(creatureContext);
         }
      };
      map.put(key, builder);
      // The field is assigned only after all seven entries are in the map.
      factories = map;
   }
}
