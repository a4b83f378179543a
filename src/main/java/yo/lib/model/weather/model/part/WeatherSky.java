/*
 * Models the sky part of a weather record as a YoDataEntity built from a description, clouds,
 * precipitation, mist and thunderstorm, plus a clouds value for the next period and a phase for
 * blending between the two. Data comes in through the two reflectJson overloads (org.json and
 * kotlinx JsonObject), through setContent, or through the Companion serializer. It goes out
 * through fillMap, toJson or serialize. Both reflectJson paths reject a clouds value of "2" and
 * force clouds to "overcast" when a thunderstorm is read. Apart from clear, only setContent and
 * the phase setter change cloudsNext and cloudsTransitionPhase, and no JSON path writes them.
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

import org.json.JSONObject;

import rs.lib.mp.json.JsonUtils;
import rs.lib.util.StringUtil;
import rs.lib.util.ObjectUtil;

import yo.lib.model.yodata.YoDataEntity;
import yo.lib.model.yodata.YoString;

public final class WeatherSky extends YoDataEntity {
   public static final WeatherSky.Companion Companion = new WeatherSky.Companion();
   /**
    * Not final because Companion.deserialize replaces the whole instance when a "clouds" object is
    * present; the other part fields are reassigned the same way.
    */
   public YoString clouds;
   /**
    * Marked transient, which only keeps it out of Java object serialization; fillMap, toJson and
    * serialize never write it either, so it lives only in memory and is carried over by
    * setContent.
    */
   public transient YoString cloudsNext = new YoString();
   /**
    * 0 means no transition in progress; getOvercastTransitionPhase treats any other value as how
    * far clouds has moved toward cloudsNext. The setter enforces no range.
    */
   private transient float cloudsTransitionPhase;
   /**
    * The transient keyword does not keep mist, precipitation or thunderstorm out of JSON: fillMap,
    * toJson and serialize still write them, with mist and thunderstorm subject to conditions.
    */
   public transient Mist mist = new Mist();
   public transient Precipitation precipitation = new Precipitation();
   public SkyDescription description = new SkyDescription();
   public transient Thunderstorm thunderstorm = new Thunderstorm();

   public WeatherSky() {
      this.clouds = new YoString();
   }

   @Override
   public void clear() {
      // Resets every part, the transient ones included, so after clear the phase is 0 and overcast
      // weighting depends only on the cleared current clouds.
      super.clear();
      this.description.clear();
      this.clouds.clear();
      this.cloudsNext.clear();
      this.cloudsTransitionPhase = 0.0F;
      this.precipitation.clear();
      this.mist.clear();
      this.thunderstorm.clear();
   }

   @Override
   public void fillMap(Map<String, JsonElement> map) {
      // Base fields come first, then description, clouds and precipitation unconditionally; mist
      // is added only when provided and typed, and thunderstorm only when provided and present,
      // the same rules Companion.serialize applies.
      super.fillMap(map);
      JsonUtils.Companion.put(map, "description", this.description.toJsonObject());
      JsonUtils.Companion.put(map, "clouds", this.clouds.toJsonObject());
      JsonUtils.Companion.put(map, "precipitation", this.precipitation.toJsonObject());
      if (this.mist.isProvided() && this.mist.type != null) {
         JsonUtils.Companion.put(map, "mist", this.mist.toJsonObject());
      }

      if (this.thunderstorm.isProvided() && this.thunderstorm.have()) {
         JsonUtils.Companion.put(map, "thunderstorm", this.thunderstorm.toJsonObject());
      }

   }

   public final float getCloudsTransitionPhase() {
      return this.cloudsTransitionPhase;
   }

   /**
    * Returns a weight for how overcast the sky is during a clouds transition, 1 for fully overcast
    * and 0 for not at all.
    */
   public final float getOvercastTransitionPhase() {
      String current = this.clouds.getValue();
      String next = this.cloudsNext.getValue();
      boolean currentOvercast = ObjectUtil.areEqual(current, "overcast");
      boolean nextOvercast = ObjectUtil.areEqual(next, "overcast");
      if (this.cloudsTransitionPhase == 0.0F) {
         // no transition in progress, only the current clouds count
         return currentOvercast ? (float)1 : 0.0F;
      } else if (!currentOvercast && !nextOvercast) {
         return 0.0F;
      } else {
         // When only one side is overcast the weight follows the phase toward that side. With
         // phase 0.25, clouds "overcast" and cloudsNext not gives 1 - 0.25 = 0.75, the reverse
         // gives 0.25, and both overcast gives 1.
         return currentOvercast && nextOvercast ? (float)1 : (nextOvercast ? this.cloudsTransitionPhase : (float)1 - this.cloudsTransitionPhase);
      }
   }

   /**
    * Looks only at the current clouds value and ignores cloudsNext and the transition phase.
    */
   public final boolean isOvercast() {
      return ObjectUtil.areEqual(this.clouds.getValue(), "overcast");
   }

   @Override
   public void reflectJson(JSONObject object) {
      // The clouds check must run after clouds is read, and the thunderstorm override after
      // thunderstorm is read; moving these steps would skip the check or let the JSON clouds
      // overwrite the forced "overcast".
      super.reflectJson(object);
      this.description.reflectJson(JsonHelper.getJSONObject(object, "description", false));
      this.clouds.reflectJson(JsonHelper.getJSONObject(object, "clouds", false));
      // A clouds value of "2" aborts with a RuntimeException; by then description and clouds are
      // already updated, while precipitation, mist and thunderstorm keep their earlier contents.
      if (ObjectUtil.areEqual("2", this.clouds.getValue())) {
         throw new RuntimeException("unexpected clouds value, value=" + this.clouds.getValue());
      } else {
         this.precipitation.reflectJson(JsonHelper.getJSONObject(object, "precipitation", false));
         this.mist.reflectJson(JsonHelper.getJSONObject(object, "mist", false));
         this.thunderstorm.reflectJson(JsonHelper.getJSONObject(object, "thunderstorm", false));
         if (this.thunderstorm.have()) {
            // Any thunderstorm replaces whatever clouds value came from the JSON.
            this.clouds.setValue("overcast");
         }

      }
   }

   @Override
   public void reflectJson(JsonObject json) {
      // Same steps in the same order as the org.json overload, reading the children through
      // JsonUtils.
      super.reflectJson(json);
      this.description.reflectJson(JsonUtils.Companion.getObject(json, "description"));
      this.clouds.reflectJson(JsonUtils.Companion.getObject(json, "clouds"));
      if (ObjectUtil.areEqual("2", this.clouds.getValue())) {
         throw new RuntimeException("unexpected clouds value, value=" + this.clouds.getValue());
      } else {
         this.precipitation.reflectJson(JsonUtils.Companion.getObject(json, "precipitation"));
         this.mist.reflectJson(JsonUtils.Companion.getObject(json, "mist"));
         this.thunderstorm.reflectJson(JsonUtils.Companion.getObject(json, "thunderstorm"));
         if (this.thunderstorm.have()) {
            this.clouds.setValue("overcast");
         }

      }
   }

   public final void setCloudsTransitionPhase(float cloudsTransitionPhase) {
      this.cloudsTransitionPhase = cloudsTransitionPhase;
   }

   public final void setContent(WeatherSky p) {
      // The error is reset to null rather than copied from p.
      this.error = null;
      this.description.setContent(p.description);
      this.clouds.setString(p.clouds);
      // Unlike the JSON paths, this copies the transient cloudsNext and phase too, so a copy keeps
      // a transition that is in progress.
      this.cloudsNext.setString(p.cloudsNext);
      this.cloudsTransitionPhase = p.cloudsTransitionPhase;
      this.precipitation.setContent(p.precipitation);
      this.mist.setContent(p.mist);
      this.thunderstorm.setContent(p.thunderstorm);
   }

   @Override
   public JSONObject toJson() {
      // Unlike fillMap, this writes mist and thunderstorm unconditionally.
      JSONObject object = super.toJson();
      JsonHelper.putJSONObject(object, "description", this.description.toJson());
      JsonHelper.putJSONObject(object, "clouds", this.clouds.toJson());
      JsonHelper.putJSONObject(object, "precipitation", this.precipitation.toJson());
      JsonHelper.putJSONObject(object, "mist", this.mist.toJson());
      JsonHelper.putJSONObject(object, "thunderstorm", this.thunderstorm.toJson());
      return object;
   }

   @Override
   public String toString() {
      // Only provided parts get a line. Precipitation's text starts on the next line, indented by
      // StringUtil, while the other parts share their label's line.
      StringBuilder lines = new StringBuilder();
      YoDataEntity entity = this.description;
      if (entity.isProvided()) {
         lines.append("description  ");
         lines.append(entity);
         lines.append("\n");
      }

      entity = this.clouds;
      if (entity.isProvided()) {
         lines.append("clouds  ");
         lines.append(entity);
         lines.append("\n");
      }

      entity = this.precipitation;
      if (entity.isProvided()) {
         lines.append("precipitation \n");
         lines.append(StringUtil.Companion.indent(entity.toString()));
         lines.append("\n");
      }

      entity = this.mist;
      if (entity.isProvided()) {
         lines.append("mist  ");
         lines.append(entity.toString());
         lines.append("\n");
      }

      entity = this.thunderstorm;
      if (entity.isProvided()) {
         lines.append("thunderstorm  ");
         lines.append(entity.toString());
         lines.append("\n");
      }

      return lines.toString();
   }

   public static final class Companion implements KSerializer<WeatherSky> {
      private static final SerialDescriptor serialDesc;

      static {
         // Nine element names, each flagged optional, covering the base error and source plus
         // every WeatherSky field, the two transient ones included.
         PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("yo.lib.model.weather.model.part.WeatherSky", null, 9);
         desc.addElement("error", true);
         desc.addElement("source", true);
         desc.addElement("description", true);
         desc.addElement("clouds", true);
         desc.addElement("cloudsNext", true);
         desc.addElement("cloudsTransitionPhase", true);
         desc.addElement("precipitation", true);
         desc.addElement("mist", true);
         desc.addElement("thunderstorm", true);
         serialDesc = desc;
      }

      private Companion() {
      }

      @Override
      public WeatherSky deserialize(Decoder decoder) {
         // Only JSON decoders are accepted because the body is read as a whole JsonElement tree.
         JsonDecoder input = decoder instanceof JsonDecoder ? (JsonDecoder)decoder : null;
         if (input == null) {
            throw new SerializationException("This class can be loaded only by Json", null);
         } else {
            JsonElement element = input.decodeJsonElement();
            JsonObject json = element instanceof JsonObject ? (JsonObject)element : null;
            if (json == null) {
               throw new SerializationException("Expected JsonObject", null);
            } else {
               WeatherSky sky = new WeatherSky();
               // The entity reads its base fields first. Each child key that is present then
               // replaces the constructor's default instance, and a missing key keeps the default.
               // A child that is not a JSON object fails the cast with a ClassCastException.
               sky.deserialize(input, json);
               JsonObject child = (JsonObject) json.get("description");
               if (child != null) {
                  sky.description = input.getJson().decodeFromJsonElement(SkyDescription.Companion.serializer(), child);
               }

               child = (JsonObject) json.get("clouds");
               if (child != null) {
                  sky.clouds = input.getJson().decodeFromJsonElement(YoString.Companion.serializer(), child);
               }

               child = (JsonObject) json.get("precipitation");
               if (child != null) {
                  sky.precipitation = input.getJson().decodeFromJsonElement(Precipitation.Companion.serializer(), child);
               }

               child = (JsonObject) json.get("mist");
               if (child != null) {
                  sky.mist = input.getJson().decodeFromJsonElement(Mist.Companion.serializer(), child);
               }

               child = (JsonObject) json.get("thunderstorm");
               if (child != null) {
                  sky.thunderstorm = input.getJson().decodeFromJsonElement(Thunderstorm.Companion.serializer(), child);
               }

               // The sky returned here has not been through the clouds check or the thunderstorm
               // override that reflectJson applies.
               return sky;
            }
         }
      }

      public WeatherSky patch(Decoder decoder, WeatherSky old) {
         throw null;
      }

      @Override
      public void serialize(Encoder encoder, WeatherSky value) {
         JsonEncoder output = encoder instanceof JsonEncoder ? (JsonEncoder)encoder : null;
         if (output == null) {
            throw new SerializationException("This class can be saved only by Json", null);
         } else {
            // LinkedHashMap keeps insertion order, so keys come out as description, clouds,
            // precipitation, then mist and thunderstorm if present, then the base fields.
            Map map = new LinkedHashMap();
            map.put("description", output.getJson().encodeToJsonElement(SkyDescription.Companion.serializer(), value.description));
            map.put("clouds", output.getJson().encodeToJsonElement(YoString.Companion.serializer(), value.clouds));
            map.put("precipitation", output.getJson().encodeToJsonElement(Precipitation.Companion.serializer(), value.precipitation));
            if (value.mist.isProvided() && value.mist.type != null) {
               map.put("mist", output.getJson().encodeToJsonElement(Mist.Companion.serializer(), value.mist));
            }

            if (value.thunderstorm.isProvided() && value.thunderstorm.have()) {
               map.put("thunderstorm", output.getJson().encodeToJsonElement(Thunderstorm.Companion.serializer(), value.thunderstorm));
            }

            // The base YoDataEntity fields are encoded separately and merged in afterward through
            // Map.put, so a base key with the same name as a part key would replace it.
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

      public final KSerializer<WeatherSky> serializer() {
         return WeatherSky.Companion;
      }
   }
}
