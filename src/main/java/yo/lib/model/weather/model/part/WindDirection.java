/*
 * Extends YoNumber with a variable flag for wind direction, starting out with the error
 * "notProvided". Each reflectJson overload lets the base class read the number, then sets the flag
 * from the "variable" key, defaulting to false. fillMap and toJson add the flag to the base
 * output. The Companion serializer writes it only when true and merges it with YoNumber's own
 * encoding.
 */
package yo.lib.model.weather.model.part;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;
import kotlinx.serialization.json.JsonDecoder;
import kotlinx.serialization.json.JsonEncoder;

import lib.core.json.JsonHelper;

import kotlinx.serialization.json.JsonElementKt;
import org.json.JSONObject;

import rs.lib.mp.json.JsonUtils;

import yo.lib.model.yodata.YoNumber;
import kotlin.jvm.internal.BooleanCompanionObject;
import kotlinx.serialization.builtins.BuiltinSerializersKt;

public final class WindDirection extends YoNumber {
   public static final WindDirection.Companion Companion = new WindDirection.Companion();
   /**
    * Set back to false by clear and by every reflectJson call where the key is absent or false.
    */
   public boolean variable;

   public WindDirection() {
      this.error = "notProvided";
   }

   @Override
   public void clear() {
      super.clear();
      this.variable = false;
   }

   @Override
   public void fillMap(Map<String, JsonElement> map) {
      super.fillMap(map);
      // Added after the base number fields that super.fillMap has already put into the map.
      JsonUtils.Companion.putBoolean(map, "variable", this.variable, false);
   }

   @Override
   public void reflectJson(JSONObject object) {
      super.reflectJson(object);
      boolean isVariable;
      // A null object and a missing key both yield false, so a true flag from an earlier read does
      // not survive a re-read that lacks it.
      if (object != null && JsonHelper.getBoolean(object, "variable", false)) {
         isVariable = true;
      } else {
         isVariable = false;
      }

      this.variable = isVariable;
   }

   @Override
   public void reflectJson(JsonObject json) {
      super.reflectJson(json);
      boolean isVariable;
      if (json != null && JsonUtils.Companion.getBoolean(json, "variable", false)) {
         isVariable = true;
      } else {
         isVariable = false;
      }

      this.variable = isVariable;
   }

   public final void setContent(WindDirection p) {
      // The base class copies the number state first, then the flag is copied.
      super.setNumber(p);
      this.variable = p.variable;
   }

   @Override
   public JSONObject toJson() {
      // The flag is added on top of the base number's JSON object.
      JSONObject object = super.toJson();
      JsonHelper.putBoolean(object, "variable", this.variable);
      return object;
   }

   public static final class Companion implements KSerializer<WindDirection> {
      private static final SerialDescriptor serialDesc;

      static {
         // Four optional names: the base error and source, the number's value, and the flag.
         PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("yo.lib.model.weather.model.part.WindDirection", null, 4);
         desc.addElement("error", true);
         desc.addElement("source", true);
         desc.addElement("value", true);
         desc.addElement("variable", true);
         serialDesc = desc;
      }

      private Companion() {
      }

      @Override
      public WindDirection deserialize(Decoder decoder) {
         JsonDecoder input = decoder instanceof JsonDecoder ? (JsonDecoder)decoder : null;
         if (input == null) {
            throw new SerializationException("This class can be loaded only by Json", null);
         } else {
            JsonElement element = input.decodeJsonElement();
            JsonObject json = element instanceof JsonObject ? (JsonObject)element : null;
            if (json == null) {
               throw new SerializationException("Expected JsonObject", null);
            } else {
               WindDirection direction = new WindDirection();
               // The entity reads its base number fields itself. The flag is decoded only when
               // present and otherwise stays false from construction. A "variable" value that is
               // not a primitive fails the JsonPrimitive cast.
               direction.deserialize(input, json);
               JsonPrimitive primitive = (JsonPrimitive) json.get("variable");
               if (primitive != null) {
                  direction.variable = input.getJson().decodeFromJsonElement(BuiltinSerializersKt.serializer(BooleanCompanionObject.INSTANCE), primitive).booleanValue();
               }

               return direction;
            }
         }
      }

      public WindDirection patch(Decoder decoder, WindDirection old) {
         throw null;
      }

      @Override
      public void serialize(Encoder encoder, WindDirection value) {
         JsonEncoder output = encoder instanceof JsonEncoder ? (JsonEncoder)encoder : null;
         if (output == null) {
            throw new SerializationException("This class can be saved only by Json", null);
         } else {
            Map map = new LinkedHashMap();
            // Only true is written; on read a missing key leaves the default false, so both values
            // survive a round trip.
            if (value.variable) {
               map.put("variable", output.getJson().encodeToJsonElement(BuiltinSerializersKt.serializer(BooleanCompanionObject.INSTANCE), Boolean.valueOf(value.variable)));
            }

            // the base number's fields go into the same object
            Iterator iterator = JsonElementKt.getJsonObject(output.getJson().encodeToJsonElement(YoNumber.Companion.serializer(), value)).entrySet().iterator();

            while(iterator.hasNext()) {
               Entry entry = (Entry)iterator.next();
               map.put((String)entry.getKey(), (JsonElement)entry.getValue());
            }

            output.encodeJsonElement(new JsonObject(map));
         }
      }

      @Override
      public SerialDescriptor getDescriptor() {
         return serialDesc;
      }

      public final KSerializer<WindDirection> serializer() {
         return WindDirection.Companion;
      }
   }
}
