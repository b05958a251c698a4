/*
 * Holds the app, device, diagnostics and push-token data that Gson turns into JSON, which is kept
 * through PusnaPreferences. AppInfoFactory builds an instance either from stored preference values
 * alone or with Build and version data added. It can also rebuild one from stored JSON, then
 * brings its push token up to date from preferences. Device, Diagnostics and PushInfo are the
 * nested JSON sections. The constructors taking an int mask and a DefaultConstructorMarker fill
 * defaulted arguments, with each set bit picking the default for one argument.
 */
package calvizo.pusna.push;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;

import android.util.Log;

import calvizo.pusna.push.service.PusnaConfig;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AppInfo implements Serializable {
  /**
   * createWithDeviceInfo fills name, carrier and model from Build.DEVICE, Build.BRAND and
   * Build.MODEL, in that order.
   */
  public static final class Device implements Serializable {
    @Expose
    private String name;
    @Expose
    private String carrier;
    @Expose
    private String model;

    public Device(String name, String carrier, String model) {
      this.name = name;
      this.carrier = carrier;
      this.model = model;
    }

    /**
     * Mask bits 1, 2 and 4 replace name, carrier and model with null; the no-argument constructor
     * passes 7, so all three are null.
     */
    public Device(String name, String carrier, String model, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this((mask & 1) != 0 ? null : name, (mask & 2) != 0 ? null : carrier, (mask & 4) != 0 ? null : model);
    }

    public Device() {
      this(null, null, null, 7, null);
    }

    public static final DeviceCompanion Companion = new DeviceCompanion(null);

    public static final class DeviceCompanion {
      private DeviceCompanion() {
      }

      public DeviceCompanion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this();
      }
    }
  }

  /**
   * The factory fills only appVersion here; the launch counters and times stay null unless set
   * through the setters or read from stored JSON.
   */
  public static final class Diagnostics implements Serializable {
    @Expose
    private String appVersion;
    @Expose
    private Integer totalLaunchCount;
    @Expose
    private Integer currentLaunchCount;
    @Expose
    private Long lastLaunchAt;
    @Expose
    private Long lastPushLaunchAt;

    public Diagnostics(String appVersion, Integer totalLaunchCount, Integer currentLaunchCount, Long lastLaunchAt, Long lastPushLaunchAt) {
      this.appVersion = appVersion;
      this.totalLaunchCount = totalLaunchCount;
      this.currentLaunchCount = currentLaunchCount;
      this.lastLaunchAt = lastLaunchAt;
      this.lastPushLaunchAt = lastPushLaunchAt;
    }

    /**
     * Bits 1, 2, 4, 8 and 16 map to the five arguments in order. So 30 (2+4+8+16) keeps only
     * appVersion, and 31 nulls them all.
     */
    public Diagnostics(String appVersion, Integer totalLaunchCount, Integer currentLaunchCount, Long lastLaunchAt, Long lastPushLaunchAt, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this((mask & 1) != 0 ? null : appVersion, (mask & 2) != 0 ? null : totalLaunchCount, (mask & 4) != 0 ? null : currentLaunchCount, (mask & 8) != 0 ? null : lastLaunchAt, (mask & 16) != 0 ? null : lastPushLaunchAt);
    }

    public Diagnostics() {
      this(null, null, null, null, null, 31, null);
    }

    public final void setCurrentLaunchCount(Integer currentLaunchCount) {
      this.currentLaunchCount = currentLaunchCount;
    }

    public final void setLastLaunchAt(Long lastLaunchAt) {
      this.lastLaunchAt = lastLaunchAt;
    }

    public final void setTotalLaunchCount(Integer totalLaunchCount) {
      this.totalLaunchCount = totalLaunchCount;
    }

    public static final DiagnosticsCompanion Companion = new DiagnosticsCompanion(null);

    public static final class DiagnosticsCompanion {
      private DiagnosticsCompanion() {
      }

      public DiagnosticsCompanion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this();
      }
    }
  }

  public static final class PushInfo implements Serializable {
    @Expose
    private String token;

    public PushInfo(String token) {
      this.token = token;
    }

    /**
     * Mask bit 1 replaces token with null, as the no-argument constructor does.
     */
    public PushInfo(String token, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this((mask & 1) != 0 ? null : token);
    }

    public PushInfo() {
      this(null, 1, null);
    }

    public final String getToken() {
      return this.token;
    }

    public final void setToken(String token) {
      this.token = token;
    }

    public static final PushInfoCompanion Companion = new PushInfoCompanion(null);

    public static final class PushInfoCompanion {
      private PushInfoCompanion() {
      }

      public PushInfoCompanion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this();
      }
    }
  }

  public static final class AppInfoFactory {
    public static final AppInfoFactory INSTANCE = new AppInfoFactory();

    private AppInfoFactory() {
    }

    /**
     * Mask 252 = 4+8+16+32+64+128, so os becomes "android" and osVersion, device, diagnostics,
     * push and app become null. Only the two ids and os are filled, and neither Build nor the push
     * token is read.
     */
    public static final AppInfo create(Context context) {
      PusnaPreferences pusnaPreferences = PusnaPreferences.INSTANCE;
      return new AppInfo(pusnaPreferences.getAppId(context), pusnaPreferences.getDeviceId(context), null, null, null, null, null, null, 252, null);
    }

    private final AppInfo createWithDeviceInfo(Context context) {
      PusnaPreferences pusnaPreferences = PusnaPreferences.INSTANCE;
      // Mask 132 = 4+128 defaults only os to "android" and app to null. SDK_INT is stored as a
      // decimal string, and the token is read from preferences at creation time.
      return new AppInfo(pusnaPreferences.getAppId(context), pusnaPreferences.getDeviceId(context), null, Integer.toString(Build.VERSION.SDK_INT), new Device(Build.DEVICE, Build.BRAND, Build.MODEL), new Diagnostics(String.valueOf(PusnaConfig.RuntimeState.INSTANCE.getVersionCode()), null, null, null, null, 30, null), new PushInfo(pusnaPreferences.getPushToken(context)), null, 132, null);
    }

    /**
     * Any failure while parsing gives null instead of an exception, so restoreOrCreate can fall
     * back to a fresh object.
     */
    private final AppInfo parseJson(String json) {
      try {
        // A new Gson with NumericMapDeserializer registered for the raw Map type is built on each
        // call.
        return new GsonBuilder().registerTypeAdapter(Map.class, new NumericMapDeserializer()).create().fromJson(json, AppInfo.class);
      } catch (Exception e) {
        return null;
      }
    }

    /**
     * Null or empty stored JSON and JSON that fails to parse both produce a fresh object with
     * device info. A restored object only gets its push token refreshed, so its device, OS version
     * and diagnostics stay as stored.
     */
    public static final AppInfo restoreOrCreate(Context context) {
      AppInfo appInfo;
      String appInfoJson = PusnaPreferences.INSTANCE.getAppInfoJson(context);
      if (appInfoJson == null || appInfoJson.length() == 0) {
        Log.d("R2PusnaRs", "[app info] created.");
        return INSTANCE.createWithDeviceInfo(context);
      }
      Log.d("R2PusnaRs", "[app info] restored from json: " + appInfoJson);
      AppInfoFactory appInfoFactory = INSTANCE;
      AppInfo restored = appInfoFactory.parseJson(appInfoJson);
      if (restored != null) {
        restored.updatePushToken(context);
        appInfo = restored;
      } else {
        appInfo = appInfoFactory.createWithDeviceInfo(context);
      }
      return appInfo;
    }

    /**
     * Calls updatePushToken once more after restoreOrCreate; if the stored token is unchanged by
     * then, that call returns early and nothing changes.
     */
    public static final AppInfo restoreAndRefreshToken(Context context) {
      AppInfo restoreOrCreate = restoreOrCreate(context);
      Log.d("R2PusnaRs", "[app info] restoreOrCreateForRefreshToken");
      restoreOrCreate.updatePushToken(context);
      return restoreOrCreate;
    }
  }

  /**
   * Reads a JSON object into a map, turning values made only of digits into {@link Long}s.
   */
  public static final class NumericMapDeserializer implements JsonDeserializer<Map<String, ? extends Object>> {
    /**
     * Keys keep the JSON object's order through LinkedHashMap. Every value is read with
     * getAsString, so the string "42" and the number 42 both become 42L, while "4.5", "-3" or "x1"
     * stay strings.
     */
    @Override
    public Map<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
      LinkedHashMap linkedHashMap = new LinkedHashMap();
      Iterator it = json.getAsJsonObject().entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry entry = (Map.Entry) it.next();
        if (((JsonElement) entry.getValue()).getAsString().matches("^[0-9]*$")) {
          linkedHashMap.put(entry.getKey(), Long.valueOf(Long.parseLong(((JsonElement) entry.getValue()).getAsString())));
        } else {
          linkedHashMap.put(entry.getKey(), ((JsonElement) entry.getValue()).getAsString());
        }
      }
      return linkedHashMap;
    }
  }

  public static final AppInfoCompanion Companion = new AppInfoCompanion(null);
  @Expose
  private String appId;
  @Expose
  private String deviceId;
  /**
   * Final and set only through the constructors; the mask constructor defaults it to "android".
   */
  @Expose
  private final String os;
  @Expose
  private String osVersion;
  @Expose
  private Device device;
  @Expose
  private Diagnostics diagnostics;
  @Expose
  private PushInfo push;
  /**
   * No factory method here fills it, since mask bit 128 nulls it and there is no setter, so it is
   * non-null only when read from JSON.
   */
  @Expose
  private Map<String, Object> app;

  private AppInfo(String appId, String deviceId, String os, String osVersion, Device device, Diagnostics diagnostics, PushInfo pushInfo, Map<String, Object> app) {
    this.appId = appId;
    this.deviceId = deviceId;
    this.os = os;
    this.osVersion = osVersion;
    this.device = device;
    this.diagnostics = diagnostics;
    this.push = pushInfo;
    this.app = app;
  }

  // each set bit of mask selects the default value of the matching argument
  AppInfo(String appId, String deviceId, String os, String osVersion, Device device, Diagnostics diagnostics, PushInfo pushInfo, Map app, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
    // Every default is null except os, whose default is "android". Bit 128 is tested with == 0 in
    // the other order, yet a set bit still gives null.
    this((mask & 1) != 0 ? null : appId, (mask & 2) != 0 ? null : deviceId, (mask & 4) != 0 ? "android" : os, (mask & 8) != 0 ? null : osVersion, (mask & 16) != 0 ? null : device, (mask & 32) != 0 ? null : diagnostics, (mask & 64) != 0 ? null : pushInfo, (mask & 128) == 0 ? app : null);
  }

  /**
   * Takes the token from preferences. A null or empty token leaves push as it is, and an equal
   * token returns without logging. Otherwise the existing PushInfo is updated in place, or a new
   * one is created when push is null.
   */
  public final void updatePushToken(Context context) {
    String pushToken = PusnaPreferences.INSTANCE.getPushToken(context);
    if (pushToken != null) {
      if (pushToken.length() != 0) {
        PushInfo pushInfo = this.push;
        String currentToken = pushInfo != null ? pushInfo.getToken() : null;
        if (pushToken.equals(currentToken)) {
          return;
        }
        Log.d("R2PusnaRs", "[app info] set to updated token: " + pushToken);
        if (this.push == null) {
          this.push = new PushInfo(pushToken);
        } else {
          // pushInfo is the same object as this.push, read before the null check.
          pushInfo.setToken(pushToken);
        }
      }
    }
  }

  public final Diagnostics getDiagnostics() {
    return this.diagnostics;
  }

  public final PushInfo getPush() {
    return this.push;
  }

  /**
   * Writes an empty string as the stored app info JSON and returns whatever saveAppInfoJson
   * reports.
   */
  public final boolean isStoredEmpty(Context context) {
    return PusnaPreferences.INSTANCE.saveAppInfoJson(context, "");
  }

  /**
   * Serializes this object with toJson2, stores it through saveAppInfoJson and returns that call's
   * result; if serialization failed, the empty string is stored.
   */
  public final boolean isDifferentFromStored(Context context) {
    return PusnaPreferences.INSTANCE.saveAppInfoJson(context, toJson2());
  }

  public final void setAppId(String appId) {
    this.appId = appId;
  }

  public final void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public final String toJson2() {
    try {
      // Plain Gson without excludeFieldsWithoutExposeAnnotation, so @Expose does not limit the
      // output. By Gson's defaults, null fields are left out and static fields such as Companion
      // are skipped.
      return new Gson().toJson(this);
    } catch (Exception e) {
      return "";
    }
  }

  public static final class AppInfoCompanion {
    private AppInfoCompanion() {
    }

    public AppInfoCompanion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
    }
  }
}
