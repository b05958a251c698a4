package jp.co.solnevan.shiftboard.activity.tab;

/**
 * タブ画面（グループ）ボトム用Activityクラス
 */
public class TabGroupBottomFragmentActivity extends TabBaseBottomFragmentActivity {
}
