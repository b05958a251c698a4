/*
 * Tests asking to join a linked store: typing its 13-digit ID, or scanning a QR code with the
 * camera. Each test logs in a user and sets up stores on the server process. It reaches the ID
 * form through the store list's menu, waits for the typed ID to resolve to a shop name, then
 * submits. Join requests are read back from the server to prove what was or was not sent. The scan
 * path builds a camera preview frame containing a QR code, feeds it to the reader, and expects the
 * ID form to open with the code's store number. The other cases cover an unknown ID, a store the
 * user already belongs to, and an ID edited after a lookup.
 */
package jp.co.solnevan.shiftboard.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.find;
import static testsupport.Screens.idle;
import static testsupport.Screens.next;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.util.Arrays;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.grouplist.GroupListSettingActivity;
import jp.co.solnevan.shiftboard.activity.utils.qrcode.reader.JoinStoreByQRCodeReaderActivity;
import jp.co.solnevan.shiftboard.dialog.ProgressDialogFragment;
import jp.co.solnevan.shiftboard.manager.qrcode.reader.camera.CameraManager;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import testsupport.Screens;
import testsupport.ShiftUser;
import testsupport.StandInServerProcess;

/** Ask to join a linked store by typing its ID or by scanning its QR code; the rules around the ID. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP-w360dp-h640dp-xhdpi")
public class JoinStoreJobTest {

    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    /**
     * Creates or fetches a store on the server by number and name and returns its JSON; the tests
     * call it again later to read that store's join requests.
     */
    private static JSONObject store(String no, String name) throws Exception {
        return new JSONObject(SERVER.control("store", "airStoreNo", no, "shopNm", name));
    }

    /** The ID form as the store list's "join by store ID" choice opens it. */
    private static InputShopIdActivity idForm(Application app) throws Exception {
        // Opens the store list and waits for its footer button to be shown, since the menu can
        // only be opened once the list has loaded.
        GroupListSettingActivity list = Robolectric.buildActivity(GroupListSettingActivity.class,
                new Intent(app, GroupListSettingActivity.class)).setup().get();
        Screens.await(() -> list.findViewById(R.id.footer_setting_group_button).isShown());
        list.findViewById(R.id.footer_setting_group_button).performClick();
        idle();
        // The first item of the menu dialog is the join-by-ID choice, which must open the ID form.
        find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        return next(list, InputShopIdActivity.class);
    }

    /** Once the form has loaded the account (its progress dialog gone), a person types name and phone. */
    private static void names(InputShopIdActivity form) throws Exception {
        // Waits until the form's progress dialog is gone, which marks the end of account loading,
        // before anything is typed.
        Screens.await(() -> form.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG) == null);
        ((EditText) form.findViewById(R.id.input_last_name)).setText("山田");
        ((EditText) form.findViewById(R.id.input_first_name)).setText("花子");
        ((EditText) form.findViewById(R.id.input_tel_number)).setText("090-1234-5678");
    }

    /**
     * Submits, then waits for a showing dialog whose message is exactly the success string, so an
     * error dialog cannot pass for success. Accepting it must close the form.
     */
    private static void sendAndConfirm(InputShopIdActivity form) throws Exception {
        form.findViewById(R.id.input_shop_id_button).performClick();
        Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && form.getString(R.string.input_shop_id_request_success_message).equals(
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(form.isFinishing());
    }

    /** A camera preview frame (NV21, the camera's own size) with the QR code in its middle. */
    private static byte[] frameWith(String text, Camera.Size size) throws Exception {
        // Encodes the text as a 160×160 module matrix, which must fit inside the preview size or
        // the offsets below turn negative.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
        // NV21 holds a full-size luma plane followed by interleaved chroma at half that size; for
        // 640×480 that is 307,200 plus 153,600, or 460,800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // Sets the chroma bytes to 128, so the frame has no colour and only the luma carries the
        // code.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        int left = (size.width - qr.getWidth()) / 2;
        int top = (size.height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                // Each dark module sets its luma byte to 0 on the white background, offset so the
                // code sits in the centre of the frame.
                if (qr.get(x, y)) frame[(top + y) * size.width + left + x] = 0;
            }
        }
        return frame;
    }

    @Test
    public void joinsByStoreIdAndByQrCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser u = ShiftUser.login(SERVER, app, "join@example.com");
        store("2000000000017", "駅前店");
        // A second store exists only for the QR path, so its join request cannot be confused with
        // the first one.
        store("3000000000014", "駅南店");

        // By ID: the 13 digits look the store up; the request carries name and phone.
        InputShopIdActivity byId = idForm(app);
        names(byId);
        ((EditText) byId.findViewById(R.id.input_shop_id)).setText("2000000000017");
        // Typing all 13 digits starts the lookup; the shop name appearing shows the ID resolved
        // before submitting.
        Screens.await(() -> "駅前店".contentEquals(((TextView) byId.findViewById(R.id.input_shop_id_shop_name)).getText()));
        sendAndConfirm(byId);
        // The same store call returns the server's state, whose first join request must carry the
        // typed names and phone.
        JSONObject request = store("2000000000017", "駅前店").getJSONArray("joinRequests").getJSONObject(0);
        assertEquals("山田", request.getString("lastName"));
        assertEquals("090-1234-5678", request.getString("telNo"));

        // By QR code: the device's back camera hands the reader a preview frame holding the store's code.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Registers camera 0 as a back camera turned 90 degrees, so the reader finds a back camera
        // to open.
        ShadowCamera.addCameraInfo(0, back);
        JoinStoreByQRCodeReaderActivity reader = Robolectric.buildActivity(JoinStoreByQRCodeReaderActivity.class,
                new Intent(app, JoinStoreByQRCodeReaderActivity.class)).setup().get();
        SurfaceView preview = reader.findViewById(R.id.include_qrcode_capture_preview_surfaceview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Calls surfaceCreated on each registered callback by hand, as if the preview surface had
        // just come up.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
        View screen = reader.getWindow().getDecorView();
        // Runs one draw pass of the whole window into an offscreen bitmap, so the views are drawn
        // once before the frame arrives.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        java.lang.reflect.Field cameraField = CameraManager.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        // The camera is read from CameraManager's private field by reflection, which gives access
        // to its shadow for delivering a frame.
        Camera camera = (Camera) cameraField.get(reader.getCameraManager());
        idle();
        // The frame's size comes from the camera's own preview size, matching what the reader
        // expects; the code's storeNumber is what must reach the ID form.
        shadowOf(camera).invokePreviewCallback(frameWith("https://app.example/airshift/connect?storeNumber=3000000000014&inviteType=1",
                camera.getParameters().getPreviewSize()));
        Screens.await(reader::isFinishing);
        InputShopIdActivity byQr = next(reader, InputShopIdActivity.class);
        assertEquals("3000000000014", byQr.getIntent().getStringExtra("shiftboard.KEY_SHOP_NUMBER"));
        Screens.await(() -> "駅南店".contentEquals(((TextView) byQr.findViewById(R.id.input_shop_id_shop_name)).getText()));
        names(byQr);
        sendAndConfirm(byQr);
        // Exactly one request shows that the scanned store was joined once.
        assertEquals(1, store("3000000000014", "駅南店").getJSONArray("joinRequests").length());
    }

    @Test
    public void anUnknownIdIsRefusedAndAStoreOneBelongsToIsNotJoinedTwice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser u = ShiftUser.login(SERVER, app, "twice@example.com");
        store("4000000000011", "本店");

        InputShopIdActivity form = idForm(app);
        names(form);
        // Clearing the dialog record makes the wait below see only a dialog raised by this input.
        ShadowAlertDialog.reset();
        ((EditText) form.findViewById(R.id.input_shop_id)).setText("9999999999999");
        Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("この店舗IDのお店は見つかりません。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Adds the user as staff of the store on the server, so the next lookup meets a store the
        // user already belongs to.
        SERVER.control("store/staff", "airStoreNo", "4000000000011", "mailAddr", u.mail);
        ShadowAlertDialog.reset();
        ((EditText) form.findViewById(R.id.input_shop_id)).setText("4000000000011");
        Screens.await(() -> "本店".contentEquals(((TextView) form.findViewById(R.id.input_shop_id_shop_name)).getText()));
        form.findViewById(R.id.input_shop_id_button).performClick();
        Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog already = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("このお店とはすでに連携しています。", shadowOf(already).getMessage().toString());
        // The already-linked refusal must send no request, and the form must stay open.
        assertEquals(0, store("4000000000011", "本店").getJSONArray("joinRequests").length());
        assertTrue(!form.isFinishing());
    }

    /** Changing the ID after a store resolved makes submit check the ID now shown, not join the earlier store. */
    @Test
    public void anIdChangedAfterALookupIsNotJoinedAsTheEarlierStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser.login(SERVER, app, "changed@example.com");
        store("5000000000018", "西口店");

        InputShopIdActivity form = idForm(app);
        names(form);
        EditText id = form.findViewById(R.id.input_shop_id);
        id.setText("5000000000018");
        Screens.await(() -> "西口店".contentEquals(((TextView) form.findViewById(R.id.input_shop_id_shop_name)).getText()));
        ShadowAlertDialog.reset();
        // Twelve digits after a successful lookup: submit must check this shown value and refuse
        // it, not reuse the store found earlier.
        id.setText("500000000001");
        form.findViewById(R.id.input_shop_id_button).performClick();
        Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("店舗IDは13桁で入力してください。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No request may reach the store that was resolved before the edit.
        assertEquals(0, store("5000000000018", "西口店").getJSONArray("joinRequests").length());
    }
}
