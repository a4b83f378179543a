/*
 * Models wind as a YoDataEntity made of a speed, a gust speed and a direction, starting out with
 * the error "notProvided". The reflectJson overloads read "speed", "gusts" and "direction" from
 * org.json or kotlinx JSON, and fillMap and toJson write the same keys, while the Companion
 * serializer uses the key "gustsSpeed" instead. Gusts are read either as a bare number under
 * gusts.speed or, failing that, as a full WindSpeed object. setContent copies another Wind part by
 * part into the existing instances.
 */
package yo.lib.model.weather.model.part;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonDecoder;
import kotlinx.serialization.json.JsonEncoder;

import lib.core.json.JsonHelper;

import kotlin.math.MathKt;
import org.json.JSONObject;

import rs.lib.mp.json.JsonUtils;

import yo.lib.model.yodata.YoDataEntity;

public final class Wind extends YoDataEntity {
   public static final Wind.Companion Companion = new Wind.Companion();
   /**
    * Cleared on every reflectJson call with a non-null object; fillMap and serialize emit it only
    * when provided.
    */
   public WindSpeed gustsSpeed;
   public WindDirection direction;
   public WindSpeed speed;

   public Wind() {
      this.speed = new WindSpeed();
      this.gustsSpeed = new WindSpeed();
      this.direction = new WindDirection();
      // Starts with the error "notProvided" rather than null, so a freshly built Wind carries that
      // error until reflectJson, setContent or deserialize changes it.
      this.error = "notProvided";
   }

   @Override
   public void clear() {
      super.clear();
      this.speed.clear();
      this.gustsSpeed.clear();
      this.direction.clear();
   }

   @Override
   public void fillMap(Map<String, JsonElement> map) {
      // Speed and direction are always written; gusts only when provided, under the key "gusts"
      // that both reflectJson overloads read back.
      super.fillMap(map);
      JsonUtils.Companion.put(map, "speed", this.speed.toJsonObject());
      JsonUtils.Companion.put(map, "direction", this.direction.toJsonObject());
      if (this.gustsSpeed.isProvided()) {
         JsonUtils.Companion.put(map, "gusts", this.gustsSpeed.toJsonObject());
      }

   }

   @Override
   public void reflectJson(JSONObject object) {
      super.reflectJson(object);
      // A null object only reaches the base reflectJson, and the parts keep their previous
      // contents.
      if (object != null) {
         this.speed.reflectJson(JsonHelper.getJSONObject(object, "speed", false));
         // Clearing first means a missing "gusts" key leaves no stale gust value from an earlier
         // read.
         this.gustsSpeed.clear();
         JSONObject gusts = JsonHelper.getJSONObject(object, "gusts", false);
         if (gusts != null) {
            // A numeric gusts.speed is taken directly and its error cleared, so
            // {"gusts":{"speed":12.5}} yields 12.5; a NaN result passes the whole gusts object to
            // WindSpeed's own reader instead.
            float gustsValue = JsonHelper.getFloat(gusts, "speed");
            if (!Float.isNaN(gustsValue)) {
               this.gustsSpeed.setValue(gustsValue);
               this.gustsSpeed.error = null;
            } else {
               this.gustsSpeed.reflectJson(gusts);
            }
         }

         this.direction.reflectJson(JsonHelper.getJSONObject(object, "direction", false));
      }
   }

   @Override
   public void reflectJson(JsonObject json) {
      // Same logic as the org.json overload, reading through JsonUtils.
      super.reflectJson(json);
      if (json != null) {
         this.speed.reflectJson(JsonUtils.Companion.getObject(json, "speed"));
         this.gustsSpeed.clear();
         JsonObject gusts = JsonUtils.Companion.getObject(json, "gusts");
         if (gusts != null) {
            float gustsValue = JsonUtils.Companion.getFloat(gusts, "speed");
            if (!Float.isNaN(gustsValue)) {
               this.gustsSpeed.setValue(gustsValue);
               this.gustsSpeed.error = null;
            } else {
               this.gustsSpeed.reflectJson(gusts);
            }
         }

         this.direction.reflectJson(JsonUtils.Companion.getObject(json, "direction"));
      }
   }

   public final void setContent(Wind w) {
      // Base entity fields are copied first, then each part; gusts go through setNumber, while
      // speed and direction use setContent.
      super.setDataEntity(w);
      this.speed.setContent(w.speed);
      this.gustsSpeed.setNumber(w.gustsSpeed);
      this.direction.setContent(w.direction);
   }

   @Override
   public JSONObject toJson() {
      // Unlike fillMap, this writes gusts even when they are not provided.
      JSONObject object = super.toJson();
      JsonHelper.putJSONObject(object, "speed", this.speed.toJson());
      JsonHelper.putJSONObject(object, "direction", this.direction.toJson());
      JsonHelper.putJSONObject(object, "gusts", this.gustsSpeed.toJson());
      return object;
   }

   @Override
   public String toString() {
      StringBuilder text = new StringBuilder();
      if (this.speed.isProvided()) {
         text.append("speed  ");
         // Speeds print rounded to the nearest integer, so 4.6 prints as 5.
         text.append(MathKt.roundToInt(this.speed.getValue()));
         text.append("\n");
      }

      // The NaN check keeps roundToInt from being called on NaN, which it rejects with an
      // exception.
      if (this.gustsSpeed.isProvided() && !Float.isNaN(this.gustsSpeed.getValue())) {
         text.append("gustsSpeed  ");
         text.append(MathKt.roundToInt(this.gustsSpeed.getValue()));
         text.append("\n");
      }

      YoDataEntity directionEntity = this.direction;
      if (directionEntity.isProvided() && !Float.isNaN(this.direction.getValue())) {
         text.append("direction  ");
         text.append(directionEntity);
         text.append("\n");
      }

      return text.toString();
   }

   public static final class Companion implements KSerializer<Wind> {
      private static final SerialDescriptor serialDesc;

      static {
         // Five optional element names: the base error and source plus the three parts, with gusts
         // under "gustsSpeed".
         PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("yo.lib.model.weather.model.part.Wind", null, 5);
         desc.addElement("error", true);
         desc.addElement("source", true);
         desc.addElement("speed", true);
         desc.addElement("gustsSpeed", true);
         desc.addElement("direction", true);
         serialDesc = desc;
      }

      private Companion() {
      }

      @Override
      public Wind deserialize(Decoder decoder) {
         JsonDecoder input = decoder instanceof JsonDecoder ? (JsonDecoder)decoder : null;
         if (input == null) {
            throw new SerializationException("This class can be loaded only by Json", null);
         } else {
            JsonElement element = input.decodeJsonElement();
            JsonObject json = element instanceof JsonObject ? (JsonObject)element : null;
            if (json == null) {
               throw new SerializationException("Expected JsonObject", null);
            } else {
               Wind wind = new Wind();
               // Base fields are read first. Each child key that is present replaces the
               // constructor's default part, a missing key keeps it, and a non-object child fails
               // the cast.
               wind.deserialize(input, json);
               JsonObject child = (JsonObject) json.get("speed");
               if (child != null) {
                  wind.speed = input.getJson().decodeFromJsonElement(WindSpeed.Companion.serializer(), child);
               }

               // The serializer pair uses "gustsSpeed", not the "gusts" key of fillMap and
               // reflectJson, so output from one format does not read back through the other.
               child = (JsonObject) json.get("gustsSpeed");
               if (child != null) {
                  wind.gustsSpeed = input.getJson().decodeFromJsonElement(WindSpeed.Companion.serializer(), child);
               }

               child = (JsonObject) json.get("direction");
               if (child != null) {
                  wind.direction = input.getJson().decodeFromJsonElement(WindDirection.Companion.serializer(), child);
               }

               return wind;
            }
         }
      }

      public Wind patch(Decoder decoder, Wind old) {
         throw null;
      }

      @Override
      public void serialize(Encoder encoder, Wind value) {
         JsonEncoder output = encoder instanceof JsonEncoder ? (JsonEncoder)encoder : null;
         if (output == null) {
            throw new SerializationException("This class can be saved only by Json", null);
         } else {
            // Insertion order gives speed, gustsSpeed if provided, direction, then the base fields
            // merged from YoDataEntity's serializer.
            Map map = new LinkedHashMap();
            map.put("speed", output.getJson().encodeToJsonElement(WindSpeed.Companion.serializer(), value.speed));
            if (value.gustsSpeed.isProvided()) {
               map.put("gustsSpeed", output.getJson().encodeToJsonElement(WindSpeed.Companion.serializer(), value.gustsSpeed));
            }

            map.put("direction", output.getJson().encodeToJsonElement(WindDirection.Companion.serializer(), value.direction));
            for (Map.Entry<String, JsonElement> entry : JsonElementKt.getJsonObject(output.getJson().encodeToJsonElement(YoDataEntity.Companion.serializer(), value)).entrySet()) {
               map.put(entry.getKey(), entry.getValue());
            }
            output.encodeJsonElement(new JsonObject(map));
         }
      }

      @Override
      public SerialDescriptor getDescriptor() {
         return serialDesc;
      }

      public final KSerializer<Wind> serializer() {
         return Wind.Companion;
      }
   }
}
