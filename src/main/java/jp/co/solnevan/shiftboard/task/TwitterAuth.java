/*
 * Runs a Twitter OAuth login with twitter4j and posts tweets using an access token kept in
 * preferences. authorize either verifies a stored token at once or starts RequestTokenTask, which
 * gets a request token and opens its authorization URL in a browser. The redirect to callbackUrl
 * must be passed to onNewIntent, which hands the oauth_verifier to AccessTokenTask; that task
 * exchanges and saves the token, and VerifyCredentialsTask then reports the user. The twitter and
 * requestToken fields set in the first step must stay on this same instance until the callback
 * arrives. The listener must be set before authorize, since every result path calls it without a
 * null check.
 */
package jp.co.solnevan.shiftboard.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

import jp.co.solnevan.shiftboard.util.PreferenceHelper;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * TwitterAuthクラス
 *
 */
public class TwitterAuth
{
    private Context context;

    /**
     * Set by RequestTokenTask or authorize and used by AccessTokenTask for the exchange.
     * fetchUser, tweet and tweetWithMedia each build their own client instead.
     */
    public Twitter twitter;
    /**
     * Held between the browser step and the callback, because the exchange needs the same request
     * token that produced the authorization URL.
     */
    private RequestToken requestToken;
    private AccessToken accessToken;

    private String callbackUrl;

    private AuthListener listener;

    /**
     * When true, authorize always starts a fresh browser login, even if a token is stored.
     */
    private boolean authReady = false;

    public interface AuthListener {
        void onUserVerified(User user);
        void onAccessTokenFailed();
        void onRequestFailed();
    }

    public TwitterAuth(Context context, String callbackUrl) {
        this.context = context;
        this.callbackUrl = callbackUrl;
    }

    public void onNewIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null && uri.toString().startsWith(callbackUrl)) {
                handleCallback(uri);
            }
        }
    }

    /**
     * Twitterの認証を行う。
     */
    public class RequestTokenTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... params) {
            try {
                twitter = createAuthorizedTwitter();
                requestToken = twitter.getOAuthRequestToken(callbackUrl);
                return requestToken.getAuthorizationURL();
            } catch (TwitterException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String url) {
            if (url != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            } else {
                listener.onRequestFailed();
            }
        }
    }

    /**
     * コールバック処理を行う。 Uriを受け取ってOAuthの情報を取得する。
     *
     * @param uri
     */
    public void handleCallback(Uri uri) {
        // A missing parameter gives null, which AccessTokenTask turns into onAccessTokenFailed.
        String verifier = uri.getQueryParameter("oauth_verifier");
        new AccessTokenTask().execute(verifier);
    }

    // AccessTokenとかユーザ情報取得。
    private class AccessTokenTask extends AsyncTask<String, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(String... params) {
            String verifier = params[0];
            try {
                if (verifier != null) {
                    // This local token shadows the field. saveAccessToken writes both the field
                    // and the two preferences, so isAuthorized returns true afterwards.
                    AccessToken accessToken = twitter.getOAuthAccessToken(requestToken,
                            verifier);
                    saveAccessToken(accessToken);
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // ユーザー情報を取得する。
                loadUser();
            } else {
                listener.onAccessTokenFailed();
            }
        }
    }

    private class VerifyCredentialsTask extends AsyncTask<String, Void, User>
    {
        @Override
        protected User doInBackground(String... params) {
            return fetchUser();
        }

        @Override
        protected void onPostExecute(User user) {
            super.onPostExecute(user);
            if(user != null) {
                listener.onUserVerified(user);
            } else {
                // A null user is reported through onRequestFailed, the same callback used when the
                // request token fails.
                listener.onRequestFailed();
            }
        }
    }

    public void authorize() {
        // Example: a stored token with authReady false skips the browser and verifies the user at
        // once. No stored token, or authReady true, starts the request-token flow.
        if(isAuthorized() && !authReady) {
            twitter = createAuthorizedTwitter();
            loadUser();
        } else {
            new RequestTokenTask().execute();
        }
    }

    public void loadUser() {
        new VerifyCredentialsTask().execute();
    }

    private User fetchUser() {

        // A separate client is built for each call, and the access token is attached only when
        // both preferences are present.
        Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
        if (isAuthorized()) {
            twitter.setOAuthAccessToken(getAccessToken());
        }

        try {
            return twitter.verifyCredentials();
        } catch (TwitterException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    public boolean isAuthorized() {
        AccessToken token = loadAccessToken();
        // Preferences are read on each call, and through loadAccessToken this also refreshes the
        // accessToken field.
        return (token != null) ? true : false;
    }

    private AccessToken loadAccessToken() {
        String token = PreferenceHelper.getStringPreference(context, "TW_ACCESS_TOKEN");
        String tokenSecret = PreferenceHelper.getStringPreference(context,
                "TW_ACCESS_TOKEN_SECRET");
        // Both token and secret must be stored; if either is missing, the user counts as not
        // authorized.
        if (token != null && tokenSecret != null) {
            return accessToken = new AccessToken(token, tokenSecret);
        } else {
            return null;
        }
    }

    private void saveAccessToken(AccessToken accesToken) {
        this.accessToken = accesToken;

        PreferenceHelper.putStringPreference(context, "TW_ACCESS_TOKEN",
                accesToken.getToken());
        PreferenceHelper.putStringPreference(context, "TW_ACCESS_TOKEN_SECRET",
                accesToken.getTokenSecret());
    }

    public AccessToken getAccessToken() {
        return loadAccessToken();
    }

    public void clearAccessToken() {
        // Only the preferences are cleared. The accessToken field keeps its last value, but
        // isAuthorized reads preferences and so returns false.
        PreferenceHelper.removePreference(context, "TW_ACCESS_TOKEN");
        PreferenceHelper.removePreference(context, "TW_ACCESS_TOKEN_SECRET");
    }

    public int tweet(String post) {
        Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
        if (isAuthorized()) {
            twitter.setOAuthAccessToken(getAccessToken());
        }

        try {
            StatusUpdate status = new StatusUpdate(post);
            twitter.updateStatus(status);
            // Returns 200 on success, 187 when the exception's error code is 187, and 999 for any
            // other TwitterException.
            return 200;
        } catch (TwitterException e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            if (e.getErrorCode() == 187) {
                return 187;
            } else {
                return 999;
            }
        }
    }

    /**
     * Twitterにメディア付きで投稿する
     *
     * @param file
     *            画像
     * @param post
     *            投稿本文
     * @return boolean
     */
    public boolean tweetWithMedia(File file, String post) {
        Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
        if (isAuthorized()) {
            twitter.setOAuthAccessToken(getAccessToken());
        }
        try {
            StatusUpdate status = new StatusUpdate(post);
            // The file is attached to the same status, and any TwitterException yields false.
            status.setMedia(file);
            twitter.updateStatus(status);
            return true;
        } catch (TwitterException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Twitterオブジェクトを生成して返す
     *
     * @return Twitter twitter
     */
    private Twitter createAuthorizedTwitter() {
        Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
        AccessToken token = loadAccessToken();
        // Sets whatever loadAccessToken returns, which is null when nothing is stored, so a first
        // login starts with no access token.
        twitter.setOAuthAccessToken(token);
        return twitter;
    }

    public void setAuthReady(boolean state) {
        authReady = state;
    }

    public void setAuthListener(AuthListener listener) {
        synchronized (this) {
            this.listener = listener;
        }
    }
}
