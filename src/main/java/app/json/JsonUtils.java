/*
 * Wraps Gson conversions so that a failure returns null instead of throwing, and logs the error
 * message only when debug logging is on.
 */
package app.json;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.$Gson$Types;

import app.util.DebugFlags;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonUtils {

  private static Gson gson = new Gson();

  private static Gson configuredGson = new GsonBuilder().serializeNulls().create();

  /**
   * Builds the runtime Type for an ArrayList of the given class. For example,
   * listTypeOf(Foo.class) gives ArrayList<Foo>, which fromJsonType needs because a Class literal
   * cannot carry the element type. Returns null if building the type fails.
   */
  public static <T> Type listTypeOf(Class<T> clazz) {
    Type typeOfList = null;
    try {
      typeOfList = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, clazz);
    } catch (Exception e) {
      if (DebugFlags.isDebugEnabled()) {
        Log.v("r2core", e.getMessage());
      }
    }
    return typeOfList;
  }

  public static <T> T fromJson(String json, Class<T> cls) {
    T obj = null;
    try {
      // Malformed JSON yields null, so a caller cannot tell a parse failure from a JSON null
      // document.
      obj = gson.fromJson(json, cls);
    } catch (JsonSyntaxException e) {
      if (DebugFlags.isDebugEnabled()) {
        Log.v("r2core", e.getMessage());
      }
    }
    return obj;
  }

  public static <T> T fromJsonType(String json, Type type) {
    T obj = null;
    try {
      // The result is cast to T without a check, so a mismatched type argument fails at the caller
      // with a ClassCastException rather than here.
      obj = gson.fromJson(json, type);
    } catch (JsonSyntaxException e) {
      if (DebugFlags.isDebugEnabled()) {
        Log.v("r2core", e.getMessage());
      }
    }
    return obj;
  }

  public static String toJson(Object object) {
    String json = null;
    try {
      json = gson.toJson(object);
    } catch (JsonSyntaxException e) {
      if (DebugFlags.isDebugEnabled()) {
        Log.v("r2core", e.getMessage());
      }
    }
    return json;
  }
}
