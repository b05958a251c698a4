package jp.co.solnevan.shiftboard.activity.twitter;

/**
 * シフト画面(タブ)からの、Twitterシェア
 */
public class TwitterShareShiftActivity extends TwitterShareBaseActivity {
}
