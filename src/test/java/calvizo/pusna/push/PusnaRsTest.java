/*
 * Checks the successful registration path. After the start's queued jobs run and a first FCM token
 * reaches SBGcmIntentService, SERVER's relay must hold a record for the install id. That record
 * carries the app id, "android" and the token PusnaPreferences saved, and the state reads
 * REGISTERED. relayRecord is also used by PushRegistrarTest to see whether a record exists.
 */
package calvizo.pusna.push;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import app.util.InstallId;
import jp.co.solnevan.shiftboard.service.SBGcmIntentService;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.DeviceJobScheduler;
import testsupport.DevicePlayServices;
import testsupport.StandInServerProcess;

/** The app's start (ShiftboardApplication.onCreate) registers the device with the push relay. */
@RunWith(RobolectricTestRunner.class)
public class PusnaRsTest {

    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    @Test
    public void theStartRegistersTheDeviceOnceFcmHandsOutItsToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DevicePlayServices.install(app);
        // the system runs the work the start queued; then FCM makes the first token and tells the app
        DeviceJobScheduler.runAll();
        // The service is built directly and onNewToken is called on it, as FCM does for a first
        // token. The work that call queues only runs in the following runAll.
        Robolectric.buildService(SBGcmIntentService.class).create().get().onNewToken("token");
        DeviceJobScheduler.runAll();

        JSONObject record = relayRecord(SERVER, InstallId.getInstallId(app));
        assertEquals("pusna-app-id", record.getString("appId"));
        assertEquals("android", record.getString("os"));
        // The comparison uses the token the app stored rather than the literal "token", so it
        // holds for whatever value the app keeps.
        assertEquals(PusnaPreferences.INSTANCE.getPushToken(app), record.getJSONObject("push").getString("token"));
        assertEquals(RegistrationState.REGISTERED, new PusnaStateManager(app).getState());
    }

    /** The relay's record of the device, or null. */
    static JSONObject relayRecord(StandInServerProcess server, String deviceId) throws Exception {
        // Fetches the relay's whole device list and scans it in order. The first entry whose
        // deviceId equals the given id is returned.
        JSONArray devices = new JSONArray(server.control("devices"));
        for (int i = 0; i < devices.length(); i++) {
            if (deviceId.equals(devices.getJSONObject(i).optString("deviceId"))) return devices.getJSONObject(i);
        }
        // null when no entry matches, which PushRegistrarTest expects during the outage.
        return null;
    }
}
