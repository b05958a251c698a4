/*
 * Resolves the Firebase Dynamic Link carried by the launching intent and routes it to a
 * destination. A link with both storenumber and the FROM parameter goes through the base
 * store-number handling and logs an inflow analytics event. A link with the TO parameter opens
 * mail login or the settings tab through splash. Anything else simply restarts splash. onCreate
 * registers this activity as the completion listener, so onComplete is where routing begins, and
 * onStop closes the activity whenever it leaves the screen.
 */
package jp.co.solnevan.shiftboard.activity.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.Collections;

import jp.co.solnevan.shiftboard.RangeBound;
import jp.co.solnevan.shiftboard.TabKey;
import jp.co.solnevan.shiftboard.activity.SplashActivity;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.DialogHelper;

/**
 * ShiftBoard DynamicLinks（ユニバーサル・リンク）リクエストActivityクラス
 */
public class DynamicLinksActivity extends BaseDeepLinkActivity implements OnCompleteListener<PendingDynamicLinkData> {

    /**
     * スプラッシュActivityのインテントを作成する関数
     *
     * @return スプラッシュActivityのインテント
     */
    private Intent createSplashIntent() {
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK makes splash the root of a fresh task, clearing the
        // existing activities.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return intent;
    }

    /**
     * パラメータチェック
     *
     * @param uri ディープリンクURIを格納したUriクラスインスタンス
     * @return リンク遷移パラメータを有している場合はtrue、それ以外はfalse
     */
    private boolean hasTargetParam(Uri uri) {
        // Only checks that the TO value is present; handleMailOrTabLink decides what that value
        // means.
        return !TextUtils.isEmpty(uri.getQueryParameter(RangeBound.TO.getKey()));
    }

    private boolean hasStoreAndFromParams(Uri deeplinkUri) {
        return !TextUtils.isEmpty(deeplinkUri.getQueryParameter("storenumber")) &&
                !TextUtils.isEmpty(deeplinkUri.getQueryParameter(RangeBound.FROM.getKey()));
    }

    /**
     * ユニバーサルリンク(メールログインまたはタブ設定)起動に対する処理
     *
     * @param uri ディープリンクURIを格納したUriクラスインスタンス
     */
    private void handleMailOrTabLink(Uri uri) {

        final String to = uri.getQueryParameter(RangeBound.TO.getKey());
        final boolean isLoggedIn = DialogHelper.isLoggedIn(this);

        Intent launchIntent = null;
        // The mail-login target applies only when logged out, and the other-tab target only when
        // logged in. Example: to equal to the mail-login key while logged in matches neither
        // branch, so launchIntent stays null and plain splash opens.
        if (TabKey.MAIL_LOGIN.getKey().equals(to) && !isLoggedIn) {

            launchIntent = createSplashIntent()
                    .putExtra("shiftboard.KEY_MOVE_TO_MAIL_LOGIN", true);
        } else if (TabKey.TAB_OTHER.getKey().equals(to) && isLoggedIn) {

            launchIntent = createSplashIntent()
                    .putExtra("shiftboard.KEY_MOVE_TO_TAB_SETTING", true);
        }

        finishWithIntent(launchIntent);
    }

    private void finishWithIntent(final Intent launchIntent) {
        // The activity finishes first and then starts the chosen intent, falling back to a bare
        // splash intent when none was chosen.
        finish();
        startActivity(null != launchIntent
                ? launchIntent
                : createSplashIntent()
        );
    }

    /**
     * ユニバーサルリンク(流入)起動に対する処理
     *
     * @param deeplinkUri ディープリンクURIを格納したUriクラスインスタンス
     */
    private void handleInflowLink(Uri deeplinkUri) {
        // The boolean result is ignored here, because hasStoreAndFromParams already guaranteed a
        // non-empty storenumber. The call either starts the startup flow, which finishes the
        // activity, or sets storeRegisterPending and begins the server lookup.
        handleStoreNumberLink(deeplinkUri);
        final String from = deeplinkUri.getQueryParameter(RangeBound.FROM.getKey());
        final String storeNumber = deeplinkUri.getQueryParameter("storenumber");

        // Example: from=poster and storenumber=123 produce "poster_123" as the INFLOW dimension
        // value.
        final String inflowValue = from + "_" + storeNumber;

        AnalyticsTracker.trackEventWithDimensions("delegate",
                AnalyticsTracker.TrackingEvents.dynamicLinksBoot,
                Collections.singletonMap(AnalyticsTracker.CustomDimension.INFLOW.getId(), inflowValue));

        // While the server lookup is pending, the activity stays open so its callbacks can show
        // dialogs or navigate.
        if (!this.storeRegisterPending) {
            finish();
        }
    }


	/*
     * DynamicLink関連  =======================================================================================
	 */

    @Override
    public void onComplete(Task<PendingDynamicLinkData> task) {
        // A failed lookup, or one with no pending link, closes the activity without navigating
        // anywhere.
        if (!task.isSuccessful()) {
            finish();
            return;
        }

        PendingDynamicLinkData pendingDynamicLinkData = task.getResult();

        if (pendingDynamicLinkData == null) {
            finish();
            return;
        }

        final Uri deeplinkUri = pendingDynamicLinkData.getLink();

        // The inflow check runs first, so a link carrying storenumber, FROM and TO together is
        // treated as inflow.
        if (deeplinkUri != null && hasStoreAndFromParams(deeplinkUri)) {
            handleInflowLink(deeplinkUri);
        } else if (deeplinkUri != null && hasTargetParam(deeplinkUri)) {
            handleMailOrTabLink(deeplinkUri);
        } else {
            finishWithIntent(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the listener is scoped to this activity, the Task API removes it when the
        // activity stops.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnCompleteListener(this, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the activity once it is no longer visible, for example after it has started
        // splash.
        finish();
    }
}
