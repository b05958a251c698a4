/*
 * Routes incoming deep-link URIs for its subclasses. A link with the app's custom scheme is passed
 * on to the splash screen. A QR-code or store-number link is handled in one of two ways: it is
 * stored for the startup flow, or, for a registered user who is past first launch, the server is
 * asked for the store's link state and the result is saved in preferences before opening the shift
 * top screen. The two listener fields close the activity when an error dialog is acknowledged or
 * cancelled. storeRegisterPending is set before the server call so subclasses know to stay open
 * while it runs.
 */
package jp.co.solnevan.shiftboard.activity.deeplink;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.Pairs;

import java.util.List;

import jp.co.solnevan.shiftboard.activity.NoSdsNotificationBaseFragmentActivity;
import jp.co.solnevan.shiftboard.activity.SplashActivity;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupLinkDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;

/**
 * 各種ディープリンクリクエストActivityの基底クラス
 */
 abstract class BaseDeepLinkActivity extends NoSdsNotificationBaseFragmentActivity {


    /**
     * Shared by both error dialogs in showGroupLinkResult, so that acknowledging either one ends
     * this pass-through activity.
     */
    private final DialogInterface.OnClickListener finishOnOkListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            finish();
        }
    };

    /**
     * Used only by the maintenance dialog, so that cancelling it also closes the activity instead
     * of leaving an empty screen.
     */
    private final DialogInterface.OnCancelListener finishOnCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            finish();
        }
    };

    /*
     * 属性
     */
    protected boolean storeRegisterPending;

    /**
     * SCHEMEリクエストに対する処理
     *
     * @param deeplinkUri ディープリンクURIを格納したUriクラスインスタンス
     * @return 成功した場合はtrue、それ以外はfalse
     */
    protected boolean handleSchemeLink(final Uri deeplinkUri) {
        // 未設定の場合には、何もせずにfalseを返す
        if (deeplinkUri == null) {
            return false;
        }

        // スキーマがアプリ用のものの場合のみ処理する
        if (!"recruitshiftboard".equals(deeplinkUri.getScheme())) {
            return false;
        }

        // スキーマ処理中フラグに応じた処理を行う
        final boolean processing = PreferenceHelper.isPreferenceEqual(this,
                "KEY_SCHEME_PROCESSING",
                "1"
        );
        final Intent intent = new Intent(this, SplashActivity.class);


        // isFirstLaunch is checked first, so on a first launch the processing flag is ignored and
        // the URI is always forwarded.
        if (!AppUtils.isFirstLaunch(this) && processing) {
            // SCHEMEリクエストの処理中の場合は、一旦スプラッシュ画面に戻す
            ActivityUtil.startSplashClearTop(this, intent);
            // The URI is not attached on this path, so the new link is not passed on; splash is
            // simply restarted with a clear-top start while the earlier request is still
            // processed.
            return true;
        }

        // SCHEMEリクエストを処理する
        intent.setData(deeplinkUri);
        // Splash receives the URI as intent data and does the scheme handling itself.
        ActivityUtil.startSplash(this, intent);

        return true;
    }

    /**
     * 店舗情報をサーバーから取得する。
     * 取得結果に応じて登録処理またはエラー表示を行う。
     *
     * @param storeNumber 店舗番号
     */
    protected void fetchGroupLinkByStoreNo(String storeNumber) {

        // The request body holds the single pair airStoreNo=storeNumber.
        final List obj = Pairs.newBuilder()
                .put("airStoreNo", storeNumber)
                .build();

        // The response arrives asynchronously. On error a dialog is shown that closes the activity
        // when dismissed, on success the link is saved and the shift top screen opens, and on
        // cancel the activity closes directly.
        ApiRequests.requestLinkedGroupCheck(this, new FragmentApiTask.ResultListener<GroupLinkDto>() {
            @Override
            public void onError(final int httpStatusCode, final GroupLinkDto errorResult) {
                showGroupLinkResult(httpStatusCode, errorResult);
            }

            @Override
            public void onSuccess(final GroupLinkDto result) {
                saveQrGroupLink(result, storeNumber);
            }

            @Override
            public void onCancelled() {
                finish();
            }
        }, obj);

    }

    /**
     * 店舗番号リクエストに対する処理
     *
     * @param deeplinkUri ディープリンクURIを格納したUriクラスインスタンス
     * @return 成功した場合はtrue、それ以外はfalse
     */
    protected boolean handleStoreNumberLink(final Uri deeplinkUri) {
        // Callers must pass a non-null URI, because this method does not check for null.
        final String storeNumber = deeplinkUri.getQueryParameter("storenumber");
        // A missing or empty storenumber returns false, which stops the && chain in
        // handleQrCodeLink.
        if (TextUtils.isEmpty(storeNumber)) {
            return false;
        }

        // First-launch or unregistered users go through the startup flow. Only registered users
        // past first launch trigger the server lookup.
        if (AppUtils.isFirstLaunch(this) || !AppUtils.isRegistered(this)) {
            // 起動時QRコードとして店舗番号を保存し、起動処理を行う
            startWithQrStoreNumber(storeNumber);
        } else {
            // サーバーから店舗情報を取得して登録処理を行う
            this.storeRegisterPending = true;
            // The method returns true before the server answers, and storeRegisterPending tells
            // callers to keep the activity open.
            fetchGroupLinkByStoreNo(storeNumber);
        }

        return true;
    }

    /**
     * 流入QRコードリクエストに対する処理
     *
     * @param deeplinkUri ディープリンクURIを格納したUriクラスインスタンス
     * @return 成功した場合はtrue、それ以外はfalse
     */
    protected boolean handleQrCodeLink(final Uri deeplinkUri) {
        // 未設定の場合には、何もせずにfalseを返す
        if (deeplinkUri == null) {
            return false;
        }
        final String scheme = deeplinkUri.getScheme();
        final String host = deeplinkUri.getHost();
        final String path = deeplinkUri.getPath();


        // スキーマがアプリ用のものの場合のみ処理する
        if (!"sspshiftboard".equals(scheme)) {
            return false;
        }

        // 流入QRコードからの起動の場合は、URL、パスが一致しているかチェックし、店舗登録処理を行う
        return TextUtils.equals(host, "shiftboard.jp") && TextUtils.equals(path, "/store/register/qrcode") && handleStoreNumberLink(deeplinkUri);
    }


    /**
     * 店舗登録APIのエラーを表示する
     *
     * @param errorCode    ステータスコード
     * @param groupLinkDto グループのデータ
     */
    protected void showGroupLinkResult(final int errorCode, final GroupLinkDto groupLinkDto) {
        // A non-null DTO means the server sent an error body, which DialogHelper displays. Null
        // means there was no body, so a maintenance dialog keyed on the status code is shown
        // instead.
        if (groupLinkDto != null) {
            DialogHelper.showErrorDialogWithListener(this, groupLinkDto, this.finishOnOkListener);
        } else {
            DialogHelper.showSystemMaintenanceDialog(this, errorCode, this.finishOnOkListener, null, this.finishOnCancelListener);
        }
    }

    /**
     * 店舗登録処理の完了後の画面遷移を行う
     */
    protected void finishQrRegistration() {
        ActivityUtil.startShiftTopFinishAll(this);
    }

    /**
     * 開始時QRコードからの起動時処理開始
     *
     * @param storeNumber 店舗番号
     */
    protected void startWithQrStoreNumber(final String storeNumber) {

        // The activity finishes before splash is started, so it does not stay in the back stack.
        // The bare intent gets its target from ActivityUtil.startSplash.
        this.finish();

        Intent intent = new Intent();
        intent.putExtra("shiftboard.KEY_SHOP_NUMBER", storeNumber);
        // The flag and store number are persisted so the startup flow can still read them after
        // splash; the extra carries the same number.
        PreferenceHelper.putBooleanPreference(this, "KEY_STARTUP_QRCODE_FLG", true);
        PreferenceHelper.putStringPreference(this, "KEY_STARTUP_QRCODE_STORE_NO", storeNumber);

        ActivityUtil.startSplash(this, intent);
    }

    /**
     * サーバーへの店舗登録が完了した場合の処理を行う
     *
     * @param groupLinkDto グループリンク登録のデータ
     * @param storeNumber  店舗番号
     */
    protected void saveQrGroupLink(final GroupLinkDto groupLinkDto, final String storeNumber) {
        // Only statusCd "000" saves the QR startup data. Any other code skips saving but still
        // goes to the shift top screen.
        if ("000".equals(groupLinkDto.statusCd)) {
            PreferenceHelper.putBooleanPreference(this, "KEY_STARTUP_QRCODE_FLG", true);
            PreferenceHelper.putStringPreference(this, "KEY_STARTUP_QRCODE_STORE_NO", storeNumber);

            // A linkFg of "1" stores SHOP_LIST. Any other value, null included, stores SHOP_ID.
            PreferenceHelper.putStringPreference(
                    this,
                    "KEY_STARTUP_QRCODE_SCREEN_TYPE",
                    "1".equals(groupLinkDto.linkFg)
                            ? "SHOP_LIST"
                            : "SHOP_ID"
            );
        }

        finishQrRegistration();
    }

    /*
     * Activityライフサイクルコールバック
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The portrait lock is applied only below API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            // Android 8.0 未満の場合のみ縦画面に固定する
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
