package jp.co.solnevan.shiftboard.activity.twitter;

/**
 * おしらせ画面からの、Twitterシェア
 */
public class TwitterShareNoticeActivity extends TwitterShareBaseActivity {
}
