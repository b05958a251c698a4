package jp.co.solnevan.shiftboard.activity.tab;

/**
 * タブ画面（通知）ボトム用Activityクラス
 */
public class TabNotificationBottomFragmentActivity extends TabBaseBottomFragmentActivity {
}
