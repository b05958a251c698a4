package testsupport;

import android.content.Context;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.stream.Stream;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A logged-in user for tests: made with mail and password as on another phone (the stand-in
 * server's control path, see Accounts.add) and its session stored in the app's preferences as
 * LoginByEmailActivity stores it. {@link #joinStore} makes the user staff of a linked store
 * (the store's control path, the user's own join request, the store accepting it).
 */
public final class ShiftUser {
    public final StandInServerProcess server;
    public final String userId;
    public final String token;
    public final String mail;
    /** Set by joinStore: the store's number, the app's groupId of it and the user's staffId there. */
    public String airStoreNo;
    public String groupId;
    public String staffId;

    private ShiftUser(StandInServerProcess server, String userId, String token, String mail) {
        this.server = server;
        this.userId = userId;
        this.token = token;
        this.mail = mail;
    }

    public static ShiftUser login(StandInServerProcess server, Context app) throws Exception {
        return login(server, app, "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com");
    }

    /** A user with this mail, password pass1234 and the other account fields given (e.g. "birthday", "19900401"). */
    public static ShiftUser login(StandInServerProcess server, Context app, String mail, String... more) throws Exception {
        // A device creates the manifest's providers when the app starts; Robolectric only on first use.
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class,
                app.getPackageName() + ".com.squareup.picasso");
        JSONObject o = Accounts.add(server, Stream.concat(Stream.of("mailAddr", mail, "password", "pass1234", "session", "1"),
                Stream.of(more)).toArray(String[]::new));
        ShiftUser u = new ShiftUser(server, o.getString("sftUserId"), o.getString("sftAccessToken"), mail);
        PreferenceHelper.putStringPreference(app, "SFT_USER_ID", u.userId);
        PreferenceHelper.putStringPreference(app, "SFT_ACCESS_TOKEN", DialogHelper.encodeStoredValue(u.token));
        return u;
    }

    /** Makes this user staff of a new linked store (hourly 1000 yen, the store's default terms). */
    public ShiftUser joinStore(String airStoreNo, String shopNm) throws Exception {
        server.control("store", "airStoreNo", airStoreNo, "shopNm", shopNm);
        api("account/cooperate/", "airStoreNo", airStoreNo, "lastName", "山田", "firstName", "花子");
        JSONObject staff = new JSONObject(server.control("store/staff", "airStoreNo", airStoreNo, "mailAddr", mail));
        this.airStoreNo = airStoreNo;
        this.groupId = staff.getString("groupId");
        this.staffId = staff.getString("staffId");
        return this;
    }

    /** Another staff member of the joined store, put in by the store; returns its staffId. */
    public String colleague(String lastNm, String firstNm) throws Exception {
        return new JSONObject(server.control("store/staff", "airStoreNo", airStoreNo, "lastNm", lastNm, "firstNm", firstNm)).getString("staffId");
    }

    /** The server's rows of this user (control path GET shifts). */
    public JSONArray serverShifts() throws Exception {
        return new JSONObject(server.control("shifts?staff=" + userId)).getJSONArray("shifts");
    }

    /** An API call in this user's session, naming the user as the app does (its own cipher). */
    public JSONObject api(String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder("apiKey=test&sftAccessToken=").append(URLEncoder.encode(token, StandardCharsets.UTF_8))
                .append("&sftUserId=").append(DialogHelper.toHexString(DialogHelper.encryptBlowfish(userId)));
        for (int i = 0; i + 1 < kv.length; i += 2) {
            form.append('&').append(URLEncoder.encode(kv[i], StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("https://app.example/api/sft/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            JSONObject o = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!"000".equals(o.optString("statusCd"))) throw new IllegalStateException(path + ": " + o);
            return o;
        }
    }
}
