package testsupport;

import android.content.Context;
import com.squareup.picasso.PicassoProvider;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * A user made through the stand-in's account paths, logged in on the device as LoginByEmailActivity
 * stores it (SFT_USER_ID, SFT_ACCESS_TOKEN), who asked to join a store (account/cooperate) and whom
 * the store took on (control path store/staff): staff of a linked store.
 */
public final class StoreStaff {
    public final String mail;
    public final String token;
    /** The user id in the form the app sends it (the server learns it from the app's first call). */
    private final String encodedId;
    public final String airStoreNo;
    /** The store's answer: userId, staffId, groupId, mainRoomId. */
    public final JSONObject staff;

    private StoreStaff(String mail, String token, String encodedId, String airStoreNo, JSONObject staff) {
        this.mail = mail;
        this.encodedId = encodedId;
        this.token = token;
        this.airStoreNo = airStoreNo;
        this.staff = staff;
    }

    public static StoreStaff join(Context app, StandInServerProcess server, String mail, String airStoreNo, String shopNm)
            throws Exception {
        // A device creates the manifest's providers when the app starts; Robolectric only on first use.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        JSONObject account = api(null, "account/crtSftId/", "deviceId", "device-" + mail);
        String token = account.getString("sftAccessToken");
        api(token, "account/mod/", "prcessKind", "1", "mailAddr", mail, "newPassword", "pass1234");
        server.control("store", "airStoreNo", airStoreNo, "shopNm", shopNm);
        api(token, "account/cooperate/", "airStoreNo", airStoreNo, "lastName", "山田", "firstName", "花子", "telNo", "");
        JSONObject staff = new JSONObject(server.control("store/staff", "airStoreNo", airStoreNo, "mailAddr", mail));
        PreferenceHelper.putStringPreference(app, "SFT_USER_ID", account.getString("sftUserId"));
        PreferenceHelper.putStringPreference(app, "SFT_ACCESS_TOKEN", DialogHelper.encodeStoredValue(token));
        return new StoreStaff(mail, token, AppUtils.getEncodedUserId(app), airStoreNo, staff);
    }

    /** Another staff member of the same store, seeded by the store: userId, staffId, ... */
    public JSONObject colleague(StandInServerProcess server, String lastNm, String firstNm) throws Exception {
        return new JSONObject(server.control("store/staff", "airStoreNo", airStoreNo, "lastNm", lastNm, "firstNm", firstNm));
    }

    /** A call of the app's API as this user from elsewhere, naming the user as the app does. */
    public JSONObject call(String path, String... keyValues) throws IOException {
        String[] kv = new String[keyValues.length + 2];
        kv[0] = "sftUserId";
        kv[1] = encodedId;
        System.arraycopy(keyValues, 0, kv, 2, keyValues.length);
        return api(token, path, kv);
    }

    private static JSONObject api(String token, String path, String... keyValues) throws IOException {
        StringBuilder form = new StringBuilder("apiKey=test");
        if (token != null) form.append("&sftAccessToken=").append(URLEncoder.encode(token, StandardCharsets.UTF_8));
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
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
