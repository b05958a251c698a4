package testsupport;

import android.content.Context;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import org.json.JSONArray;
import org.json.JSONObject;

/** The users the stand-in server keeps (its control path GET accounts), as JSON. */
public final class Accounts {
    private Accounts() {
    }

    /** The user whose field has the value, or null. */
    public static JSONObject find(StandInServerProcess server, String field, String value) throws Exception {
        JSONArray all = new JSONObject(server.control("accounts")).getJSONArray("accounts");
        for (int i = 0; i < all.length(); i++) {
            if (value.equals(all.getJSONObject(i).optString(field, null))) return all.getJSONObject(i);
        }
        return null;
    }

    /** A user put in through the control path; returns what the server answered. */
    public static JSONObject add(StandInServerProcess server, String... keyValues) throws Exception {
        return new JSONObject(server.control("account", keyValues));
    }

    /** A user with mail and password (and more fields), logged in on this device as the login screen stores it; returns its id. */
    public static String logIn(StandInServerProcess server, Context app, String mail, String password, String... more) throws Exception {
        String[] kv = new String[6 + more.length];
        System.arraycopy(new String[] {"mailAddr", mail, "password", password, "session", "1"}, 0, kv, 0, 6);
        System.arraycopy(more, 0, kv, 6, more.length);
        JSONObject u = add(server, kv);
        PreferenceHelper.putStringPreference(app, "SFT_USER_ID", u.getString("sftUserId"));
        PreferenceHelper.putStringPreference(app, "SFT_ACCESS_TOKEN", DialogHelper.encodeStoredValue(u.getString("sftAccessToken")));
        return u.getString("sftUserId");
    }
}
