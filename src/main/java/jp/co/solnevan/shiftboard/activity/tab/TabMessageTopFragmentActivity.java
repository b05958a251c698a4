package jp.co.solnevan.shiftboard.activity.tab;

/**
 * タブ画面（メッセージ）トップ用Activityクラス
 */
public class TabMessageTopFragmentActivity extends TabBaseTopFragmentActivity {
}
