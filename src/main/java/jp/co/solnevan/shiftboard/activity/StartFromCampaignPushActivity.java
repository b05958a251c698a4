/*
 * Relays a campaign push launch to the shift tab. It copies the web-view flag and page extras into
 * a shift-tab intent, starts it with clear-top and finishes. A missing flag becomes false and a
 * missing page becomes null.
 */
package jp.co.solnevan.shiftboard.activity;

import android.content.Intent;
import android.os.Bundle;

import jp.co.solnevan.shiftboard.util.ActivityUtil;

/**
 * キャンペーンプッシュ通知からの起動用activity
 */
public class StartFromCampaignPushActivity extends BaseTabFragmentActivity {
	private final StartFromCampaignPushActivity self = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() != null) {
			final boolean moveToWebView = getIntent().getBooleanExtra("shiftboard.KEY_MOVE_TO_WEBVIEW", false);
			final String noticeKind = getIntent().getStringExtra("shiftboard.KEY_SHOW_TO_WEBVIEW_PAGE");

			Intent intent = ActivityUtil.shiftTabIntent(self);
			intent.putExtra("shiftboard.KEY_MOVE_TO_WEBVIEW", moveToWebView);
			intent.putExtra("shiftboard.KEY_SHOW_TO_WEBVIEW_PAGE", noticeKind);

			// Clear-top ensures the shift tab opens with the web-view extras rather than being
			// stacked again.
			ActivityUtil.startActivityClearTop(self, intent);
			finish();
		}
	}
}
