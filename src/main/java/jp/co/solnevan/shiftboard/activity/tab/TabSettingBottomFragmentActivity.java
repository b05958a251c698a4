package jp.co.solnevan.shiftboard.activity.tab;

/**
 * タブ画面（設定）ボトム用Activityクラス
 */
public class TabSettingBottomFragmentActivity extends TabBaseBottomFragmentActivity {
}
