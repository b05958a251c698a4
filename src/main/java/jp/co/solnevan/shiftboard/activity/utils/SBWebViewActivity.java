/*
 * Shows one web page inside a WebView, with a header title and back, forward and reload footer
 * buttons, choosing the page from the integer kind in the launching Intent. onCreate reads the
 * kind and hands it to openHelpByKind, which records a screen view and calls one show method. Each
 * show method sets the title, then calls setupToolbarAndButtons and then loadPageUrl. loadPageUrl
 * hands URLs outside the app's own domains to another app through ACTION_VIEW and closes this
 * screen. It loads the rest in the WebView with the campaignAliases map as extra request headers,
 * and the WebViewClient keeps the buttons, title and reload animation in step with each finished
 * page.
 */
package jp.co.solnevan.shiftboard.activity.utils;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import app.util.Pairs;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity;
import jp.co.solnevan.shiftboard.dto.notice.NoticeCampaignDto;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.util.ViewHelper;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;

import calvizo.core.view.EllipsizingTextView;

/**
 * Webviewを表示するアクティビティ.
 *
 */
public class SBWebViewActivity extends BaseFragmentActivity {

	private EllipsizingTextView titleView;

	private ImageView backButton;

	private ImageView nextButton;

	private ImageView reloadButton;

	private WebView webView;

	private Animation reloadAnimation;

	/** タイトルが他所で上書きされている場合はURL更新時にタイトルを更新しない */
	private boolean titleFromNotice;

	/**
	 * Set true at creation, on each reload tap and after each finished page. onPageStarted clears
	 * it after showing the offline notice, so that notice appears at most once until the next page
	 * finishes or the user reloads.
	 */
	private boolean reloadPending;
	/**
	 * Stops the reload spin when no page finishes within 30 seconds of a reload tap. It is built
	 * in setupToolbarAndButtons and removed again in onPageFinished.
	 */
	private Runnable reloadTimeout;

	/**
	 * Sent as additional HTTP headers (name to value) with every loadUrl call of this activity;
	 * filled once in the static block below.
	 */
	public static final Map<String, String> campaignAliases = new HashMap<>();
	/**
	 * When true, logNoticeKind sends no read report for campaign pages.
	 */
	private boolean isSdsKind = false;

	static {
		campaignAliases.put("x-2017_Xmas", "2017Xmas");
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		reloadPending = true;
		titleView = (EllipsizingTextView) findViewById(R.id.activity_utils_webview_header_title_textview);
		// A missing extra yields 999, which no case of openHelpByKind names, so it goes to
		// showCampaignOrNotice.
		final int kind = getIntent().getIntExtra("sb_webview_intent_key", 999);
		isSdsKind = getIntent().getBooleanExtra("shiftboard.KEY_WEB_VIEW_KIND_SDS", false);
		openHelpByKind(kind);
	}

	private void openHelpByKind(final int kind) {
		// Kinds 0, 1, 3, 5, 8 and 9 open fixed pages, and 7 opens the URL from the
		// NoticeCampaignDto extra without a screen-view record. Every other value, including 2, 4
		// and 6, goes to showCampaignOrNotice.
		switch (kind) {
		case 1:
			AnalyticsTracker.trackScreen("sb_sal_007 \u7d66\u6599\u8a08\u7b97\u306e\u4f7f\u3044\u65b9\u753b\u9762");
			showSalaryCalculatorHelp();
			break;
		case 5:
			AnalyticsTracker.trackScreen("sb_set_032 \u4f7f\u3044\u65b9\u3092\u898b\u308b");
			showShiftTimeChangeHelp();
			break;
		case 3:
			AnalyticsTracker.trackScreen("sb_set_036 \u304a\u554f\u3044\u5408\u308f\u305b");
			showContactPage();
			break;
		case 8:
			AnalyticsTracker.trackScreen("sb_set_032 \u4f7f\u3044\u65b9\u3092\u898b\u308b");
			showPaymentErrorHelp();
			break;
		case 9:
			AnalyticsTracker2.sendScreen(ScreenCode.SB_SET_058.getLabel());
			showKantanPaymentHelp();
			break;
		case 7:
			showNoticeCampaign();
			break;
		case 0:
			AnalyticsTracker.trackScreen("sb_set_032 \u4f7f\u3044\u65b9\u3092\u898b\u308b");
			showHowtoPage();
			break;
		default:
			showCampaignOrNotice(kind);
			break;
		}
	}

	/**
	 * キャンペーンのページを表示します。
	 */
	private void showCampaignPage(final int notice) {
		// The read report goes out before the page loads; for kind 1036 the URL becomes
		// lp/campaign/1036/ under the domain from DialogHelper.getSftDomain.
		logNoticeKind(notice);
		setupToolbarAndButtons();
		loadPageUrl(buildHttpsUrl("lp/campaign/" + notice + "/"));
	}

	private void showContactPage() {
		titleView.setText(R.string.label_title_contact);
		setupToolbarAndButtons();
		loadPageUrl(buildHttpsUrl("contact/"));
	}

	/**
	 * Must run before loadPageUrl, because the WebViewClient callbacks and the reload tap use
	 * backButton, nextButton, reloadButton and reloadAnimation, which are assigned only here. Back
	 * and forward start disabled, and onPageFinished enables them from the WebView history.
	 */
	private void setupToolbarAndButtons() {
		ViewHelper.setVisibilityById(this, R.id.activity_utils_webview_header_frameLayout, View.VISIBLE);
		ViewHelper.setVisibilityById(this, R.id.activity_utils_webview_footer_frameLayout, View.VISIBLE);
		ViewHelper.setOnClickById(this, R.id.activity_utils_webview_header_action_button, new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Goes straight to onBackPressed, so unlike the hardware Back key handled in
				// onKeyDown, this header button does not step back through the page history.
				SBWebViewActivity.this.onBackPressed();
			}
		});
		backButton = (ImageView) findViewById(R.id.activity_utils_webview_footer_back);
		backButton.setEnabled(false);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
				}
			}
		});

		nextButton = (ImageView) findViewById(R.id.activity_utils_webview_footer_next);
		nextButton.setEnabled(false);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (webView != null && webView.canGoForward()) {
					webView.goForward();
				}
			}
		});

		reloadTimeout = new Runnable() {
			@Override
			public void run() {
				reloadAnimation.setRepeatCount(0);
				reloadAnimation.cancel();
				reloadButton.clearAnimation();
			}
		};
		reloadButton = (ImageView) findViewById(R.id.activity_utils_webview_footer_reload);
		reloadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Reloads getOriginalUrl, the URL first requested for the current page, not one it
				// was redirected to. The animation repeats until onPageFinished or the 30000 ms
				// timeout stops it.
				if (webView != null) {
					reloadPending = true;
					reloadAnimation.setRepeatCount(Animation.INFINITE);
					reloadButton.startAnimation(reloadAnimation);
					webView.loadUrl(webView.getOriginalUrl(), getCampaignAliases());
					webView.postDelayed(reloadTimeout, 30000);
				}
			}
		});

		// Loaded last yet still in time, since it is only read inside click and page callbacks
		// that run after this method returns.
		reloadAnimation = AnimationUtils.loadAnimation(this, R.anim.activity_webview_reload);
		reloadAnimation.setFillBefore(true);
	}

	/**
	 * 給料計算機能のヘルプページを表示します。
	 */
	private void showSalaryCalculatorHelp() {
		titleView.setText(R.string.label_title_howto_salary_calculator);
		setupToolbarAndButtons();
		// Only the help pages get the tracking query; the contact, shift-time and campaign pages
		// do not.
		loadPageUrl(appendUserTracking(buildHttpsUrl("help/fee/")));
	}

	/**
	 * 支払いサービスのエラー画面を表示
	 */
	private void showPaymentErrorHelp() {
		titleView.setText(R.string.label_title_howto);
		setupToolbarAndButtons();
		loadPageUrl(appendUserTracking(buildHttpsUrl("help/paymenterror/")));
	}

	/**
	 * ヘルプページを表示します。
	 */
	private void showHowtoPage() {
		titleView.setText(R.string.label_title_howto);
		setupToolbarAndButtons();
		loadPageUrl(appendUserTracking(buildHttpsUrl("help/")));
	}

	/**
	 * 簡単振込ヘルプページを表示します。
	 */
	private void showKantanPaymentHelp() {
		titleView.setText(R.string.activity_sb_web_view_jq_kantan_payment_help_title);
		setupToolbarAndButtons();
		loadPageUrl(getString(R.string.jq_kantan_payment_help_url));
	}

	private void showNoticeCampaign() {
		// The DTO's label holds the full URL to load; when it is null or empty, nothing is loaded
		// and both arrows stay disabled.
		final NoticeCampaignDto noticeCampaignDto = getIntent().getParcelableExtra(NoticeCampaignDto.class.getName());
		if (noticeCampaignDto != null && !TextUtils.isEmpty(noticeCampaignDto.title)) {
			titleView.setText(noticeCampaignDto.title);
			titleFromNotice = true;
		}
		setupToolbarAndButtons();
		if (noticeCampaignDto != null && !TextUtils.isEmpty(noticeCampaignDto.label)) {
			loadPageUrl(noticeCampaignDto.label);
		}
	}

	/**
	 * シフト時間変更についてのヘルプページを表示します。
	 */
	private void showShiftTimeChangeHelp() {
		titleView.setText(R.string.label_title_shift_time_change_help);
		setupToolbarAndButtons();
		loadPageUrl(buildHttpsUrl("help/airshift/"));
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadPageUrl(final String pageUrl) {
		// Any other scheme, or a relative path, is ignored: no WebView setup and no load, and
		// webView stays null, so the footer buttons do nothing.
		if (pageUrl.startsWith("http://") || pageUrl.startsWith("https://")) {
			// Foreign http(s) URLs leave the app: an external viewer is asked to open them, and
			// this screen finishes whether or not one was found.
			if (!isInternalUrl(pageUrl)) {
				final Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				final Uri uri = Uri.parse(pageUrl);
				intent.setData(uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// 対応するアプリがない場合は何もしない
				}
				finish();
				return;
			}

			webView = (WebView) findViewById(R.id.activity_utils_webview);
			webView.setInitialScale(1);
			// Removes the script bridge named searchBoxJavaBridage_, so page JavaScript, enabled
			// below, cannot reach it.
			webView.removeJavascriptInterface("searchBoxJavaBridage_");
			final WebSettings setting = webView.getSettings();
			setting.setJavaScriptEnabled(true);
			setting.setLoadWithOverviewMode(true);
			setting.setUseWideViewPort(true);
			// No cache, so each load, reload included, goes to the network.
			setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
			setting.setAppCacheEnabled(false);

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(final WebView view, final String url) {
					super.onPageFinished(view, url);
					// Runs on every finished page, including links followed inside the WebView, so
					// the title follows the URL unless titleFromNotice pins it.
					updateTitleForUrl(url);
					nudgeScroll(view);
					if (view.canGoBack()) {
						backButton.setEnabled(true);
					} else {
						backButton.setEnabled(false);
					}
					if (view.canGoForward()) {
						nextButton.setEnabled(true);
					} else {
						nextButton.setEnabled(false);
					}
					reloadAnimation.setRepeatCount(0);
					reloadAnimation.cancel();
					reloadButton.clearAnimation();
					// Rearms the offline check for the next page start and cancels the pending
					// 30-second timeout.
					reloadPending = true;
					webView.removeCallbacks(reloadTimeout);
				}

				@Override
				public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// Shows the maintenance notice only when the device reports no network and the
					// flag is set, then clears the flag so further starts in the same cycle do not
					// show it again.
					if (reloadPending && !DialogHelper.isNetworkConnected(SBWebViewActivity.this)) {
						DialogHelper2.showMaintenanceNotice(SBWebViewActivity.this);
						reloadPending = false;
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading (WebView view, String url) {
					// Links to other domains open outside while the WebView keeps its page.
					// Same-domain links are loaded by hand so that the campaignAliases headers go
					// with them too, and returning true in both cases means the WebView never
					// loads a link on its own.
					if (!isInternalUrl(url)) {
						final Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						final Uri uri = Uri.parse(url);
						intent.setData(uri);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// 対応するアプリがない場合は何もしない
						}
						return true;
					} else {
						view.loadUrl(url, getCampaignAliases());
					}
					return true;
				}

				@Override
				public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
				}

				@Override
				public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
					// Any certificate error stops the load, and the page is not shown.
					handler.cancel();
				}
			});

			webView.setWebChromeClient(new WebChromeClient());
			// First load only; later pages arrive through shouldOverrideUrlLoading, the reload
			// button or the history buttons.
			webView.loadUrl(pageUrl, getCampaignAliases());
		}
	}

	/**
	 * 1px横にスクロールして元に戻します。
	 */
	private void nudgeScroll(final WebView webView) {
		// Moves one pixel right and straight back, so the net scroll offset is unchanged; it runs
		// after every finished page.
		webView.scrollBy(1, 0);
		webView.scrollBy(-1, 0);
	}

	private String appendUserTracking(final String url) {
		// Uses the stored SFT_USER_ID as the utm_campaign value; with none stored, the URL is
		// returned unchanged. For a stored id 42, help/ becomes
		// help/?utm_source=shiftboard&utm_medium=android_app&utm_campaign=42.
		String utmCampaign = PreferenceHelper.getStringPreference(getApplicationContext(), "SFT_USER_ID");
		if (TextUtils.isEmpty(utmCampaign)) {
			return url;
		}
		return url + "?utm_source=shiftboard&utm_medium=android_app&utm_campaign=" + utmCampaign;
	}

	private void updateTitleForUrl(final String pageUrl) {
		// A title taken from the notice DTO is kept for every later page.
		if (titleFromNotice) {
			return;
		}
		// The contains tests run from specific to general, so the order matters: a URL ending
		// help/faq/ takes the faq branch before the plain help/ one. Any URL holding contact/ gets
		// the contact title, and a page matching none clears the title.
		if (pageUrl.contains("help/airshift/")) {
			titleView.setText(R.string.label_title_shift_time_change_help);
		} else if (pageUrl.contains("help/fee/")) {
			titleView.setText(R.string.label_title_howto_salary_calculator);
		} else if (pageUrl.contains("help/myshift/")) {
			titleView.setText(R.string.label_title_howto_myshift);
		} else if (pageUrl.contains("help/group/")) {
			titleView.setText(R.string.label_title_howto_group);
		} else if (pageUrl.contains("help/other/")) {
			titleView.setText(R.string.label_title_howto_other);
		} else if (pageUrl.contains("help/faq/")) {
			titleView.setText(R.string.label_title_howto_faq);
		} else if (pageUrl.contains("help/contact/") || pageUrl.contains("contact/")) {
			titleView.setText(R.string.label_title_contact);
		} else if (pageUrl.contains("help/")) {
			titleView.setText(R.string.label_title_howto);
		} else if (pageUrl.contains(getString(R.string.jq_kantan_payment_help_url))){
			titleView.setText(R.string.activity_sb_web_view_jq_kantan_payment_help_title);
		} else {
			titleView.setText("");
		}
	}

	private void showCampaignOrNotice(final int kind) {
		// Kinds accepted by DialogHelper.isStatus1000Range open the campaign page built from the
		// kind number itself. 1036 is recorded under its own screen name and others under a shared
		// one, and both send the same display event carrying the kind.
		if (DialogHelper.isStatus1000Range(kind)) {
			if (kind == 1036) {
				AnalyticsTracker.trackScreen("sb_set_043 \u904b\u55b6\u30e1\u30c3\u30bb\u30fc\u30b8\uff08\u30e1\u30f3\u30c6\u30ca\u30f3\u30b9\uff09");
			} else {
				AnalyticsTracker.trackScreen("sb_set_044 \u904b\u55b6\u30e1\u30c3\u30bb\u30fc\u30b8\uff08\u30b5\u30fc\u30d3\u30b9\u30fb\u30ad\u30e3\u30f3\u30da\u30fc\u30f3\u544a\u77e5\uff09");
			}
			AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SET_043.getLabel(),
					TrackingEvent.DISPLAY_CAMPAIGN_PAGE.getValue(),
					NotificationEvent.DISPLAYED.getValue(),
					String.valueOf(kind), null);
			showCampaignPage(kind);
		} else {
			// Otherwise the page comes from the NoticeCampaignDto extra, as in showNoticeCampaign,
			// but with a screen-view record and a campaign code event.
			final NoticeCampaignDto noticeCampaignDto = getIntent().getParcelableExtra(NoticeCampaignDto.class.getName());
			if (noticeCampaignDto != null && !TextUtils.isEmpty(noticeCampaignDto.title))  {
				titleView.setText(noticeCampaignDto.title);
				titleFromNotice = true;
			}
			setupToolbarAndButtons();
			if (noticeCampaignDto != null && !TextUtils.isEmpty(noticeCampaignDto.label)) {
				AnalyticsTracker.trackScreen("sb_set_043 \u904b\u55b6\u30e1\u30c3\u30bb\u30fc\u30b8\uff08\u30e1\u30f3\u30c6\u30ca\u30f3\u30b9\uff09");
				// The lookbehind takes the path segment right after the first campaign/, so for
				// lp/campaign/abc/ the code is abc. Without such a segment no event is sent, but
				// the page still loads.
				Pattern p = Pattern.compile("(?<=campaign\\/)[^\\/]+");
				Matcher m = p.matcher(noticeCampaignDto.label);
				if (m.find()) {
					String campaignCode = m.group();
					AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SET_043.getLabel(),
							TrackingEvent.DISPLAY_CAMPAIGN_PAGE.getValue(),
							NotificationEvent.DISPLAYED.getValue(),
							campaignCode, null);
				}
				loadPageUrl(noticeCampaignDto.label);
			}
		}
	}

	private boolean isInternalUrl(final String pageUrl) {
		// Prefix test against the http and https roots built with an empty path, plus the
		// jq_html_domain string resource. The domain is read from DialogHelper.getSftDomain on
		// every call.
		return  pageUrl.startsWith(buildHttpUrl("")) || pageUrl.startsWith(buildHttpsUrl("")) || pageUrl
				.startsWith(getString(R.string.jq_html_domain));
	}

	private void logNoticeKind(final int notice) {
		if (isSdsKind) {
			return;
		}
		// The kind is sent as the noticeKind parameter in string form, so 1036 becomes "1036".
		ApiRequests.requestCampaignNoticeRead(this, Pairs.<String, String>newBuilder().put("noticeKind", String.valueOf(notice)).build());
	}

	/**
	 * Back Keyボタンクリック時に戻る操作をWebViewに委譲するようにします。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back steps through WebView history first; the default handling runs only when there
			// is no history or no WebView was set up.
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * HTTPスキームのURLを返します。
	 * 
	 * @param path リクエスト部分。
	 * @return URL
	 */
	public String buildHttpUrl(final String path) {
		final Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.scheme("http");
		uriBuilder.authority(DialogHelper.getSftDomain(this));
		final Uri uri = uriBuilder.build();
		return uri.toString() + "/" + path;
	}

	/**
	 * HTTPSスキームのURLを返します。
	 * 
	 * @param path リクエスト部分。
	 * @return URL
	 */
	public String buildHttpsUrl(final String path) {
		final Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.scheme("https");
		uriBuilder.authority(DialogHelper.getSftDomain(this));
		final Uri uri = uriBuilder.build();
		// Same layout as buildHttpUrl with the https scheme; every fixed page and the internal-URL
		// check rely on this result.
		return uri.toString() + "/" + path;
	}

	public static Map<String, String> getCampaignAliases() {
		// Returns the static map field itself, so callers see and share the same entries.
		return campaignAliases;
	}
}
