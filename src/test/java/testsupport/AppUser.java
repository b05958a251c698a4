package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

/**
 * A logged-in user for screens that need one: the user is made on the stand-in server through its
 * account path (account/crtSftId, as the app's registration starts), and its id and token are
 * stored as LoginByEmailActivity stores them.
 */
public final class AppUser {
    private AppUser() {
    }

    /** Makes the user and stores the session; returns the server's user id. */
    public static String logIn(Context context) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://app.example/api/sft/account/crtSftId/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write("apiKey=test&deviceId=robolectric".getBytes(StandardCharsets.UTF_8));
        JSONObject o = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        PreferenceHelper.putStringPreference(context, "SFT_USER_ID", o.getString("sftUserId"));
        PreferenceHelper.putStringPreference(context, "SFT_ACCESS_TOKEN",
                DialogHelper.encodeStoredValue(o.getString("sftAccessToken")));
        return o.getString("sftUserId");
    }

    /** Lets the app's background requests answer: runs the main looper until done holds or seconds pass. */
    public static boolean settleUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }
}
