package jp.co.solnevan.shiftboard.activity.twitter;

/**
 * 設定画面(タブ)からの、Twitterシェア
 */
public class TwitterShareSettingActivity extends TwitterShareBaseActivity {
}
