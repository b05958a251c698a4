/*
 * Shows the URL from the intent extra "keyUrl" in an embedded WebView, with a close button in the
 * header and back, forward and reload buttons in the footer. onCreate wires the views, configures
 * the WebView and loads the URL with the extra HTTP headers from
 * SBWebViewActivity.getCampaignAliases(), and reloads send the same headers. The page client
 * records load errors in loadFailed, which onPageFinished reads to choose between a maintenance
 * notice and the fixed title. After each page it also updates the arrow buttons from the history
 * and stops the reload spin. Links to hosts that HostRegistry does not know are handed to another
 * app.
 */
package jp.co.solnevan.shiftboard.activity.utils;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseActivity;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.util.HostRegistry;

public class CommonWebViewActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private TextView titleView;
    private ImageView backButton, forwardButton;
    private ImageView reloadButton;
    private Animation reloadAnimation;
    /**
     * Set by onReceivedError and cleared before each navigation this activity starts, so a failure
     * applies only to the page that produced it.
     */
    private boolean loadFailed;
    private boolean loadRequested;
    private WebViewClient pageClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageFinished also fires after a failed load, so this flag decides the outcome, and
            // on failure the title is left unchanged.
            if (loadFailed) {
                DialogHelper2.showMaintenanceNotice(CommonWebViewActivity.this);
            } else {
                titleView.setText(getString(R.string.message_shift_table_title));
            }
            // Both arrows start disabled in onCreate and follow the WebView history after every
            // finished page.
            if (view.canGoBack()) {
                backButton.setEnabled(true);
            } else {
                backButton.setEnabled(false);
            }
            if (view.canGoForward()) {
                forwardButton.setEnabled(true);
            } else {
                forwardButton.setEnabled(false);
            }
            // The repeat count is dropped from INFINITE to 0 before cancelling, and clearAnimation
            // detaches the animation so the reload icon stops spinning.
            reloadAnimation.setRepeatCount(0);
            reloadAnimation.cancel();
            reloadButton.clearAnimation();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loadFailed = true;
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding, so such a page is not
            // shown.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Known hosts keep the default handling and load in this WebView; any other URL goes
            // to ActivityUtil.openUrl, and returning true keeps the WebView from loading it.
            if (HostRegistry.isKnownHostUrl(url)) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            try {
                ActivityUtil.openUrl(CommonWebViewActivity.this, url);
            } catch (ActivityNotFoundException e) {
                // 対応するアプリがない場合は何もしない
            }
            return true;
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        // The client has to be set before the first loadUrl in onCreate so error tracking and link
        // routing cover that load.
        webView.setWebViewClient(pageClient);

        //javascript と DOMストレージを許可
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Wide viewport with overview mode lays the page out at its declared width and zooms out
        // to fit it on screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        //キャッシュは使わない
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_utils_webview_header_action_button:
                finish();
                break;

            case R.id.activity_utils_webview_footer_back:
                if (webView != null && webView.canGoBack()) {
                    // Cleared before going back so an earlier failure does not bring up the
                    // maintenance notice for this page.
                    loadFailed = false;
                    webView.goBack();
                }
                break;

            case R.id.activity_utils_webview_footer_next:
                if (webView != null && webView.canGoForward()) {
                    loadFailed = false;
                    webView.goForward();
                }
                break;

            case R.id.activity_utils_webview_footer_reload:
                // A click while the spin has started is ignored, so reloads do not stack.
                if (reloadAnimation.hasStarted()) return;
                reloadAnimation.setRepeatCount(Animation.INFINITE);
                reloadButton.startAnimation(reloadAnimation);
                loadFailed = false;
                // getOriginalUrl is the URL first requested for the current page, before any
                // redirect, so the reload repeats that request with the same headers.
                webView.loadUrl(webView.getOriginalUrl(), SBWebViewActivity.getCampaignAliases());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        loadRequested = true;

        //インテントデータから読み込むURL特定する。
        String url = getIntent().getStringExtra("keyUrl");

        findViewById(R.id.activity_utils_webview_header_frameLayout).setVisibility(View.VISIBLE);

        titleView = (TextView)findViewById(R.id.activity_utils_webview_header_title_textview);
        findViewById(R.id.activity_utils_webview_header_action_button).setOnClickListener(this);

        webView = (WebView)findViewById(R.id.activity_utils_webview);
        // Must run after webView is found and before the first loadUrl below.
        configureWebView();

        backButton = (ImageView)findViewById(R.id.activity_utils_webview_footer_back);
        backButton.setEnabled(false);
        backButton.setOnClickListener(this);

        forwardButton = (ImageView)findViewById(R.id.activity_utils_webview_footer_next);
        forwardButton.setEnabled(false);
        forwardButton.setOnClickListener(this);

        reloadButton = (ImageView)findViewById(R.id.activity_utils_webview_footer_reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView == null) return;

                // Unlike the reload case in onClick, this handler reloads even while the spin is
                // running; the twelve zoomOut calls then step the scale back down, undoing up to
                // twelve zoom steps.
                loadRequested = true;
                loadFailed = false;
                reloadAnimation.setRepeatCount(Animation.INFINITE);
                reloadButton.startAnimation(reloadAnimation);

                webView.loadUrl(webView.getOriginalUrl(), SBWebViewActivity.getCampaignAliases());
                for (int i = 0; i < 12; ++i)
                    webView.zoomOut();
            }
        });

        // The reload listener and the page client use this animation, and neither runs until
        // onCreate returns, so loading it after they are set up is in time.
        reloadAnimation = AnimationUtils.loadAnimation(this, R.anim.activity_webview_reload);
        reloadAnimation.setFillBefore(true);

        // Without the keyUrl extra nothing is loaded and the WebView stays blank.
        if (url != null) {
            loadFailed = false;
            webView.loadUrl(url, SBWebViewActivity.getCampaignAliases());
        }

        webView.getSettings().setBuiltInZoomControls(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // Forwarding pause and resume lets the WebView suspend and restart its own processing
            // together with the activity.
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
