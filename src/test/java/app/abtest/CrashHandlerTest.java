package app.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import java.io.File;
import java.lang.reflect.Field;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.StandInServerProcess;

/** A crash is written down by the app's handler and sent to the support server at the next start. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    @Test
    public void aCrashIsReportedAtTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        newProcess();
        app.onCreate(); // the start hooks the crash handler in
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("シフトの読み込みに失敗");
        });
        crashing.start();
        crashing.join();
        File report = app.getFileStreamPath("R2EXCEPTION.txt");
        assertTrue(report.exists());

        newProcess();
        app.onCreate(); // the next start sends what the last one left
        JSONArray reports = new JSONArray();
        for (int i = 0; i < 100 && reports.length() == 0; i++) {
            Thread.sleep(50);
            reports = new JSONArray(SERVER.control("reports"));
        }
        assertEquals(1, reports.length());
        JSONObject sent = reports.getJSONObject(0);
        assertEquals(app.getPackageName(), sent.getString("appIdText"));
        assertEquals("java.lang.IllegalStateException", sent.getString("errorName"));
        assertTrue(sent.getString("stackTrace").contains("シフトの読み込みに失敗"));
        for (int i = 0; i < 100 && report.exists(); i++) Thread.sleep(50);
        assertFalse("the report is sent once", report.exists());
    }

    /** A new process: no crash handler hooked in yet (the one an earlier start in this JVM hooked is gone). */
    private static void newProcess() throws Exception {
        Field instance = CrashHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
