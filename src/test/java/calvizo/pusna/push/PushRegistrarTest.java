/*
 * Sets the relay to answer 503 and delivers a token to SBGcmIntentService. It then checks that
 * PusnaStateManager reports ERROR_REGISTER and that the relay has no record for the install id.
 * After the outage is cleared, PushNotifier.registerPushService and the queued jobs must reach
 * REGISTERED and create the record.
 */
package calvizo.pusna.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import app.util.InstallId;
import jp.co.solnevan.shiftboard.service.SBGcmIntentService;
import jp.co.solnevan.shiftboard.util.PushNotifier;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.DeviceJobScheduler;
import testsupport.DevicePlayServices;
import testsupport.StandInServerProcess;

/** The push registration's error path: a relay that refuses the registration, and the retry at the app's next start. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrarTest {

    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    @Test
    public void aRefusedRegistrationIsAnErrorStateAndTheNextStartRegistersAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The install id is the deviceId that relayRecord matches, read once for both checks.
        String deviceId = InstallId.getInstallId(app);
        DevicePlayServices.install(app);
        // The outage is set before any queued work runs, so every attempt in the first half meets
        // the 503.
        SERVER.control("relay/outage", "status", "503");
        // This first run handles what the start queued before a token exists. The run after
        // onNewToken carries out the registration the token leads to.
        DeviceJobScheduler.runAll();
        Robolectric.buildService(SBGcmIntentService.class).create().get().onNewToken("token");
        DeviceJobScheduler.runAll();
        assertEquals(RegistrationState.ERROR_REGISTER, new PusnaStateManager(app).getState());
        assertNull(PusnaRsTest.relayRecord(SERVER, deviceId));

        // With status 0 the relay answers normally again, which the REGISTERED assertion below
        // depends on.
        SERVER.control("relay/outage", "status", "0");
        PushNotifier.registerPushService(app); // what the next ShiftboardApplication.onCreate calls
        DeviceJobScheduler.runAll();
        assertEquals(RegistrationState.REGISTERED, new PusnaStateManager(app).getState());
        assertNotNull(PusnaRsTest.relayRecord(SERVER, deviceId));
    }
}
