/*
 * Shows the message privacy policy page in a WebView and asks the user to agree or disagree before
 * returning to the caller. The agree button and disagree text stay hidden from onCreate until the
 * page finishes loading without a main-frame error. A tap sends the choice through sendStatus, and
 * a successful send sets SHOW_MESSAGE_GUIDELINE to false and finishes with RESULT_OK. A load
 * failure instead shows a network error dialog, whose exits finish with RESULT_CANCELED.
 * statusRequest also acts as the in-flight guard, and hasError is shared between the WebView
 * callbacks and onPageFinished and is reset on each onResume.
 */
package jp.co.solnevan.shiftboard.activity.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import app.util.Pairs;

import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity;
import jp.co.solnevan.shiftboard.activity.utils.SBWebViewActivity;
import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask.ResultListener;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;

/**
 * メッセージガイドラインActivity
 */
public class MessageGuidelineActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Hidden in onCreate together with disagreeTextView, and shown by onPageFinished only when
	 * hasError is false.
	 */
	private Button agreeButton;

	private TextView disagreeTextView;

	/**
	 * ステータスリクエスト.
	 */
	private FragmentApiTask<BaseWebServiceResponse> statusRequest;

	/**
	 * ステータスリクエストの結果通知リスナ.
	 */
	private ResultListener<BaseWebServiceResponse> statusListener = new ResultListener<BaseWebServiceResponse>() {

		@Override
		public void onSuccess(BaseWebServiceResponse data) {
			// RESULT_OK is set after a successful send of either choice, so the caller learns only
			// that a choice was stored, not which one.
			statusRequest = null;
			PreferenceHelper.putBooleanPreference(MessageGuidelineActivity.this,
					"SHOW_MESSAGE_GUIDELINE", false);
			
			// 結果を設定して画面を閉じる
			setResult(Activity.RESULT_OK);
			finish();
		}

		@Override
		public void onError(int errorCode, BaseWebServiceResponse response) {
			// On failure the screen stays open with the choice views still visible, so the user
			// can tap again.
			statusRequest = null;

			// エラー処理を行う
			if (response != null) {
				DialogHelper.showDefaultErrorDialog(MessageGuidelineActivity.this, response);
			} else {
				DialogHelper.showSystemErrorDialog(MessageGuidelineActivity.this, errorCode);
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
	 * アプリのドメインのURLかどうかを取得.
	 *
	 * @param targetUrl URL
	 * @return boolean true:WebView内で表示 false:外部ブラウザで表示
	 */
	private boolean isAllowedUrl(String targetUrl) {
		// Prefix test against the http and https domain roots, each made of the scheme, "://", the
		// getSftDomain authority and "/". Any other URL opens outside the app.
		return targetUrl.startsWith(buildHttpUrl(""))
				|| targetUrl.startsWith(buildHttpsUrl(""));
	}

	/**
	 * ステータスの送信.
	 *
	 * @param status
	 *            ステータス(0:選択していない、1:同意、2:不同意)
	 */
	private void sendStatus(String status) {
		// Ignored while a send is in flight, so a double tap sends once; the analytics event in
		// onClick is tracked either way.
		if (statusRequest != null) {
			return;
		}

		final List pairs = Pairs.newBuilder()
				.put("msgPrivacyPolicyStatus", status) //$NON-NLS-1$
				.build();
		// Uses the same modify request and msgPrivacyPolicyStatus parameter as
		// MessageAnalyzeActivity.
		statusRequest = ApiRequests.requestPrivacyPolicyModify(
				this, pairs, statusListener);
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
		final WebView webView = (WebView) findViewById(R.id.message_guideline_webview);

		// WebView設定
		webView.setInitialScale(1);
		// With setInitialScale(1), overview mode and the wide viewport open the page zoomed out to
		// the screen width. The cache is bypassed so each load fetches from the server.
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);

		// リスナの設定
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps navigation in this method. In-domain links reload in place
				// with the getCampaignAliases headers, and other URLs go to an external app
				// through ACTION_VIEW.
				if( isAllowedUrl( url ) ) {
					view.loadUrl(url, SBWebViewActivity.getCampaignAliases());
				} else {
					// 外部ブラウザで開く
					Intent intent= new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(url);
					intent.setData(uri);
					try {
						// When no app can handle the URL, the exception is swallowed and nothing
						// happens.
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// 処理なし
					}
				}
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// The load is refused, then reported through onReceivedError with a null request
				// so it takes the main-frame error path.
				handler.cancel();
				onReceivedError(view, null, null);
			}

			@Override
			public void onReceivedError(WebView webView, WebResourceRequest request,
					WebResourceError error) {
				// Only main-frame errors, or the null request from onReceivedSslError, get past
				// this check; subresource failures are ignored.
				if (request != null && !request.isForMainFrame()) {
					return;
				}
				hasError = true;
				// The page is hidden, and hasError makes onPageFinished keep the choice views
				// hidden, so the dialog is the only way forward.
				webView.setVisibility(View.INVISIBLE);

				// AlertDialogBuilderをインスタンス化
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MessageGuidelineActivity.this);
				// アラートダイアログタイトル設定
				alertDialogBuilder.setTitle(R.string.msg_error_network_title);
				// アラートダイアログメッセージ設定
				alertDialogBuilder.setMessage(R.string.msg_error);
				// OKダイアログボタンのリスナ
				alertDialogBuilder.setPositiveButton(R.string.label_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 非活動化する
                        dialog.dismiss();
                        // RESULT_CANCELED tells the caller that no choice was stored.
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }

                });
				// ダイアログの端末のバックキーリスナ
				alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    /**
                     * このメソッドは、ダイヤログが表示されている間、フィードバックするキーを処理します
                     * @param dialog ダイヤログ
                     * @param keyCode キーコード
                     * @param event キーイベント
                     * @return false バックキーの場合 / true それ以外
                     */
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        // Back dismisses the dialog and finishes with RESULT_CANCELED. For any
                        // other key, returning true consumes it.
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                // 非活動化する
                                dialog.dismiss();
                                // バックキーの処理
                                setResult(Activity.RESULT_CANCELED);
                                finish();
                                return false;
                            default:
                        }
                        return true;
                    }

                });
				// アラートダイアログ作成
				AlertDialog alertDialog = alertDialogBuilder.create();
				// アラートダイアログを表示
				alertDialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Shows the choice views only when no main-frame error occurred since the last
				// onResume.
				super.onPageFinished(view, url);

				// エラー時に対応
				if (hasError) {
					// 画面上の表示を無しにする
					agreeButton.setVisibility(View.INVISIBLE);
					disagreeTextView.setVisibility(View.INVISIBLE);
				} else {
					// 画面上の表示を設定
					agreeButton.setVisibility(View.VISIBLE);
					disagreeTextView.setVisibility(View.VISIBLE);
				}
			}
		});

		webView.loadUrl(url, SBWebViewActivity.getCampaignAliases());
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// Ids other than the two choice views pass through with no action.
		switch( view.getId() ) {
		case R.id.message_guideline_agree_button:
			// ステータスをセットして送信
			sendStatus("1");

			// イベント計測
			AnalyticsTracker.trackActivityEvent(this, AnalyticsTracker.TrackingEvents.messageGuidelineAgree);
			break;
		case R.id.message_guideline_disagree_textview:
			// ステータスをセットして送信
			sendStatus("2");

			// イベント計測
			AnalyticsTracker.trackActivityEvent(this, AnalyticsTracker.TrackingEvents.messageGuidelineDisagree);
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
		setContentView(R.layout.activity_message_guideline);

		// 同意ボタン
		agreeButton = (Button) findViewById(R.id.message_guideline_agree_button);
		agreeButton.setOnClickListener(this);
		// Both choice views stay hidden until the page has loaded without error.
		agreeButton.setVisibility(View.INVISIBLE);

		// 不同意ボタン
        disagreeTextView = (TextView) findViewById(R.id.message_guideline_disagree_textview);
		disagreeTextView.setOnClickListener(this);
		disagreeTextView.setVisibility(View.INVISIBLE);
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not simply finish this screen. It starts MessageListActivity with CLEAR_TOP
		// and SINGLE_TOP, which reuses an instance already in the task and removes the activities
		// above it. It returns true so the default back handling is skipped. No result is set on
		// this path.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 画面遷移は主画面へ
			Intent intent = new Intent(this, MessageListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// hasError is reset before each reload so a failure on an earlier visit does not keep the
		// choice views hidden. No stored status is fetched on this screen.
		super.onResume();

		// 初期化
		hasError = false;

		// URL
		final String url = "https://"
				+ DialogHelper.getSftDomain(MessageGuidelineActivity.this)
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
		// path by string concatenation. isAllowedUrl passes an empty path to get the domain-root
		// prefix.
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("http");
		builder.authority(DialogHelper.getSftDomain(MessageGuidelineActivity.this));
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
		builder.authority(DialogHelper.getSftDomain(MessageGuidelineActivity.this));
		Uri uri = builder.build();
		return uri.toString() + "/" + path;
	}
}
