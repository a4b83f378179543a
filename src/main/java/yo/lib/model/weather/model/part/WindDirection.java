package yo.lib.model.weather.model.part;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import kotlinx.serialization.Decoder;
import kotlinx.serialization.Encoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerialDescriptor;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.c0.e1;
import kotlinx.serialization.c0.x0;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;
import kotlinx.serialization.json.k_2;
import kotlinx.serialization.json.s;

import lib.core.json.JsonHelper;

import org.json.JSONObject;

import rs.lib.mp.json.JsonUtils;

import yo.lib.model.yodata.YoNumber;

/**
 * Wind direction number, plus a flag marking the direction as variable. A new instance starts with
 * the error "notProvided".
 */
public final class WindDirection extends YoNumber {
   public static final WindDirection.Companion Companion = new WindDirection.Companion();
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
      // The last argument is the default; this argument pattern suggests a false flag is left out
      // of the map.
      JsonUtils.Companion.putBoolean(map, "variable", this.variable, false);
   }

   @Override
   public void reflectJson(JSONObject object) {
      super.reflectJson(object);
      boolean isVariable;
      // A null object, or one without the key, resets the flag to false rather than keeping the
      // old value.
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

   /**
    * Copies the number through setNumber, then the flag.
    */
   public final void setContent(WindDirection p) {
      super.setNumber(p);
      this.variable = p.variable;
   }

   @Override
   public JSONObject toJson() {
      JSONObject object = super.toJson();
      JsonHelper.putBoolean(object, "variable", this.variable);
      return object;
   }

   public static final class Companion implements KSerializer<WindDirection> {
      private static final SerialDescriptor serialDesc;

      static {
         x0 desc = new e1("yo.lib.model.weather.model.part.WindDirection", null, 4);
         desc.a("error", true);
         desc.a("source", true);
         desc.a("value", true);
         desc.a("variable", true);
         serialDesc = desc;
      }

      private Companion() {
      }

      @Override
      public WindDirection deserialize(Decoder decoder) {
         k_2 input = decoder instanceof k_2 ? (k_2)decoder : null;
         if (input == null) {
            throw new SerializationException("This class can be loaded only by Json", null);
         } else {
            JsonElement element = input.i();
            JsonObject json = element instanceof JsonObject ? (JsonObject)element : null;
            if (json == null) {
               throw new SerializationException("Expected JsonObject", null);
            } else {
               WindDirection direction = new WindDirection();
               direction.deserialize(input, json);
               // Only a primitive "variable" is read; any other kind of value leaves the flag
               // false.
               JsonPrimitive primitive = json.getPrimitiveOrNull("variable");
               if (primitive != null) {
                  direction.variable = input.a().a(kotlinx.serialization.b0.e_2.a(kotlin.x.d.c.a), primitive).booleanValue();
               }

               return direction;
            }
         }
      }

      @Override
      public WindDirection patch(Decoder decoder, WindDirection old) {
         KSerializer.DefaultImpls.patch(this, decoder, old);
         throw null;
      }

      @Override
      public void serialize(Encoder encoder, WindDirection value) {
         s output = encoder instanceof s ? (s)encoder : null;
         if (output == null) {
            throw new SerializationException("This class can be saved only by Json", null);
         } else {
            Map map = new LinkedHashMap();
            // The flag is written only when true; a missing key reads back as false.
            if (value.variable) {
               map.put("variable", output.a().b(kotlinx.serialization.b0.e_2.a(kotlin.x.d.c.a), Boolean.valueOf(value.variable)));
            }

            // the base number's fields go into the same object
            Iterator iterator = output.a().b(YoNumber.Companion.serializer(), value).getJsonObject().getContent().entrySet().iterator();

            // Entries from the base serializer are added after "variable". If the base output also
            // has a "variable" key, it overwrites this one.
            while(iterator.hasNext()) {
               Entry entry = (Entry)iterator.next();
               map.put((String)entry.getKey(), (JsonElement)entry.getValue());
            }

            output.a(new JsonObject(map));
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
