package jp.co.solnevan.shiftboard.activity.tab;

/**
 * タブ画面（給与）ボトム用Activityクラス
 */
public class TabSalaryBottomFragmentActivity extends TabBaseBottomFragmentActivity {
}
