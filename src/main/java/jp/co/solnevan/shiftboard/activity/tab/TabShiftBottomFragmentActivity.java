package jp.co.solnevan.shiftboard.activity.tab;

/**
 * タブ画面（シフト）ボトム用Activityクラス
 */
public class TabShiftBottomFragmentActivity extends TabBaseBottomFragmentActivity {
}
