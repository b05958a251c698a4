package jp.co.solnevan.shiftboard.activity.tab;

/**
 * タブ画面（メッセージ）ボトム用Activityクラス
 */
public class TabMessageBottomFragmentActivity extends TabBaseBottomFragmentActivity {
}
