package rs.lib.mp.json;

import java.util.Map;

import kotlin.d0.n_2;
import kotlin.x.d.j_2;
import kotlin.x.d.l_2;
import kotlin.x.d.o_2;

import kotlinx.serialization.json.b;
import kotlinx.serialization.json.d_2;
import kotlinx.serialization.json.e_2;
import kotlinx.serialization.json.g_2;
import kotlinx.serialization.json.i_2;
import kotlinx.serialization.json.q;
import kotlinx.serialization.json.t;
import kotlinx.serialization.w;

/**
 * Null-tolerant helpers for reading and writing kotlinx JSON objects.
 */
public final class JsonUtils {
   public static final Companion Companion = new Companion((j_2)null);

   public static final String getString(q ob, String name) {
      return Companion.getString(ob, name);
   }

   public static final e_2 parse(String text) {
      return Companion.parse(text);
   }

   public static final q getObjectByPath(q ob, String path) {
      return Companion.getObjectByPath(ob, path);
   }

   public static final class Companion {
      public final boolean hasContent(q ob) {
         boolean hasContent;
         if(ob == null) {
            hasContent = false;
         } else {
            // An object counts as having content only if it has at least one entry; null counts as
            // empty.
            hasContent = true ^ ob.c().isEmpty();
         }

         return hasContent;
      }

      public final b getElement(q ob, String name) {
         o_2.b(name, "name");
         return ob == null?null:ob.d(name);
      }

      public final String getString(q ob, String name) {
         o_2.b(name, "name");
         // Returns null when the object, the key or its string content is missing.
         return getStringOrDefault(ob, name, (String)null);
      }

      public final String getStringOrDefault(q ob, String name, String defaultValue) {
         o_2.b(name, "name");
         String value = defaultValue;
         if(ob != null) {
            t v = ob.h(name);
            if(v != null) {
               String content = v.f();
               if(content != null) {
                  value = content;
               }
            }
         }

         return value;
      }

      public final float getFloat(q ob, String name) {
         o_2.b(name, "name");
         if(ob != null) {
            t v = ob.h(name);
            if(v != null) {
               Float n = v.j();
               if(n != null) {
                  return n.floatValue();
               }
            }
         }

         // A missing object, key or non-numeric value returns the fallback value from l_2 instead
         // of throwing.
         return l_2.b.a();
      }

      public final int getIntOrDefault(q ob, String name, int defaultValue) {
         o_2.b(name, "name");
         if(ob != null) {
            t v = ob.h(name);
            if(v != null) {
               // A value that does not parse as an integer falls through to defaultValue.
               Integer n = v.l();
               if(n != null) {
                  return n.intValue();
               }
            }
         }

         return defaultValue;
      }

      public final boolean getBooleanOrDefault(q ob, String name, boolean defaultValue) {
         o_2.b(name, "name");
         if(ob != null) {
            t v = ob.h(name);
            if(v != null) {
               Boolean n = v.d();
               if(n != null) {
                  return n.booleanValue();
               }
            }
         }

         return defaultValue;
      }

      // A path like "a/b/c" is resolved one object level per segment
      public final e_2 getElementByPath(q ob, String path) {
         o_2.b(path, "path");
         e_2 element;
         int slashIndex = n_2.a(path, "/", 0, false, 6, (Object)null);
         if(slashIndex != -1) {
            String head = path.substring(0, slashIndex);
            o_2.a((Object)head, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            String tail = path.substring(slashIndex + 1);
            o_2.a((Object)tail, "(this as java.lang.String).substring(startIndex)");
            // Each intermediate segment must name an object, otherwise the lookup result is null.
            element = (e_2)getObjectByPath(getObjectByPath(ob, head), tail);
         } else if(ob != null) {
            element = (e_2)ob.get(path);
         } else {
            element = null;
         }

         return element;
      }

      public final q getObjectByPath(q ob, String path) {
         o_2.b(path, "path");
         e_2 element = getElementByPath(ob, path);
         // Gives null when the path is missing and converts the element found to an object.
         return element != null?element.a():null;
      }

      public final String toJsonString(q ob) {
         o_2.b(ob, "ob");
         kotlinx.serialization.json.a json = new kotlinx.serialization.json.a(d_2.p.b(), null, 2, (j_2)null);
         // Produces compact output with the default configuration.
         return json.a((w)g_2.b_3, (Object)ob);
      }

      public final String toPrettyString(q ob) {
         String text;
         if(ob == null) {
            text = "null";
         } else {
            // The same serializer as toJsonString, with a changed configuration for pretty output;
            // a null object gives the text "null".
            text = (new kotlinx.serialization.json.a(d_2.a(d_2.p.b(), false, false, false, true, false, true, false, (String)null, false, (String)null, (String)null, 2007, (Object)null), null, 2, (j_2)null)).a((w)g_2.b_3, (Object)ob);
         }

         return text;
      }

      /**
       * A null value removes the key, so stored entries are never null.
       */
      public final void putObject(Map<String, e_2> map, String key, q value) {
         o_2.b(map, "map");
         o_2.b(key, "key");
         if(value != null) {
            map.put(key, value);
         } else {
            map.remove(key);
         }

      }

      public final void putElement(Map<String, e_2> map, String key, b value) {
         o_2.b(map, "map");
         o_2.b(key, "key");
         if(value != null) {
            map.put(key, value);
         } else {
            map.remove(key);
         }

      }

      /**
       * Null removes the key; any other value is stored as a JSON string primitive.
       */
      public final void putString(Map<String, e_2> map, String key, String value) {
         o_2.b(map, "map");
         o_2.b(key, "key");
         if(value == null) {
            map.remove(key);
         } else {
            map.put(key, i_2.a(value));
         }

      }

      public final void putInt(Map<String, e_2> map, String key, int value) {
         o_2.b(map, "map");
         o_2.b(key, "key");
         map.put(key, i_2.a(Integer.valueOf(value)));
      }

      public final void putDouble(Map<String, e_2> map, String key, double value) {
         o_2.b(map, "map");
         o_2.b(key, "key");
         // NaN removes the key. Other values are stored as their decimal text, so 1.5 becomes
         // "1.5".
         if(Double.isNaN(value)) {
            map.remove(key);
         } else {
            map.put(key, i_2.a(String.valueOf(value)));
         }

      }

      public final void putBooleanUnlessDefault(Map<String, e_2> map, String key, boolean value, boolean defaultValue) {
         o_2.b(map, "map");
         o_2.b(key, "key");
         // A value equal to the default removes the key, which keeps the written JSON minimal.
         if(value == defaultValue) {
            map.remove(key);
         } else {
            map.put(key, i_2.a(Boolean.valueOf(value)));
         }

      }

      public final e_2 parse(String text) {
         o_2.b(text, "text");
         // Parses with the default configuration; malformed text causes the parser to throw.
         kotlinx.serialization.json.a json = new kotlinx.serialization.json.a(d_2.p.b(), null, 2, (j_2)null);
         return json.a(text);
      }

      private Companion() {
      }

      public Companion(j_2 marker) {
         this();
      }
   }
}
