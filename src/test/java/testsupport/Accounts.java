package testsupport;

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
}
