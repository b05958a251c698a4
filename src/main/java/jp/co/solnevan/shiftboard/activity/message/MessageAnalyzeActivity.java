/*
 * Lets the user read the message privacy policy page in a WebView and record agreement or
 * disagreement with it. Each onResume fetches the stored status through fetchPrivacyPolicy and
 * reloads the page. The fetched value colours the two buttons through updateButtonStyles, and so
 * does each value the user later sends from onClick through sendPrivacyPolicyStatus. The two
 * request fields also act as in-flight guards: each is set when its request starts and cleared in
 * every listener callback, so at most one request of each kind runs at a time. hasError is shared
 * between the WebView callbacks and onPageFinished, which hides the whole content layout after a
 * main-frame load failure.
 */
package jp.co.solnevan.shiftboard.activity.message;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.util.Pairs;

import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity;
import jp.co.solnevan.shiftboard.activity.utils.SBWebViewActivity;
import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;
import jp.co.solnevan.shiftboard.dto.ws.account.PrivacyPolicyDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask.ResultListener;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;

/**
 * メッセージ分析同意状況変更Activity
 */
public class MessageAnalyzeActivity
		extends BaseFragmentActivity
		implements View.OnClickListener {
	/**
	 * 分析同意リクエスト.
	 */
	private FragmentApiTask<PrivacyPolicyDto> privacyPolicyRequest;

	/**
	 * 分析同意リクエストの結果通知リスナ.
	 */
	private ResultListener<PrivacyPolicyDto> privacyPolicyListener = new ResultListener<PrivacyPolicyDto>() {

		// Clears the guard first so a later onResume can fetch again, then colours the buttons
		// from the server status. Any status other than "0" means a choice is already stored, so
		// SHOW_MESSAGE_GUIDELINE is set to false. A status of "0" leaves that flag as it was.
		@Override
		public void onSuccess(PrivacyPolicyDto data) {
			privacyPolicyRequest = null;

			// ボタンの色設定
			updateButtonStyles(data.msgPrivacyPolicyStatus);
			if (!data.msgPrivacyPolicyStatus.equals("0")) {
				PreferenceHelper.putBooleanPreference(MessageAnalyzeActivity.this,
						"SHOW_MESSAGE_GUIDELINE", false);
			}
		}

		// Failures of the read request are silent: the guard is cleared, no dialog is shown, and
		// the buttons keep their previous styles.
		@Override
		public void onError(int errorCode, PrivacyPolicyDto response) {
			privacyPolicyRequest = null;
		}

		@Override
		public void onCancelled() {
			privacyPolicyRequest = null;
		}
	};

	/**
	 * ステータスリクエスト.
	 */
	private FragmentApiTask<BaseWebServiceResponse> statusRequest;

	/**
	 * 選択状態.
	 */
	private String selectedStatus;

	/**
	 * ステータスリクエストの結果通知リスナ.
	 */
	private ResultListener<BaseWebServiceResponse> statusListener = new ResultListener<BaseWebServiceResponse>() {

		// Colours the buttons from selectedStatus rather than from the response, which carries no
		// status field here. onClick writes selectedStatus only when no send is in flight, so it
		// still holds the value that was sent. Every successful send, agree or disagree, sets
		// SHOW_MESSAGE_GUIDELINE to false.
		@Override
		public void onSuccess(BaseWebServiceResponse data) {
			statusRequest = null;

			// ボタンの色設定
			updateButtonStyles(selectedStatus);

			// ガイドラインの表示設定を変更(一度同意・非同意操作をすると非表示になる)
			PreferenceHelper.putBooleanPreference(MessageAnalyzeActivity.this,
					"SHOW_MESSAGE_GUIDELINE", false);
		}

		// A non-null response goes to the default error dialog, and a null one goes to the system
		// error dialog keyed by errorCode. The buttons are not restyled, so they keep showing the
		// last confirmed status.
		@Override
		public void onError(int errorCode, BaseWebServiceResponse response) {
			statusRequest = null;

			// エラー処理を行う
			if (response != null) {
				DialogHelper.showDefaultErrorDialog(MessageAnalyzeActivity.this, response);
			} else {
				DialogHelper.showSystemErrorDialog(MessageAnalyzeActivity.this, errorCode);
			}
		}

		@Override
		public void onCancelled() {
			statusRequest = null;
		}
	};

	/**
	 * エラーフラグ.
	 */
	private boolean hasError;

	/**
	 * ネットワークエラー発生時のOKダイアログボタンのリスナ.
	 */
	private final DialogInterface.OnClickListener errorDialogOkListener = new DialogInterface.OnClickListener() {

		// OK action of the maintenance dialog shown on a load failure; the content stays hidden
		// then, so closing the screen is the only way out.
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	/**
	 * 端末のバックキーのリスナ.
	 */
	private final DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
		/**
		 * このメソッドは、ダイヤログが表示されている間、フィードバックするキーを処理します
		 *
		 * @param dialog
		 *                ダイヤログ
		 * @param keyCode
		 *                キーコード
		 * @param event
		 *                キーイベント
		 * @return false バックキーの場合 / true それ以外
		 */
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Back dismisses the dialog and closes the screen. For any other key, returning true
			// consumes it, so the dialog ignores that key.
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// 非活動化する
				dialog.dismiss();
				// バックキーの処理
				finish();
				return false;
			default:
			}
			return true;
		}
	};
	/**
	 * コンテントレイアウト.
	 */
	private LinearLayout contentLayout;

	/**
	 * アプリのドメインのURLかどうかを取得.
	 *
	 * @param targetUrl URL
	 * @return boolean true:WebView内で表示 false:外部ブラウザで表示
	 */
	private boolean isAllowedUrl(String targetUrl) {
		// Prefix test against the scheme, "://", the getSftDomain authority and a trailing slash,
		// built by buildHttpUrl and buildHttpsUrl with an empty path. A URL on the bare domain
		// without that slash, or on a subdomain, does not match and is sent to an external app.
		return targetUrl.startsWith(buildHttpUrl(""))
				|| targetUrl.startsWith(buildHttpsUrl(""));
	}

	/**
	 * ステータスの送信.
	 *
	 * @param status
	 *            ステータス(0:選択していない、1:同意、2:不同意)
	 */
	private void sendPrivacyPolicyStatus(String status) {
		// A send already in flight makes this call a no-op, so rapid taps produce a single
		// request.
		if (statusRequest != null) {
			return;
		}

		// The chosen status is sent as the single msgPrivacyPolicyStatus parameter.
		final List pairs = Pairs.newBuilder()
				.put("msgPrivacyPolicyStatus", status) //$NON-NLS-1$
				.build();
		statusRequest = ApiRequests.requestPrivacyPolicyModify(this, pairs, statusListener);
	}

	/**
	 * 分析同意状況の取得.
	 */
	private void fetchPrivacyPolicy() {
		// Skipped while a fetch started by an earlier onResume is still pending.
		if (privacyPolicyRequest != null) {
			return;
		}

		// The read request carries no parameters.
		final List pairs = Pairs.newBuilder().build();
		privacyPolicyRequest = ApiRequests.requestPrivacyPolicyRef(this, pairs, privacyPolicyListener);
	}

	/**
	 * WebViewでコンテンツを読み込みます.
	 *
	 * @param url
	 *            URL
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebView(final String url) {
		// WebView
		final WebView webView = (WebView) findViewById(R.id.message_analyze_webview);

		// WebView設定
		webView.setInitialScale(1);
		// Together with setInitialScale(1), overview mode and the wide viewport open the page
		// zoomed out to fit the screen width. LOAD_NO_CACHE makes each load fetch the page from
		// the server.
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);

		// リスナの設定
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from navigating by itself. In-domain links are
				// reloaded here with the same extra headers from getCampaignAliases as the first
				// load, and any other URL is handed to an external app with ACTION_VIEW.
				if (isAllowedUrl(url)) {
					view.loadUrl(url, SBWebViewActivity.getCampaignAliases());
				} else {
					// 外部ブラウザで開く
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(url);
					intent.setData(uri);
					try {
						// When no app can handle the URL, the exception is swallowed and the tap
						// does nothing.
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// 処理なし
					}
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView webView, WebResourceRequest request,
					WebResourceError error) {
				// Failures of subresources are ignored. Only main-frame errors, or the null
				// request passed from onReceivedSslError, hide the page.
				if (request != null && !request.isForMainFrame()) {
					return;
				}
				// The flag makes the next onPageFinished hide the content layout as well.
				hasError = true;
				webView.setVisibility(View.INVISIBLE);

				// エラーダイアログの表示
				DialogHelper.showSystemMaintenanceDialog(MessageAnalyzeActivity.this, 0, errorDialogOkListener,
						backKeyListener, new DialogInterface.OnCancelListener() {
							// Cancelling the dialog also closes the screen, the same as OK and
							// back.
							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						});
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// The load is refused rather than allowed to proceed. It is then routed through
				// onReceivedError with a null request, so it gets the same maintenance dialog as
				// any main-frame failure.
				handler.cancel();
				onReceivedError(view, null, null);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The content layout, hidden in onCreate, becomes visible only if the page
				// finishes with no main-frame error since the last onResume.
				super.onPageFinished(view, url);

				// エラー時に対応
				if (hasError) {
					// 画面上の表示を無しにする
					contentLayout.setVisibility(View.INVISIBLE);
				} else {
					// 画面上の表示を設定
					contentLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		webView.loadUrl(url, SBWebViewActivity.getCampaignAliases());
	}

	/**
	 * 選択状態に応じてボタンの背景、テキストの色を設定.
	 *
	 * @param status ステータス
	 */
	private void updateButtonStyles(String status) {
		// ボタンの色
		switch (status) {
		// Status "0" (no choice yet) leaves both halves white. "1" fills the agree half green and
		// "2" fills the disagree half green, each with white text. Any other value leaves the
		// current styles untouched.
		case "0":
			disagreeButton.setBackground(ContextCompat.getDrawable(this,
					R.drawable.shape_rounded_corners_left_white));
			agreeButton.setBackground(ContextCompat.getDrawable(this,
					R.drawable.shape_rounded_corners_right_white));

			disagreeButton.setTextColor(ContextCompat.getColor(this,
					R.color.primary_primary));
			agreeButton.setTextColor(ContextCompat.getColor(this,
					R.color.primary_primary));
			break;
		case "1":
			disagreeButton.setBackground(ContextCompat.getDrawable(this,
					R.drawable.shape_rounded_corners_left_white));
			agreeButton.setBackground(ContextCompat.getDrawable(this,
					R.drawable.shape_rounded_corners_right_green));

			disagreeButton.setTextColor(ContextCompat.getColor(this,
					R.color.primary_primary));
			agreeButton.setTextColor(ContextCompat.getColor(this,
					R.color.white));
			break;
		case "2":
			disagreeButton.setBackground(ContextCompat.getDrawable(this,
					R.drawable.shape_rounded_corners_left_green));
			agreeButton.setBackground(ContextCompat.getDrawable(this,
					R.drawable.shape_rounded_corners_right_white));

			disagreeButton.setTextColor(ContextCompat.getColor(this,
					R.color.white));
			agreeButton.setTextColor(ContextCompat.getColor(this,
					R.color.primary_primary));
			break;
		default:
			// 処理なし
			break;
		}
	}

    /**
     * Assigned in onCreate. updateButtonStyles is reached only from request callbacks, which start
     * in onResume or on a tap, both after onCreate.
     */
    private Button agreeButton;
    private Button disagreeButton;

	/*
	 * (非 Javadoc)
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// selectedStatus is written only when no send is in flight, the same test
		// sendPrivacyPolicyStatus applies, so a second tap cannot change what the pending success
		// callback paints. The analytics event is still tracked on every tap, even when the send
		// is skipped.
		switch (view.getId()) {
		// 同意ボタンを押したとき
		case R.id.message_analyze_agree_button:
			// ステータスをセットして送信
			if (statusRequest == null) selectedStatus = "1";
			sendPrivacyPolicyStatus("1");

			// イベント計測
			AnalyticsTracker.trackActivityEvent(this, AnalyticsTracker.TrackingEvents.messageAnalyzeAgree);
			break;
		// 不同意ボタンを押したとき
		case R.id.message_analyze_disagree_button:
			// ステータスをセットして送信
			if (statusRequest == null) selectedStatus = "2";
			sendPrivacyPolicyStatus("2");

			// イベント計測
			AnalyticsTracker.trackActivityEvent(this, AnalyticsTracker.TrackingEvents.messageAnalyzeDisagree);
			break;
		default:
			// 処理なし
			break;
		}
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_analyze);

		// コンテントレイアウト
		contentLayout = findViewById(R.id.activity_message_analyze_layout);
		// The whole content stays hidden until a page finishes loading without error.
		contentLayout.setVisibility(View.INVISIBLE);

		// 同意ボタン
		agreeButton = findViewById(R.id.message_analyze_agree_button);
		agreeButton.setOnClickListener(this);

		// 不同意ボタン
		disagreeButton = findViewById(R.id.message_analyze_disagree_button);
		disagreeButton.setOnClickListener(this);
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// Runs on each return to the screen. The status is fetched again, and hasError is reset
		// before the reload so an earlier failure does not keep the content hidden. The page is
		// then loaded over https from the getSftDomain domain.
		super.onResume();

		// 同意状況の取得
		fetchPrivacyPolicy();

		// 初期化
		hasError = false;

		// URL
		final String url = "https://" + DialogHelper.getSftDomain(MessageAnalyzeActivity.this)
				+ "/message_privacypolicy/";
		loadWebView(url);
	}

	/**
	 * httpスキームのURLを生成.
	 *
	 * @param path パス
	 * @return URL
	 */
	public String buildHttpUrl(String path) {
		// Sets the scheme and the getSftDomain authority with Uri.Builder, then appends "/" and
		// path by string concatenation, so path is not encoded here. isAllowedUrl passes an empty
		// path to get the domain-root prefix.
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("http");
		builder.authority(DialogHelper.getSftDomain(MessageAnalyzeActivity.this));
		Uri uri = builder.build();
		return uri.toString() + "/" + path;
	}

	/**
	 * httpsスキームのURLを生成.
	 *
	 * @param path パス
	 * @return URL
	 */
	public String buildHttpsUrl(String path) {
		// Same as buildHttpUrl, with the https scheme.
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("https");
		builder.authority(DialogHelper.getSftDomain(MessageAnalyzeActivity.this));
		Uri uri = builder.build();
		return uri.toString() + "/" + path;
	}
}
