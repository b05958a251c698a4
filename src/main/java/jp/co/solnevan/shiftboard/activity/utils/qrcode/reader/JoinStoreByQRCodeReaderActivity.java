/*
 * Scan screen for joining a store: it registers itself as the scan listener, checks each scanned
 * text and either opens InputShopIdActivity or shows a dialog. Text counts as an invite only if it
 * begins with one of the configured base URLs followed by the connect path, and carries non-empty
 * store-number and invite-type query parameters. Non-invite text gets a dialog that offers to open
 * it when its scheme is http or https, or reports unknown content otherwise. All dialog buttons
 * route to onButtonClick by id, with a ScanTarget carrying the scanned text as payload.
 */
package jp.co.solnevan.shiftboard.activity.utils.qrcode.reader;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shop.InputShopIdActivity;
import jp.co.solnevan.shiftboard.dto.ws.account.AccountDto;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.manager.qrcode.reader.camera.CameraManager;

/**
 * QRコード読み込み画面
 */
public class JoinStoreByQRCodeReaderActivity extends BaseQRCodeReaderActivity implements BaseQRCodeReaderActivity.ScanResultListener, DialogHelper2.DialogButtonListener {
    /**
     * Read from the launching intent and forwarded unchanged to InputShopIdActivity. It stays null
     * if the extra is absent.
     */
    private AccountDto accountDto;
    /**
     * Forwarded to InputShopIdActivity under the same key it was read with.
     */
    private boolean createLinkedShop = false;

    /**
     * {@link DialogHelper2.DialogButtonListener#onButtonClick(DialogInterface, int, Object)}
     */
    @Override
    public void onButtonClick(final DialogInterface dialog, final int id, final Object value) {
        // Cancel closes the scanner. OK reopens the decoding gate that handleDecode closed;
        // without this, every further scan would be ignored.
        if (id == R.id.ids_button_cancel) {
            finish();
        } else if (id == R.id.ids_button_ok) {
            resumeDecoding();
        } else if (id == R.string.dialog_qrcodereader_not_target_msg_url) {
            final ScanTarget target = (ScanTarget) value;
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target.url));
            ActivityUtil.startActivityClearTop(JoinStoreByQRCodeReaderActivity.this, intent);
            // The scanner closes once the link has been handed to a viewing activity.
            finish();
        }
    }

    /**
     * {@link ScanResultListener#onScanFailure(CameraManager, int)}
     */
    @Override
    public void onScanFailure(final CameraManager cameraManager, final int errorType) {
        // Shows the same dialog whatever the errorType. Its only callback id is cancel, so
        // answering it closes the scanner.
        DialogHelper2.showDialogWithMessageIdAndCallback(this,
                R.string.dialog_qrcodereader_error_title,
                R.string.dialog_qrcodereader_error_msg,
                this,
                R.id.ids_button_cancel,
                new ScanTarget(cameraManager, null));
    }

    /**
     * {@link ScanResultListener#onScanResult(CameraManager, String)}
     */
    @Override
    public void onScanResult(CameraManager cameraManager, String result) {
        // storeNumberStr and invitetypeStr are initialized as null because, if getQueryParameter causes an exception, they should not have garbage value
        String storeNumberStr = null;
        // isTarget becomes true only when the text begins with one configured base URL followed by
        // the connect path.
        String invitetypeStr = null;
        boolean isTarget = false;

        final String connectPath = getString(R.string.group_invite_air_shift_connect);

        final Uri scanUri = Uri.parse(result);
        // Check whether the result starts with one of the known URLs followed by the connect path
        final String[] array = getResources().getStringArray(R.array.URL_STRING_ARRAY);
        for (String urlStr : array) {
            String urlWithAirShiftConnect = urlStr + connectPath;
            // Example: with base B and connect path P, text starting with "BP" matches, while text
            // starting with B alone or with "PB" does not.
            if (result.startsWith(urlWithAirShiftConnect)) {
                isTarget = true;
                break;
            }
        }
        try {
            // For an opaque URI such as "scheme:data", Android's getQueryParameter throws
            // UnsupportedOperationException, which leads to the catch below.
            storeNumberStr = scanUri.getQueryParameter(getString(R.string.group_invite_store_number));
            invitetypeStr = scanUri.getQueryParameter(getString(R.string.group_invite_invite_type));
            // For a non-target or a missing store number or invite type, http and https links get a dialog
            // offering to open them. Any other scheme gets the unknown-content dialog.
            if (!isTarget || TextUtils.isEmpty(storeNumberStr) || TextUtils.isEmpty(invitetypeStr)) {
                // Text without a scheme gives null here and falls through to the unknown-content
                // dialog.
                final String schemeStr = scanUri.getScheme();
                if ("http".equals(schemeStr) || "https".equals(schemeStr)) {
                    // This dialog has two callbacks: the URL id opens the scanned link, and OK
                    // resumes scanning.
                    DialogHelper2.showDialogWithTwoCallbacks(this,
                            R.string.dialog_qrcodereader_not_target_title,
                            getString(R.string.dialog_qrcodereader_not_target_msg_url, result),
                            this,
                            this,
                            R.string.dialog_qrcodereader_not_target_msg_url,
                            R.id.ids_button_ok,
                            new ScanTarget(cameraManager, result));
                } else {
                    DialogHelper2.showTitleIdMessageCallbackDialog(this,
                            R.string.dialog_qrcodereader_not_target_title,
                            getString(R.string.dialog_qrcodereader_not_target_msg_unknown, result),
                            this,
                            R.id.ids_button_ok,
                            new ScanTarget(cameraManager, result));
                }
                // Stops here so non-invite text never reaches the launch below.
                return;
            }
        } catch (Exception e) {
            // If the first query lookup threw, both strings are still null, so the launch block
            // below is skipped after this dialog.
            DialogHelper2.showTitleIdMessageCallbackDialog(this,
                    R.string.dialog_qrcodereader_not_target_title,
                    getString(R.string.dialog_qrcodereader_not_target_msg_unknown, result),
                    this,
                    R.id.ids_button_ok,
                    new ScanTarget(cameraManager, result));
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Reached with both values set only when the text was a matching invite URL; the checks
        // above return in every other case.
        if (!TextUtils.isEmpty(storeNumberStr) && !TextUtils.isEmpty(invitetypeStr)) {
            final Intent intent = new Intent(this, InputShopIdActivity.class);
            intent.putExtra("shiftboard.KEY_SHOP_NUMBER", storeNumberStr);
            intent.putExtra("shiftboard.KEY_INVITE_TYPE", invitetypeStr);
            intent.putExtra(AccountDto.class.getCanonicalName(), accountDto);
            intent.putExtra("shiftboard.KEY_TRANSITION_QRCODE", true);
            intent.putExtra("shiftboard.KEY_CREATE_LINKED_SHOP", createLinkedShop);
            startActivityForResult(intent, 23);
            // The analytics event records the scanned store number.
            AnalyticsTracker.trackActivityEventFormat(this, AnalyticsTracker.TrackingEvents.qrCodeScanSuccessCamera, storeNumberStr);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent callbackIntent) {
        super.onActivityResult(requestCode, resultCode, callbackIntent);
        // Only an OK result for request 23 closes the screen; any other result leaves the scanner
        // open.
        if (23 == requestCode && Activity.RESULT_OK == resultCode) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout supplies the preview and viewfinder ids that the base class looks up in
        // onResume. The listener is registered below; without it, handleDecode drops every result.
        setContentView(R.layout.activity_linked_shop_by_qrcode_reader);
        Intent intent = getIntent();
        accountDto = intent.getParcelableExtra(AccountDto.class.getCanonicalName());
        createLinkedShop = intent.getBooleanExtra("shiftboard.KEY_CREATE_LINKED_SHOP", false);
        // Custom Callback
        setResultListener(this);
    }

    /**
     * Dialog payload: url holds the scanned text, or null in the failure dialog.
     */
    private static final class ScanTarget {
        private final CameraManager cameraManager;
        private final String url;

        ScanTarget(final CameraManager cameraManager, final String message) {
            this.cameraManager = cameraManager;
            this.url = message;
        }
    }
}
