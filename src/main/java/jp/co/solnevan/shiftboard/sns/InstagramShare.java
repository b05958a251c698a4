package jp.co.solnevan.shiftboard.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent2;

/**
 * Instagramへの画像シェア
 */
public class InstagramShare {

    /** Instagramアプリのパッケージ名 */
    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    private final Context context;

    public InstagramShare(Context context) {
        this.context = context;
    }

    /**
     * Instagramアプリに画像を渡すインテントを生成する
     */
    private Intent buildIntent(Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setPackage(INSTAGRAM_PACKAGE);
        // A null uri gives an intent with only type and package set, which is what isInstalled
        // resolves against.
        if (imageUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // Lets the receiving app read the content uri without holding a permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    /**
     * Instagramアプリがインストールされているか（画像を受け取れるか）
     *
     * @return インストールされていればtrue
     */
    public boolean isInstalled() {
        return AppUtils.canResolveIntent(context, buildIntent(null));
    }

    /**
     * 画像をInstagramアプリに渡し、シェアしたことを計測する
     *
     * @param imageUri   シェアする画像
     * @param screenName 計測に使う画面名
     */
    public void share(Uri imageUri, String screenName) {
        Intent intent = buildIntent(imageUri);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, since
        // there is no calling task to put it in.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Sent after startActivity returns, so if startActivity throws, nothing is tracked.
        AnalyticsTracker2.sendEvent(screenName, TrackingEvent.SNS.getValue(), NotificationEvent.SELECT_APP.getValue(),
                TrackingEvent2.INSTAGRAM.getValue());
    }
}
