package app.json;

import android.util.Log;

import b.b.b.f_2;
import b.b.b.g_2;
import b.b.b.t;
import b.b.b.y.b_2;

import app.util.DebugFlags;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Each helper catches the failure it expects. It logs the message only when debug logging is on
 * and returns null instead of throwing.
 */
public class JsonUtils {

  private static f_2 gson = new f_2();

  private static f_2 configuredGson = new g_2().d().b();

  /**
   * Callers must handle a null result, because any exception here is swallowed.
   */
  public static <T> Type listTypeOf(Class<T> clazz) {
    Type typeOfList = null;
    try {
      typeOfList = b_2.o(null, ArrayList.class, clazz);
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
      obj = gson.i(json, cls);
    } catch (t e) {
      if (DebugFlags.isDebugEnabled()) {
        Log.v("r2core", e.getMessage());
      }
    }
    return obj;
  }

  public static <T> T fromJsonType(String json, Type type) {
    T obj = null;
    try {
      obj = gson.j(json, type);
    } catch (t e) {
      if (DebugFlags.isDebugEnabled()) {
        Log.v("r2core", e.getMessage());
      }
    }
    return obj;
  }

  public static String toJson(Object object) {
    String json = null;
    try {
      json = gson.r(object);
    } catch (t e) {
      if (DebugFlags.isDebugEnabled()) {
        Log.v("r2core", e.getMessage());
      }
    }
    return json;
  }
}
