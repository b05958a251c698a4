/*
 * Shares to Twitter either a shift image with a formatted shift-time message (share type 0) or
 * plain text (type 1). onCreate reads the callback URL and the share data from intent extras,
 * builds a TwitterAuth and starts authorization. A verified user opens DialogTwitterShare, whose
 * share and account-change callbacks post on a background thread and report back on the main
 * thread through a Handler. The justCreated and finishOnResume flags finish the activity when it
 * resumes without a preceding onNewIntent, which forwards the intent to TwitterAuth.
 */
package jp.co.solnevan.shiftboard.activity.twitter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.task.TwitterAuth;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.view.DialogTwitterShare;

import twitter4j.User;

public class TwitterShareBaseActivity extends BaseTabFragmentActivity
implements DialogTwitterShare.OnDialogTwitterShareListener {
	
	/**
	 * Lets the first onResume after onCreate skip the finish check.
	 */
	private boolean justCreated;
	/**
	 * Cleared by onNewIntent so the resume that follows keeps the activity open; onResume sets it
	 * back to true every time.
	 */
	private boolean finishOnResume;
	
	private TwitterAuth twitterAuth;
	private DialogTwitterShare shareDialog;
	
	private String shareText;
	private String imagePath;
	/**
	 * 0 means image share and 1 means text share; any other value starts no authorization in
	 * onCreate and shares nothing in shareByType.
	 */
	private int shareType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			// 縦向きに固定
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		justCreated = true;
		finishOnResume = true;
		
		Intent intent = getIntent();
		
		String callBackUrl = intent.getStringExtra("key_call_back_url");
		
		twitterAuth = new TwitterAuth(this, callBackUrl);
		
		// Authorization starts only when a callback URL is present and the data for the chosen
		// share type is non-empty.
		if (!TextUtils.isEmpty(callBackUrl)) {//認証URLがあるときのみ処理を行う
			shareType = intent.getIntExtra("key_share_type", 0);
			
			switch (shareType) {
			case 0:// シフト画像シェア
				imagePath = intent.getStringExtra("key_share_image_path");
				String shiftTime = intent.getStringExtra("key_share_shift_time");
				if (!TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(shiftTime)) {
					// Builds the tweet body from the shift time, which is given in minutes.
					shareText = formatShiftTimeMessage(shiftTime);
					
					startAuthorization(false);
				}
				break;
			case 1:// テキストシェア
				shareText = intent.getStringExtra("key_share_message");
				if (!TextUtils.isEmpty(shareText)) {
					startAuthorization(false);
				}
				break;
			}
		}else{// 認証URLがない場合は終了する。
			finish();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Marks this resume as coming from a new intent, then passes the intent on to TwitterAuth.
		if(twitterAuth!=null){
			finishOnResume = false;
			twitterAuth.onNewIntent(intent);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(justCreated) {
			justCreated = false;
			return;
		}
		
		if(finishOnResume){// NewIntent()から呼ばれていない場合の時だけFinishする。
			if(shareDialog!=null){
				shareDialog.onPause();
				shareDialog.dismiss();
			}
			finish();
		}
		
		// 次回のonResume()に備えてフラグを戻す
		finishOnResume = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shareDialog != null) {
			shareDialog.dismiss();
		}
	}
	
	@Override
	public void onCancel() {
		if (shareDialog != null) {
			shareDialog.dismiss();
		}
		finish();
	}
	
	@Override
	public void onAccountClick(String share_message, int shareType) {
		// アカウント変更をクリック
		shareText = share_message;
		if (shareDialog != null) {
			shareDialog.dismiss();
		}
		if (AppUtils.isNetworkConnected(this)) {
			// The stored token is cleared first so that the restarted authorization, called with
			// checkAuth true, can sign in a different account.
			twitterAuth.clearAccessToken();
			startAuthorization(true);
		} else {
			showRetryPrompt(false);
		}
	}
	
	@Override
	public void onShare(String share_message, int shareType) {
		if (AppUtils.isNetworkConnected(this)) {
			shareText = share_message;
			shareByType();
		} else {
			showRetryPrompt(false);
		}
	}
	
	private void shareByType() {
		switch (shareType) {
		case 0:
			tweetWithImage();
			break;
		case 1:
			tweetText();
			break;
		}
	}
	
	private void tweetWithImage() {
		// The network call runs on a new thread, and the Handler, created on the calling main
		// thread, brings the result back so dialog dismissal and finish run on the UI thread.
		final File imageFile = new File(imagePath);
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean success = twitterAuth.tweetWithMedia(imageFile, shareText);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (shareDialog != null) {
							shareDialog.dismiss();
						}
						if (success) {
							finish();
						} else {
							showRetryPrompt(false);
						}
					}
				});
			}
		}).start();
	}
	
	private void tweetText() {
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int status = twitterAuth.tweet(shareText);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Status 200 finishes the activity, 187 shows the duplicate-post message,
						// and any other status shows the retry prompt.
						if (status == 200) {
							if (shareDialog != null) {
								shareDialog.dismiss();
							}
							finish();
						} else {
							if (shareDialog != null) {
								shareDialog.dismiss();
							}
							// 重複投稿エラー
							if (status == 187) {
								showErrorMessage(R.string.twitter_share_error_status_duplicate);
							} else {
								showRetryPrompt(false);
							}
						}
					}
				});
			}
		}).start();
	}
	
	private String formatShiftTimeMessage(String shiftTime) {
		// For example "570" gives hour 9 and minute 30, which fill the twitter_share_time_end
		// string; the hashtag text and link text are then appended, separated by spaces.
		int time = Integer.parseInt(shiftTime);
		int hour = time / 60;
		int minute = time % 60;
		return String.format("%s %s %s",
                getString(R.string.twitter_share_time_end, hour, minute),
                "#シフトボード #shiftboard",
                "https://app.example/lp/twitter/");
	}
	
	/**
	 * If failedAuth is true, closing the prompt finishes the activity. If it is false, the share
	 * dialog is dismissed and shown again in retry mode; when no dialog exists, only the prompt
	 * closes.
	 */
	private void showRetryPrompt(final boolean failedAuth) {
		DialogHelper2.showMaintenanceNoticeWithCallback(this, new DialogHelper2.DialogButtonListener() {
			@Override
			public void onButtonClick(DialogInterface dialog, int which, Object object) {
				if (failedAuth) {
					if (shareDialog != null) {
						shareDialog.dismiss();
					}
					finish();
				} else {
					if (shareDialog != null) {
						shareDialog.dismiss();
						shareDialog.show(
								getSupportFragmentManager(),
								null);
						shareDialog.setRetry(true);
					}
				}
			}
		}, 0, null);
	}
	
	/**
	 * Picks the image or text dialog variant by shareType and shows the verified account's screen
	 * name in it.
	 */
	private void showShareDialog(String twitterAccountName) {
		if (shareType == 0) {
			shareDialog = DialogTwitterShare.newImageShareInstance(
					-1,
					shareText,
					imagePath,
					twitterAccountName,
					false);
		} else {
			shareDialog = DialogTwitterShare.newTextShareInstance(
					-1,
					shareText,
					twitterAccountName,
					false);
		}
		shareDialog.show(
				getSupportFragmentManager(),
				null);
	}
	
	/**
	 * After the error dialog is acknowledged, the share dialog is closed and the activity
	 * finishes.
	 */
	private void showErrorMessage(int messageId) {
		DialogHelper2.showDialogWithMessageIdAndCallback(this, R.string.twitter_share_error_title, messageId,
				new DialogHelper2.DialogButtonListener() {
					@Override
					public void onButtonClick(DialogInterface dialog, int which, Object object) {
						if (shareDialog != null) {
							shareDialog.dismiss();
						}
						finish();
					}
				}, 0, null);
	}
	
	private void startAuthorization(boolean checkAuth) {
		// checkAuth is true only when the account is being changed; the listener then routes
		// success to the share dialog, request failure to a prompt that finishes, and token
		// failure straight to finish.
		twitterAuth.setAuthReady(checkAuth);
		twitterAuth.setAuthListener(new TwitterAuth.AuthListener() {
			@Override
			public void onUserVerified(User verifiedUser) {
				showShareDialog(verifiedUser.getScreenName());
			}
			@Override
			public void onRequestFailed() {
				showRetryPrompt(true);
			}
			@Override
			public void onAccessTokenFailed() {
				finish();
			}
		});
		twitterAuth.authorize();
	}
	
}
