package jp.co.solnevan.shiftboard.activity.tab;

/**
 * タブ画面（グループ）トップ用Activityクラス
 */
public class TabGroupTopFragmentActivity extends TabBaseTopFragmentActivity {
}
