/*
 * Reads typed values out of kotlinx.serialization JSON objects, edits the mutable key-to-element
 * maps that build such objects, and parses and prints JSON text. All logic lives in the nested
 * Companion, which is reached through the single instance in the Companion field. The static
 * methods of the outer class only forward to it, several of them under a second name. The typed
 * getters turn a null object, a missing key or a value of the wrong kind into null, a caller
 * default or NaN. The writers treat null, NaN or a default value as a reason to remove the key
 * rather than store a JSON null.
 */
package rs.lib.mp.json;

import java.util.Map;

import kotlin.Unit;
import kotlin.text.StringsKt;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

public final class JsonUtils {
   public static final Companion Companion = new Companion();

   /**
    * Copy of the default configuration with pretty printing switched on; only toPrettyString uses
    * it, so toJsonString keeps the compact default output.
    */
   private static final Json PRETTY = JsonKt.Json(Json.Default, builder -> {
      builder.setPrettyPrint(true);
      return Unit.INSTANCE;
   });

   public static final String getString(JsonObject ob, String name) {
      return Companion.getString(ob, name);
   }

   public static final String getString(JsonObject ob, String name, String defaultValue) {
      return Companion.getStringOrDefault(ob, name, defaultValue);
   }

   public static final JsonElement parse(String text) {
      return Companion.parse(text);
   }

   public static final JsonObject getObjectByPath(JsonObject ob, String path) {
      return Companion.getObjectByPath(ob, path);
   }

   public static final JsonObject getObject(JsonObject ob, String name) {
      return Companion.getObject(ob, name);
   }

   /**
    * Same lookup as getObject, so an entry holding an array or a primitive gives null.
    */
   public static final JsonObject getNode(JsonObject ob, String name) {
      return Companion.getObject(ob, name);
   }

   public static final JsonArray getArray(JsonObject ob, String name) {
      return Companion.getArray(ob, name);
   }

   /**
    * Despite its name this returns only arrays, through getArray.
    */
   public static final JsonArray getElement(JsonObject ob, String name) {
      return Companion.getElement(ob, name);
   }

   public static final boolean hasContent(JsonObject ob) {
      return Companion.hasContent(ob);
   }

   public static final float getFloat(JsonObject ob, String name) {
      return Companion.getFloat(ob, name);
   }

   public static final int getInt(JsonObject ob, String name, int defaultValue) {
      return Companion.getIntOrDefault(ob, name, defaultValue);
   }

   public static final int getIntOrDefault(JsonObject ob, String name, int defaultValue) {
      return Companion.getIntOrDefault(ob, name, defaultValue);
   }

   public static final String toJsonString(JsonObject ob) {
      return Companion.toJsonString(ob);
   }

   public static final String stringify(JsonObject ob) {
      return Companion.toJsonString(ob);
   }

   public static final String toPrettyString(JsonObject ob) {
      return Companion.toPrettyString(ob);
   }

   public static final void putObject(Map<String, JsonElement> map, String key, JsonObject value) {
      Companion.putObject(map, key, value);
   }

   public static final void putElement(Map<String, JsonElement> map, String key, JsonArray value) {
      Companion.putElement(map, key, value);
   }

   public static final void putString(Map<String, JsonElement> map, String key, String value) {
      Companion.putString(map, key, value);
   }

   public static final void put(Map<String, JsonElement> map, String key, String value) {
      Companion.putString(map, key, value);
   }

   public static final void putInt(Map<String, JsonElement> map, String key, int value) {
      Companion.putInt(map, key, value);
   }

   public static final void putDouble(Map<String, JsonElement> map, String key, double value) {
      Companion.putDouble(map, key, value);
   }

   public static final class Companion {
      /**
       * False for a null or an empty object; true ^ isEmpty() is plain negation.
       */
      public final boolean hasContent(JsonObject ob) {
         boolean hasContent;
         if(ob == null) {
            hasContent = false;
         } else {
            hasContent = true ^ ob.isEmpty();
         }

         return hasContent;
      }

      /**
       * Gives null when the entry is an object or an array. A JSON null still comes back, since
       * JsonNull is a JsonPrimitive, and the callers' OrNull conversions then yield null for it.
       */
      private JsonPrimitive primitive(JsonObject ob, String name) {
         JsonElement e = ob == null ? null : ob.get(name);
         return e instanceof JsonPrimitive ? (JsonPrimitive)e : null;
      }

      public final JsonArray getElement(JsonObject ob, String name) {
         return getArray(ob, name);
      }

      public final JsonArray getArray(JsonObject ob, String name) {
         JsonElement e = ob == null ? null : ob.get(name);
         return e instanceof JsonArray ? (JsonArray)e : null;
      }

      public final JsonObject getObject(JsonObject ob, String name) {
         JsonElement e = ob == null ? null : ob.get(name);
         return e instanceof JsonObject ? (JsonObject)e : null;
      }

      public final JsonObject getJsonObject(JsonObject ob, String name) {
         return getObject(ob, name);
      }

      public final String getString(JsonObject ob, String name) {
         return getStringOrDefault(ob, name, (String)null);
      }

      /**
       * The text content of any primitive is returned, so the number 42 and the string "42" both
       * read as "42". A JSON null, an object, an array or a missing key leaves defaultValue.
       */
      public final String getStringOrDefault(JsonObject ob, String name, String defaultValue) {
         String value = defaultValue;
         if(ob != null) {
            JsonPrimitive v = primitive(ob, name);
            if(v != null) {
               String content = JsonElementKt.getContentOrNull(v);
               if(content != null) {
                  value = content;
               }
            }
         }

         return value;
      }

      /**
       * The primitive's content is parsed as a float, so both 2.5 and the string "2.5" give 2.5f;
       * this is how values that putFloat or putDouble stored as strings read back as numbers.
       */
      public final float getFloat(JsonObject ob, String name) {
         if(ob != null) {
            JsonPrimitive v = primitive(ob, name);
            if(v != null) {
               Float n = JsonElementKt.getFloatOrNull(v);
               if(n != null) {
                  return n.floatValue();
               }
            }
         }

         // A missing object, key or non-numeric value returns NaN instead of throwing.
         return Float.NaN;
      }

      /**
       * A value with no int form, such as 3.5 or "abc", falls back to defaultValue just as a
       * missing key does.
       */
      public final int getIntOrDefault(JsonObject ob, String name, int defaultValue) {
         if(ob != null) {
            JsonPrimitive v = primitive(ob, name);
            if(v != null) {
               Integer n = JsonElementKt.getIntOrNull(v);
               if(n != null) {
                  return n.intValue();
               }
            }
         }

         return defaultValue;
      }

      /**
       * Only a primitive that converts to a boolean counts; any other value returns defaultValue.
       */
      public final boolean getBooleanOrDefault(JsonObject ob, String name, boolean defaultValue) {
         if(ob != null) {
            JsonPrimitive v = primitive(ob, name);
            if(v != null) {
               Boolean n = JsonElementKt.getBooleanOrNull(v);
               if(n != null) {
                  return n.booleanValue();
               }
            }
         }

         return defaultValue;
      }

      public final boolean getBoolean(JsonObject ob, String name, boolean defaultValue) {
         return getBooleanOrDefault(ob, name, defaultValue);
      }

      // A path like "a/b/c" is resolved one object level per segment
      public final JsonElement getElementByPath(JsonObject ob, String path) {
         // Example "a/b/c": head "a" and tail "b/c", so getObject(ob, "a") is searched for "b/c",
         // and then its "b" for "c". A missing or non-object middle segment makes getObject return
         // null, and the recursion then ends in null. The last segment may name an element of any
         // type. A leading slash makes the first segment the empty key.
         JsonElement element;
         int slashIndex = StringsKt.indexOf(path, "/", 0, false);
         if(slashIndex != -1) {
            String head = path.substring(0, slashIndex);
            String tail = path.substring(slashIndex + 1);
            element = getElementByPath(getObject(ob, head), tail);
         } else if(ob != null) {
            element = (JsonElement)ob.get(path);
         } else {
            element = null;
         }

         return element;
      }

      public final JsonObject getObjectByPath(JsonObject ob, String path) {
         JsonElement element = getElementByPath(ob, path);
         // Gives null when the path is missing or the element found is not an object.
         return element instanceof JsonObject ? (JsonObject)element : null;
      }

      /**
       * Compact single-line output using the default configuration.
       */
      public final String toJsonString(JsonObject ob) {
         return Json.Default.encodeToString(JsonObject.Companion.serializer(), ob);
      }

      public final String toPrettyString(JsonObject ob) {
         String text;
         // A null object prints as the text "null" instead of failing.
         if(ob == null) {
            text = "null";
         } else {
            text = PRETTY.encodeToString(JsonObject.Companion.serializer(), ob);
         }

         return text;
      }

      /**
       * A null value removes the key, so callers clear an entry by writing null; the map is
       * changed in place.
       */
      public final void putObject(Map<String, JsonElement> map, String key, JsonObject value) {
         if(value != null) {
            map.put(key, value);
         } else {
            map.remove(key);
         }

      }

      public final void putJsonObject(Map<String, JsonElement> map, String key, JsonObject value) {
         putObject(map, key, value);
      }

      public final void put(Map<String, JsonElement> map, String key, JsonObject value) {
         putObject(map, key, value);
      }

      public final void put(Map<String, JsonElement> map, String key, String value) {
         putString(map, key, value);
      }

      public final void put(Map<String, JsonElement> map, String key, float value) {
         putFloat(map, key, value);
      }

      public final void putElement(Map<String, JsonElement> map, String key, JsonArray value) {
         if(value != null) {
            map.put(key, value);
         } else {
            map.remove(key);
         }

      }

      /**
       * Strings are stored as JSON string primitives; null removes the key instead of storing a
       * JSON null.
       */
      public final void putString(Map<String, JsonElement> map, String key, String value) {
         if(value == null) {
            map.remove(key);
         } else {
            map.put(key, JsonElementKt.JsonPrimitive(value));
         }

      }

      /**
       * Always stored as a JSON number; there is no removal case.
       */
      public final void putInt(Map<String, JsonElement> map, String key, int value) {
         map.put(key, JsonElementKt.JsonPrimitive(Integer.valueOf(value)));
      }

      /**
       * Values other than NaN are stored as strings from String.valueOf, so 1.5 becomes the JSON
       * string "1.5" and not a number, and infinities become "Infinity" or "-Infinity". NaN
       * removes the key.
       */
      public final void putDouble(Map<String, JsonElement> map, String key, double value) {
         if(Double.isNaN(value)) {
            map.remove(key);
         } else {
            map.put(key, JsonElementKt.JsonPrimitive(String.valueOf(value)));
         }

      }

      /**
       * Same scheme as putDouble: NaN removes the key, and 0.25f is stored as the string "0.25".
       */
      public final void putFloat(Map<String, JsonElement> map, String key, float value) {
         if(Float.isNaN(value)) {
            map.remove(key);
         } else {
            map.put(key, JsonElementKt.JsonPrimitive(String.valueOf(value)));
         }
      }

      /**
       * Writing the default removes the key, so only values that differ from it are stored.
       * Reading back with getBooleanOrDefault and the same default restores the value: value false
       * with default false leaves no key, and the read gives false.
       */
      public final void putBooleanUnlessDefault(Map<String, JsonElement> map, String key, boolean value, boolean defaultValue) {
         if(value == defaultValue) {
            map.remove(key);
         } else {
            map.put(key, JsonElementKt.JsonPrimitive(Boolean.valueOf(value)));
         }

      }

      public final void putBoolean(Map<String, JsonElement> map, String key, boolean value, boolean defaultValue) {
         putBooleanUnlessDefault(map, key, value, defaultValue);
      }

      /**
       * Accepts any JSON value, not only objects; malformed text makes the library throw.
       */
      public final JsonElement parse(String text) {
         return Json.Default.parseToJsonElement(text);
      }

      private Companion() {
      }
   }
}
