package app.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import testsupport.StandInServerProcess;

/** J40: the version check asks the app-support server (through the app's OkHttp code) and reads its answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VersionCheckerTest {

    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    @Test
    public void anUpdateTheServerHoldsReachesTheListener() throws Exception {
        SERVER.control("sds/version", "app_version", "99.0.0", "versionup_cd", "1",
                "versionup_message", "新しいバージョンがあります");
        Context context = RuntimeEnvironment.getApplication();
        List<VersionChecker.VersionInfo> got = new ArrayList<>();
        List<Exception> errors = new ArrayList<>();
        VersionChecker.resetCheckTime();
        assertTrue(VersionChecker.checkVersionWithCallbacks(context, (versions, notices) -> got.addAll(versions),
                new VersionChecker.ErrorCallback() {
                    @Override public void onError(Exception e) { errors.add(e); }
                    @Override public void onFailure(Exception e) { errors.add(e); }
                }));
        for (int i = 0; i < 200 && got.isEmpty() && errors.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[]", errors.toString());
        assertEquals(1, got.size());
        assertEquals("99.0.0", got.get(0).version);
        assertEquals("1", got.get(0).versionUpCd);
        // a second check within the interval is refused without asking the server
        assertEquals(false, VersionChecker.checkVersionWithListener(context, (v, n) -> { }));
    }
}
