package testsupport;

import android.content.Context;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import org.json.JSONObject;

/**
 * A user with mail and password made through the stand-in's account paths (crtSftId, account/mod,
 * login/do) and logged in on the device the way LoginByEmailActivity stores it (SFT_USER_ID,
 * SFT_ACCESS_TOKEN). call() puts a test's data in through the app's API as this user.
 */
public final class StoreJobUser {
    public final String id;
    public final String token;
    public final String mail;

    private StoreJobUser(String id, String token, String mail) {
        this.id = id;
        this.token = token;
        this.mail = mail;
    }

    public static StoreJobUser logIn(Context app, String mail) throws Exception {
        String device = PreferenceHelper.getInstallId(app);
        JSONObject anon = api("account/crtSftId/", "deviceId", device);
        String token = anon.getString("sftAccessToken");
        api("account/mod/", "sftAccessToken", token, "prcessKind", "1", "mailAddr", mail, "newPassword", "pass1234");
        JSONObject login = api("login/do/", "sftAccessToken", token, "loginKind", "4", "loginId", mail,
                "password", "pass1234", "deviceId", device, "osKind", "2", "cipherF", "0");
        StoreJobUser u = new StoreJobUser(login.getString("sftUserId"), login.getString("sftAccessToken"), mail);
        PreferenceHelper.putStringPreference(app, "SFT_USER_ID", u.id);
        PreferenceHelper.putStringPreference(app, "SFT_ACCESS_TOKEN", DialogHelper.encodeStoredValue(u.token));
        return u;
    }

    public JSONObject call(String path, String... keyValues) throws IOException {
        String[] kv = new String[keyValues.length + 2];
        kv[0] = "sftAccessToken";
        kv[1] = token;
        System.arraycopy(keyValues, 0, kv, 2, keyValues.length);
        return api(path, kv);
    }

    private static JSONObject api(String path, String... keyValues) throws IOException {
        StringBuilder form = new StringBuilder("apiKey=test");
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            form.append('&').append(URLEncoder.encode(keyValues[i], StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("https://app.example/api/sft/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            JSONObject o = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!"000".equals(o.optString("statusCd"))) throw new IOException(path + ": " + o);
            return o;
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }
}
