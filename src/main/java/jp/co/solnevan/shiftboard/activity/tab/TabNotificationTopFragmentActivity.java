package jp.co.solnevan.shiftboard.activity.tab;

/**
 * タブ画面（通知）トップ用Activityクラス
 */
public class TabNotificationTopFragmentActivity extends TabBaseTopFragmentActivity {
}
