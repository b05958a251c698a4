package jp.co.solnevan.shiftboard.activity.tab;

/**
 * タブ画面（給与）トップ用Activityクラス
 */
public class TabSalaryTopFragmentActivity extends TabBaseTopFragmentActivity {
}
