package jp.co.solnevan.shiftboard.activity.tab;

/**
 * タブ画面（設定）トップ用Activityクラス
 */
public class TabSettingTopFragmentActivity extends TabBaseTopFragmentActivity {
}
