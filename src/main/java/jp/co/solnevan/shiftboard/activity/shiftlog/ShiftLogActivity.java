/*
 * Shows the shift log for one shift, for a single day or for its month, as images of digits and
 * award messages. onCreate reads the shift ID from the launching intent, and each onResume
 * requests the shift record from the server. onScheduleLoaded stores the record, works out the day
 * and month award flags and kinds, and then showContent picks a sub tab. showDayView and
 * showMonthView each first call resetDigitViews to hide every digit and award view, then show only
 * what the data calls for. The three share buttons capture the log frame as a bitmap and pass it
 * to Twitter, LINE or Instagram, asking for storage permission first when requestPermissions says
 * a request is needed.
 */
package jp.co.solnevan.shiftboard.activity.shiftlog;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.Pairs;

import java.io.File;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.twitter.TwitterShareNoticeActivity;
import jp.co.solnevan.shiftboard.dto.ws.schedule.AwardParamDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleAwardOtherDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleRecordDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleRecordWsDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.repository.MediaStoreHelper;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.sns.InstagramShare;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.AwardUtils;
import jp.co.solnevan.shiftboard.util.BitmapFileUtil;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent2;
import jp.co.solnevan.shiftboard.utilx.FileUtils;

/**
 * シフトログ画面です。
 *
 */
public class ShiftLogActivity extends BaseTabFragmentActivity implements View.OnClickListener {

	/**
	 * Each share button has its own request code, so onRequestPermissionsResult can tell which
	 * share to resume once permission is granted.
	 */
	private static final int REQUEST_INDEX_FOR_SHARE_TWITTER = 11; // TwitterのSNSシェアをリクエストするコード.
	private static final int REQUEST_INDEX_FOR_SHARE_LINE = 12; // LINEのSNSシェアをリクエストするコード.
	private static final int REQUEST_INDEX_FOR_SHARE_INSTAGRAM = 13; // Instagramのシェアをリクエストするコード.

	private LinearLayout subTabLeftLayout;
	private LinearLayout subTabRightLayout;

	private TextView shopNameText;
	private FrameLayout logLayout;
	private ImageView logBgImage;
	private View marginView;

	private TextView titleText;
	private TextView timeText;
	private ImageView awardDigitCommaImage;
	private ImageView awardDigit1Image;
	private ImageView awardDigit2Image;
	private ImageView awardDigit3Image;
	private ImageView awardDigit4Image;
	private ImageView awardImage;
	private ImageView awardHeadImage;
	private ImageView awardFootImage;
	private TextView awardSpecifyCmntText;
	private FrameLayout awardOtherLayout;
	private TextView awardOtherText;
	private ImageView[] awardOtherImages = new ImageView[3];

	private ImageView salaryDigitEnImage;
	private ImageView salaryDigitCommaImage;
	private ImageView salaryDigit1Image;
	private ImageView salaryDigit2Image;
	private ImageView salaryDigit3Image;
	private ImageView salaryDigit4Image;
	private ImageView salaryDigit5Image;
	private ImageView salaryDigit6Image;

	private LinearLayout thisShiftCountLayout;
	private ImageView shiftDigitCommaImage;
	private ImageView shiftDigit1Image;
	private ImageView shiftDigit2Image;
	private ImageView shiftDigit3Image;
	private ImageView shiftDigit4Image;
	private TextView thisShiftCountHeadText;
	private TextView thisShiftCountFootText;

	private LinearLayout thisShiftTimeLayout;
	private ImageView timeDigitCommaImage;
	private ImageView timeDigit1Image;
	private ImageView timeDigit2Image;
	private ImageView timeDigit3Image;
	private ImageView timeDigit4Image;
	private TextView thisShiftTimeHeadText;
	private TextView thisShiftTimeFootText;

	private LinearLayout snsShareLayout;

	private int subTab; // サブタブ フラグ  0:初期値 1:日のログ 2:月のログ
	private String cassetteId; // シフトログ対象のシフトID
	/**
	 * This is null until the first successful load, and every show method reads it, so no view
	 * method may run before onScheduleLoaded has set it.
	 */
	private ScheduleRecordDto scheduleRecord; // シフト実績
	private String specifyComment; // 特定コメント
	private ScheduleAwardOtherDto otherAward; // その他アワード

	private int dayAwardKind; // 日のアワード種別(複数ある場合、最小のアワード種別)
	private int monthAwardKind; // 月のアワード種別(複数ある場合、最小のアワード種別)
	/**
	 * showAwardMark handles only 1 (day award), 2 (specific comment) and 3 (other award). The
	 * value comes from AwardUtils.getAwardStyle and is set only while hasAward is true.
	 */
	private int awardKind; // 日のアワード表示種別
	/**
	 * This also goes to resetDigitViews for the day view, where it picks the frame and the digit
	 * colour.
	 */
	private boolean hasAward; // 日に関してアワード有無
	private boolean hasMonthAward; // 月に関してアワード有り

	/**
	 * アワード画像
	 * @param award 有り：true 無し：fale
	 */
	private void updateAwardImage(boolean award) {
		// Month kinds 21 and 22 put a number in the award digits, either the month's shift count
		// or the month's minutes as hours, between a head image and a foot image. Kinds 20, 23 and
		// 24 show a single head image, and any other kind sets no image resource.
		if (award) {
			switch (monthAwardKind) {
			case 20:
				this.awardHeadImage.setImageResource(R.drawable.msg_16);
				break;
			case 21:
				showAwardDigits(this.scheduleRecord.monthScheduleCnt);
				this.awardHeadImage.setImageResource(R.drawable.msg_left02);
				this.awardFootImage.setImageResource(R.drawable.msg_09_right);
				this.awardFootImage.setVisibility(View.VISIBLE);
				break;
			case 22:
				String monthWorkHours = AwardUtils.minutesToHours(this.scheduleRecord.monthWorkMinutesSum);
				showAwardDigits(monthWorkHours);
				this.awardHeadImage.setImageResource(R.drawable.msg_left02);
				this.awardFootImage.setImageResource(R.drawable.msg_08_right);
				this.awardFootImage.setVisibility(View.VISIBLE);
				break;
			case 23:
				this.awardHeadImage.setImageResource(R.drawable.msg_04);
				break;
			case 24:
				this.awardHeadImage.setImageResource(R.drawable.msg_05);
				break;
			}
		} else {
			this.awardHeadImage.setImageResource(R.drawable.msg_00);
		}

		// The head image is made visible on both branches, because resetDigitViews hid it just
		// before.
		this.awardHeadImage.setVisibility(View.VISIBLE);
	}

	/**
	 * 表示を未初期化状態に初期化する
	 * @param awardDayMonth - true(Day), false(Month)
	 */
	private void resetDigitViews(boolean awardDayMonth) {
		// アワード表示初期化
		this.awardDigitCommaImage.setVisibility(View.GONE);
		// Every digit, comma and award view starts hidden because the show methods only ever make
		// views VISIBLE. Without this reset, an earlier number would stay on screen: after showing
		// a count of "1234", showing "5" would leave the slots for 2, 3 and 4 still lit.
		this.awardDigit1Image.setVisibility(View.GONE);
		this.awardDigit2Image.setVisibility(View.GONE);
		this.awardDigit3Image.setVisibility(View.GONE);
		this.awardDigit4Image.setVisibility(View.GONE);
		this.awardImage.setVisibility(View.GONE);
		this.awardHeadImage.setVisibility(View.GONE);
		this.awardFootImage.setVisibility(View.GONE);
		this.awardSpecifyCmntText.setVisibility(View.GONE);
		this.awardOtherLayout.setVisibility(View.GONE);

		// 給与表示初期化
		this.salaryDigitEnImage.setVisibility(View.GONE);
		this.salaryDigitCommaImage.setVisibility(View.GONE);
		this.salaryDigit1Image.setVisibility(View.GONE);
		this.salaryDigit2Image.setVisibility(View.GONE);
		this.salaryDigit3Image.setVisibility(View.GONE);
		this.salaryDigit4Image.setVisibility(View.GONE);
		this.salaryDigit5Image.setVisibility(View.GONE);
		this.salaryDigit6Image.setVisibility(View.GONE);

		// 出勤回数表示初期化
		this.shiftDigitCommaImage.setVisibility(View.GONE);
		this.shiftDigit1Image.setVisibility(View.GONE);
		this.shiftDigit2Image.setVisibility(View.GONE);
		this.shiftDigit3Image.setVisibility(View.GONE);
		this.shiftDigit4Image.setVisibility(View.GONE);

		// この勤務時間表示初期化
		this.timeDigitCommaImage.setVisibility(View.GONE);
		this.timeDigit1Image.setVisibility(View.GONE);
		this.timeDigit2Image.setVisibility(View.GONE);
		this.timeDigit3Image.setVisibility(View.GONE);
		this.timeDigit4Image.setVisibility(View.GONE);

		// 背景フレームの初期化
		this.logBgImage.setImageResource(awardDayMonth ? R.drawable.frame_01 : R.drawable.frame_02);

		// 給与・回数・時間の数字は同じ色で表示する
		int digitColor = ContextCompat.getColor(this, awardDayMonth ? R.color.text_salary : R.color.text_confirm);
		// SRC_ATOP paints the colour only over the drawable's own pixels and keeps its transparent
		// areas, so the same digit drawables can appear in either colour.
		ColorFilter digitColorFilter = new PorterDuffColorFilter(digitColor, PorterDuff.Mode.SRC_ATOP);
		this.salaryDigitEnImage.setColorFilter(digitColorFilter);
		this.salaryDigitCommaImage.setColorFilter(digitColorFilter);
		this.salaryDigit1Image.setColorFilter(digitColorFilter);
		this.salaryDigit2Image.setColorFilter(digitColorFilter);
		this.salaryDigit3Image.setColorFilter(digitColorFilter);
		this.salaryDigit4Image.setColorFilter(digitColorFilter);
		this.salaryDigit5Image.setColorFilter(digitColorFilter);
		this.salaryDigit6Image.setColorFilter(digitColorFilter);

		this.shiftDigitCommaImage.setColorFilter(digitColorFilter);
		this.shiftDigit1Image.setColorFilter(digitColorFilter);
		this.shiftDigit2Image.setColorFilter(digitColorFilter);
		this.shiftDigit3Image.setColorFilter(digitColorFilter);
		this.shiftDigit4Image.setColorFilter(digitColorFilter);

		this.timeDigitCommaImage.setColorFilter(digitColorFilter);
		this.timeDigit1Image.setColorFilter(digitColorFilter);
		this.timeDigit2Image.setColorFilter(digitColorFilter);
		this.timeDigit3Image.setColorFilter(digitColorFilter);
		this.timeDigit4Image.setColorFilter(digitColorFilter);
	}

	/**
	 * 給与を表示します。
	 * @param sftSalary シフト給与
	 */
	private void showSalaryDigits(String sftSalary) {
		// 最大表示値は6ケタ
		if (Integer.parseInt(sftSalary) >= 1000000) {
			sftSalary = String.valueOf(999999);
		}
		
		/*
		 * 給与を、1の位から順に取り出して、分岐処理します。
		 */
		this.salaryDigitEnImage.setVisibility(View.VISIBLE);
		List<String> digits = AwardUtils.splitCharsReversed(sftSalary);
		// More than three digits calls for the thousands comma. For example "45000" gives five
		// entries, so the comma shows and slots 1 to 5 get 0, 0, 0, 5, 4.
		if (digits.size() > 3) {
			this.salaryDigitCommaImage.setVisibility(View.VISIBLE);
		}
		// Each entry's digit becomes the image level, which selects that digit's drawable. Slots
		// the loop does not reach stay hidden from the reset.
		for (int index = 0; index < digits.size(); index++) {
			switch (index) {
			case 0:
				this.salaryDigit1Image.setImageLevel(Integer.parseInt(digits.get(index)));
				this.salaryDigit1Image.setVisibility(View.VISIBLE);
				break;
			case 1:
				this.salaryDigit2Image.setImageLevel(Integer.parseInt(digits.get(index)));
				this.salaryDigit2Image.setVisibility(View.VISIBLE);
				break;
			case 2:
				this.salaryDigit3Image.setImageLevel(Integer.parseInt(digits.get(index)));
				this.salaryDigit3Image.setVisibility(View.VISIBLE);
				break;
			case 3:
				this.salaryDigit4Image.setImageLevel(Integer.parseInt(digits.get(index)));
				this.salaryDigit4Image.setVisibility(View.VISIBLE);
				break;
			case 4:
				this.salaryDigit5Image.setImageLevel(Integer.parseInt(digits.get(index)));
				this.salaryDigit5Image.setVisibility(View.VISIBLE);
				break;
			case 5:
				this.salaryDigit6Image.setImageLevel(Integer.parseInt(digits.get(index)));
				this.salaryDigit6Image.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * シフト回数を表示する
	 * @param groupScheduleCnt 出勤回数
	 */
	private void showShiftCountDigits(String groupScheduleCnt) {
		/*
		 * 出勤回数を、1の位から順に取り出して、分岐処理します。
		 */
		List<String> digits = AwardUtils.splitCharsReversed(groupScheduleCnt);
		// There are only four slots, so for a count such as "12345" the fifth entry matches no
		// case and is dropped, while the comma is still shown.
		if (digits.size() > 3) {
			this.shiftDigitCommaImage.setVisibility(View.VISIBLE);
		}
		for (int index = 0; index < digits.size(); index++) {
			switch (index) {
			case 0:
				this.shiftDigit1Image.setImageLevel(Integer.parseInt(digits.get(index)));
				this.shiftDigit1Image.setVisibility(View.VISIBLE);
				break;
			case 1:
				this.shiftDigit2Image.setImageLevel(Integer.parseInt(digits.get(index)));
				this.shiftDigit2Image.setVisibility(View.VISIBLE);
				break;
			case 2:
				this.shiftDigit3Image.setImageLevel(Integer.parseInt(digits.get(index)));
				this.shiftDigit3Image.setVisibility(View.VISIBLE);
				break;
			case 3:
				this.shiftDigit4Image.setImageLevel(Integer.parseInt(digits.get(index)));
				this.shiftDigit4Image.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * この勤務時間を表示する
	 * @param dispTime - この勤務時間
	 */
	private void showTimeDigits(String dispTime) {
		// The input is an hours string from AwardUtils.minutesToHours. The same four-slot layout
		// means a fifth digit would not appear.
		List<String> digits = AwardUtils.splitCharsReversed(dispTime);
		if (digits.size() > 3) {
			this.timeDigitCommaImage.setVisibility(View.VISIBLE);
		}
		for (int index = 0; index < digits.size(); index++) {
			switch (index) {
			case 0:
				this.timeDigit1Image.setImageLevel(Integer.parseInt(digits.get(index)));
				this.timeDigit1Image.setVisibility(View.VISIBLE);
				break;
			case 1:
				this.timeDigit2Image.setImageLevel(Integer.parseInt(digits.get(index)));
				this.timeDigit2Image.setVisibility(View.VISIBLE);
				break;
			case 2:
				this.timeDigit3Image.setImageLevel(Integer.parseInt(digits.get(index)));
				this.timeDigit3Image.setVisibility(View.VISIBLE);
				break;
			case 3:
				this.timeDigit4Image.setImageLevel(Integer.parseInt(digits.get(index)));
				this.timeDigit4Image.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * インスタグラムにシェアする
	 */
	private void shareToInstagram() {
		// The Instagram flow checks the app is installed, captures the log frame, saves it to the
		// gallery, and shares the returned Uri tagged with this screen's label.
		InstagramShare instagramHelper = new InstagramShare(ShiftLogActivity.this);
		// インストールの有無
		if (!instagramHelper.isInstalled()) {
			showAlertDialog(R.string.dialog_common_instagram_not_installed_title, R.string.dialog_common_instagram_not_installed_body);
			return;
		}

		MediaStoreHelper mediaStoreHelper = new MediaStoreHelper(this);

		// Only logLayout is captured, so the shared image is whatever that frame currently draws
		// for the selected sub tab.
		Bitmap screenShotBitmap = AppUtils.captureViewBitmap(this.logLayout);
		Uri uri = mediaStoreHelper.saveBitmapToGallery(screenShotBitmap);
		// A null Uri means the gallery save failed. A message dialog with title id 0 is shown and
		// nothing is shared.
		if (null == uri) {
			showAlertDialog(0, R.string.dialog_common_share_failed_body);
			return;
		}
		instagramHelper.share(uri, ScreenCode.SB_SET_045.getLabel());
	}

	/**
	 * LINEにシェアする
	 */
	private void shareToLine() {

		// インストールの有無
		if (!AppUtils.isLineInstalled(getApplicationContext())) {

			// ダイアログ表示
			AlertDialog alertDialog = DialogHelper2.createSimpleDialogBuilder(this, R.string.dialog_line_no_title,
					R.string.dialog_line_no_msg, null)
					.create();
			// A tap outside this dialog does not close it, the same as the dialogs from
			// showAlertDialog.
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();

			return;
		}

		// LINE is given a file path rather than a Uri, so the saved image's Uri is turned back
		// into a path. If either step fails, the share ends quietly with no dialog.
		MediaStoreHelper mediaStoreHelper = new MediaStoreHelper(this);

		Bitmap screenShotBitmap = AppUtils.captureViewBitmap(this.logLayout);
		Uri uri = mediaStoreHelper.saveBitmapToGallery(screenShotBitmap);

		if (null == uri) {
			// 保存に失敗した場合
			return;
		}

		String mediaPath = mediaStoreHelper.getImagePathFromUri(uri);

		if (null == mediaPath) {
			// パス情報の取得に失敗した場合
			return;
		}

		AppUtils.openLineImage(this, mediaPath);
	}

	/**
	 * ツイッターにシェアする
	 */
	private void shareToTwitter() {
		// Without a network connection the maintenance notice is shown, and no capture or file
		// write takes place.
		if (!AppUtils.isNetworkConnected(getApplicationContext())) {
			DialogHelper2.showMaintenanceNotice(this);
			return;
		}

		// The Twitter folder under the cache directory is deleted before each share, so no image
		// from an earlier share is left there.
		String filePath = getCacheDir() + "/Twitter/";
		FileUtils.deleteRecursive(new File(filePath));

		Bitmap screenShotBitmap = AppUtils.captureViewBitmap(this.logLayout);
		String fileName = "shiftLog.jpg";
		boolean saved = BitmapFileUtil.saveBitmapToFile(getApplicationContext(), filePath, fileName,
				screenShotBitmap);
		// If saving fails, no activity starts and no message is shown.
		if (saved) {
			// The notice activity gets a callback URL, the full image path (the folder plus
			// shiftLog.jpg) and the shift's workMinutes for the tweet text.
			Intent i = new Intent(this, TwitterShareNoticeActivity.class);
			i.putExtra("key_call_back_url",
					"shiftboard://oauth/twitter_login_notice");

			// シェアイメージのファイルパス指定
			i.putExtra("key_share_image_path", filePath + fileName);
			// ツイートに表示されるシフト時間を指定
			i.putExtra("key_share_shift_time", scheduleRecord.workMinutes);
			startActivity(i);
		}
	}

	/**
	 * アラートダイアログを表示します。
	 * @param titleId - タイトルリソースID
	 * @param messageId - メッセージリソースID
	 */
	private void showAlertDialog(int titleId, int messageId) {
		// This builds a simple dialog from string resource ids and shows it, and a tap outside
		// does not dismiss it. It is used by the Instagram paths for a missing app and for a
		// failed save.
		AlertDialog dialog = DialogHelper2.createSimpleDialogBuilder(
				ShiftLogActivity.this, titleId, messageId, null).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * シフト実績データ取得成功時の処理
	 * @param result シフト実績
	 */
	private void onScheduleLoaded(ScheduleRecordWsDto result) {
		// A response without a record changes no field and no view, so the tabs and share bar stay
		// hidden until a later load succeeds.
		if (null == result.scheduleRecord) {
			return;
		}

		this.scheduleRecord = result.scheduleRecord;

		// 日　アワード 最小の種別を取得する
		if (null != result.scheduleAwardDayMod) {
			// dayAwardKind holds the smallest kind in the list, and a result of 0 is treated as no
			// day award.
			this.dayAwardKind = AwardUtils.minDayAwardKind(result.scheduleAwardDayMod);
			if (0 != this.dayAwardKind) {
				this.hasAward = true;
			}
		}

		// 特定コメント
		if (null != result.specifyCmnt) {
			// Any specific comment counts as an award, and its HTML is built once here for
			// showSpecifyComment to display.
			this.hasAward = true;

			this.specifyComment = AwardUtils.buildFirstCommentHtml(result.specifyCmnt);
		}

		// その他アワード
		if (null != result.scheduleAwardOther) {
			this.otherAward = AwardUtils.getFirstOtherAward(result.scheduleAwardOther);
			if (null != this.otherAward) {
				this.hasAward = true;
			}
		}

		if (this.hasAward) {
			// The style is chosen from all three sources at once: the day kind, the comment and
			// the other award. When none exists this is skipped, and showAwardMark does not read
			// awardKind because hasAward is false.
			this.awardKind = AwardUtils.getAwardStyle(this.dayAwardKind, this.specifyComment, this.otherAward);
		}

		// 月のアワード
		if (null != result.scheduleAwardMonMod) {
			// The month flag is kept apart from the day flag, so the month tab can show an award
			// while the day tab shows none, and the other way round.
			this.monthAwardKind = AwardUtils.minMonAwardKind(result.scheduleAwardMonMod);
			if (0 != monthAwardKind) {
				this.hasMonthAward = true;
			}
		}

		// 表示
		showContent();
	}

	/**
	 * サブタブを選択します。
	 * @param tab - 選択するサブタブ
	 */
	private void selectSubTab(int tab) {
		// A tab is drawn only when it differs from subTab, so tapping the tab already shown does
		// nothing. Because of this rule, when showContent passes back a subTab that is already set
		// on a later reload, this call draws nothing.
		if (tab == 1 && this.subTab != 1) {
			// 日のログ表示
			this.subTab = 1;
			showDayView();
		} else if (tab == 2 && this.subTab != 2) {
			// 月のログ表示
			this.subTab = 2;
			showMonthView();
		}
	}

	/**
	 * シフトログを読み込みする
	 * @param cassetteId - カセットID
	 */
	private void loadShiftLog(String cassetteId) {
		// リクエストのパラメータ設定
		List params = Pairs.newBuilder()
				.add("sftId", cassetteId) // シフトID
				// 通知既読フラグ
				.add("noticeReadF", "1")
				// リンクシフト判定フラグ
				.add("sftType", DialogHelper.toLinkFlag(cassetteId))
				.build();
		// The request sends the shift ID, a notice-read flag of "1", and a link-shift flag worked
		// out from the same ID. The listener passes a success on to onScheduleLoaded.
		ApiRequests.requestScheduleRecord(this, new FragmentApiTask.ResultListener<ScheduleRecordWsDto>() {
			@Override
			public void onSuccess(ScheduleRecordWsDto result) {
				onScheduleLoaded(result);
			}

			@Override
			public void onError(int code, ScheduleRecordWsDto result) {
				// An error body from the server gets the default error dialog. With no body, only
				// the numeric code goes to the system error dialog.
				if (result != null) {
					DialogHelper.showDefaultErrorDialog(ShiftLogActivity.this, result);
				} else {
					DialogHelper.showSystemErrorDialog(ShiftLogActivity.this, code);
				}
			}

			// Cancellation is ignored and leaves the screen as it was.
			@Override
			public void onCancelled() {
			}

		}, params, false);
	}

	/**
	 * 各サブタブを表示します。
	 */
	private void showContent() {
		// The shop name is placed into an HTML format string, so any markup in the resource styles
		// it.
		this.shopNameText.setText(Html.fromHtml(this.getString(R.string.shift_log_shop_name, this.scheduleRecord.shopNm)));

		// A subTab of 0 means no tab has been drawn yet, so the first load opens the day tab (1).
		selectSubTab(subTab != 0 ? subTab : 1);

		// The tabs and the share bar hidden in onCreate appear only here, after a record has
		// loaded.
		this.subTabLeftLayout.setVisibility(View.VISIBLE);
		this.subTabRightLayout.setVisibility(View.VISIBLE);
		this.snsShareLayout.setVisibility(View.VISIBLE);

		// The launching intent is returned with RESULT_OK, so the caller gets that result once a
		// log has been displayed.
		setResult(RESULT_OK, getIntent());
	}

	/**
	 * 数字イメージを表示する
	 * @param shiftValue - シフト値
	 */
	private void showAwardDigits(String shiftValue) {
		/*
		 * シフト値を、1の位から順に取り出して、分岐処理します。
		 * 1の位は常に0で表示します。
		 */
		List<String> digits = AwardUtils.splitCharsReversed(shiftValue);
		// This fills the award digits. The ones slot is forced to level 0 whatever the value, so
		// "123" gives slots 1 to 3 the levels 0, 2, 1 and reads as 120. With four slots, longer
		// values are cut short.
		if (digits.size() > 3) {
			this.awardDigitCommaImage.setVisibility(View.VISIBLE);
		}
		for (int index = 0; index < digits.size(); index++) {
			switch (index) {
			case 0:
				this.awardDigit1Image.setImageLevel(0);
				this.awardDigit1Image.setVisibility(View.VISIBLE);
				break;
			case 1:
				this.awardDigit2Image.setImageLevel(Integer.parseInt(digits.get(index)));
				this.awardDigit2Image.setVisibility(View.VISIBLE);
				break;
			case 2:
				this.awardDigit3Image.setImageLevel(Integer.parseInt(digits.get(index)));
				this.awardDigit3Image.setVisibility(View.VISIBLE);
				break;
			case 3:
				this.awardDigit4Image.setImageLevel(Integer.parseInt(digits.get(index)));
				this.awardDigit4Image.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * 日のログを表示します。
	 */
	private void showDayView() {
		// The left tab is marked selected, and the reset uses hasAward to choose the frame and the
		// digit colour.
		this.subTabLeftLayout.setSelected(true);
		this.subTabRightLayout.setSelected(false);

		resetDigitViews(hasAward);

		// タイトル・日付
		this.titleText.setText(Html.fromHtml(getString(R.string.shift_log_title_day)));

		// 勤務日時
		String dispTime = AwardUtils.formatTimeRange(scheduleRecord.startDt, scheduleRecord.endDt);
		// The start and end times are formatted as one range string and placed into the day time
		// template.
		this.timeText.setText(Html.fromHtml(getString(R.string.shift_log_time_day, dispTime)));

		// アワードマークを更新
		showAwardMark(hasAward);

		// 給与
		showSalaryDigits(scheduleRecord.sftSalary);

		// 出勤しているグループの数と勤務時間
		if (!hasAward || awardKind != 3) {
			// 出勤しているグループの数
			showShiftCountDigits(scheduleRecord.groupScheduleCnt);
			// This branch runs unless the day shows an other award (kind 3); in that case the
			// count and time rows are hidden and marginView takes their place. Otherwise both rows
			// show the group's totals for the day.
			this.thisShiftCountHeadText.setText(Html.fromHtml(this.getString(R.string.shift_log_this_group_day)));
			this.thisShiftCountFootText.setText(Html.fromHtml(this.getString(R.string.shift_log_shift_count)));
			this.thisShiftCountLayout.setVisibility(View.VISIBLE);
			// dispTime is reused here for the group's minutes converted to hours.
			dispTime = AwardUtils.minutesToHours(scheduleRecord.groupWorkMinutesSum);
			// この勤務時間の時間
			showTimeDigits(dispTime);
			this.thisShiftTimeHeadText.setText(Html.fromHtml(this.getString(R.string.shift_log_this_group_day)));
			this.thisShiftTimeFootText.setText(Html.fromHtml(this.getString(R.string.shift_log_time_count)));
			this.thisShiftTimeLayout.setVisibility(View.VISIBLE);

			this.marginView.setVisibility(View.GONE);
		} else {
			this.thisShiftCountLayout.setVisibility(View.GONE);
			this.thisShiftTimeLayout.setVisibility(View.GONE);
			this.marginView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * アワードマークを表示します。
	 * @param hasAward アワードがあるかどうか
	 */
	private void showAwardMark(boolean hasAward) {
		// With an award, awardKind picks one of three award displays. Without one, msg_00 fills
		// the awardImage slot.
		if (hasAward) {
			switch (awardKind) {
			case 1:
				// 日　アワード
				showDayAward();
				break;
			case 2:
				// 特定コメント
				showSpecifyComment();
				break;
			case 3:
				// その他アワード
				showOtherAward();
				break;
			}
		} else {
			this.awardImage.setImageResource(R.drawable.msg_00);
			this.awardImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 日のアワードを表示します。
	 */
	private void showDayAward() {
		// Day kinds 1 and 2 show a number in the award digits, either the group shift count or the
		// group minutes as hours, between head and foot images. Kinds 3 to 5 each show one fixed
		// image, and any other kind shows nothing.
		switch (dayAwardKind) {
		case 1:
			showAwardDigits(scheduleRecord.groupScheduleCnt);
			this.awardHeadImage.setImageResource(R.drawable.msg_left01);
			this.awardHeadImage.setVisibility(View.VISIBLE);
			this.awardFootImage.setImageResource(R.drawable.msg_07_right);
			this.awardFootImage.setVisibility(View.VISIBLE);
			break;
		case 2:
			String totalWorkHours = AwardUtils.minutesToHours(scheduleRecord.groupWorkMinutesSum);
			showAwardDigits(totalWorkHours);
			this.awardHeadImage.setImageResource(R.drawable.msg_left01);
			this.awardHeadImage.setVisibility(View.VISIBLE);
			this.awardFootImage.setImageResource(R.drawable.msg_06_right);
			this.awardFootImage.setVisibility(View.VISIBLE);
			break;
		case 3:
			this.awardImage.setImageResource(R.drawable.msg_01);
			this.awardImage.setVisibility(View.VISIBLE);
			break;
		case 4:
			this.awardImage.setImageResource(R.drawable.msg_02);
			this.awardImage.setVisibility(View.VISIBLE);
			break;
		case 5:
			this.awardImage.setImageResource(R.drawable.msg_03);
			this.awardImage.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * その他アワードを表示します。
	 */
	private void showOtherAward() {
		// The date comes from the shift's start. The all-area label is used only by kinds 31 and
		// 32.
		String date = AwardUtils.formatTime(scheduleRecord.startDt);
		String allArea = this.getString(R.string.shift_log_other_award_all_area);

		int star = 0;
		String otherHtmlText = null;
		String genre = null;
		String userName = null;
		String areaName = null;
		// Parameters are read by kind code: 01 is the user name, 02 the area, 03 the genre and 04
		// the star count. A later parameter with the same code replaces an earlier one, and other
		// codes are ignored.
		for (AwardParamDto awardParam : otherAward.awardParam) {
			String text = awardParam.text;

			if (TextUtils.isEmpty(text)) { // 空のパラメータは無視する
				continue;
			}

			String awardParamType = awardParam.kindCd;

			switch (awardParamType) {
			case "01":
				String userText = awardParam.text;
				userName = getString(R.string.shift_log_other_award_user, userText);
				break;
			case "02":
				String areaText = awardParam.text;
				areaName = getString(R.string.shift_log_other_award_area, areaText);
				break;
			case "03":
				String genreText = awardParam.text;
				genre = getString(R.string.shift_log_other_award_genre, genreText);
				break;
			case "04":
				String starText = awardParam.text;
				// A star text that is not numeric makes Integer.parseInt throw
				// NumberFormatException.
				star = Integer.parseInt(starText);
				break;
			}

		}

		// 表示幅
		int width = AwardUtils.getHalfScreenColumnSize(this);

		// This becomes 1 when findLineEnd of the built text is within the width, and stays 0
		// otherwise or when no text was built. It goes with the star count to the icon helper that
		// fills awardOtherImages.
		int ommyLineIndex = 0;

		// A non-numeric awardKind makes parseInt throw. Kinds 31 and 32 use the date and the
		// all-area label, 33 and 34 the genre and user, and 35 to 38 the area and user. Each pair
		// differs only in which icon helper runs, and any other kind builds no text and sets no
		// icons.
		switch (Integer.parseInt(otherAward.awardKind)) {
		case 31:
			otherHtmlText = AwardUtils.buildLabel(date, allArea, width);

			// 改行チェック
			ommyLineIndex = 0;
			if (otherHtmlText != null) {

				if (width >= AwardUtils.findLineEnd(otherHtmlText)) {
					ommyLineIndex = 1;
				}
			}

			AwardUtils.applyMsg10Icons(star, ommyLineIndex, this.awardOtherImages);
			break;
		case 32:
			otherHtmlText = AwardUtils.buildLabel(date, allArea, width);
			// 改行チェック
			ommyLineIndex = 0;
			if (otherHtmlText != null) {
				if (width >= AwardUtils.findLineEnd(otherHtmlText)) {
					ommyLineIndex = 1;
				}
			}

			AwardUtils.applyMsg11Icons(star, ommyLineIndex, this.awardOtherImages);
			break;
		case 33:
			otherHtmlText = AwardUtils.buildTruncatedLabel(date, genre, userName, width);
			// 改行チェック
			ommyLineIndex = 0;
			if (otherHtmlText != null) {
				if (width >= AwardUtils.findLineEnd(otherHtmlText)) {
					ommyLineIndex = 1;
				}
			}

			AwardUtils.applyMsg12Icons(star, ommyLineIndex, this.awardOtherImages);
			break;
		case 34:
			otherHtmlText = AwardUtils.buildTruncatedLabel(date, genre, userName, width);
			// 改行チェック
			ommyLineIndex = 0;
			if (otherHtmlText != null) {
				if (width >= AwardUtils.findLineEnd(otherHtmlText)) {
					ommyLineIndex = 1;
				}
			}

			AwardUtils.applyMsg13Icons(star, ommyLineIndex, this.awardOtherImages);
			break;
		case 35:
		case 37:
			otherHtmlText = AwardUtils.buildTruncatedLabel(date, areaName, userName, width);
			// 改行チェック
			ommyLineIndex = 0;
			if (otherHtmlText != null) {
				if (width >= AwardUtils.findLineEnd(otherHtmlText)) {
					ommyLineIndex = 1;
				}
			}

			AwardUtils.applyMsg14Icons(star, ommyLineIndex, this.awardOtherImages);
			break;
		case 36:
		case 38:
			otherHtmlText = AwardUtils.buildTruncatedLabel(date, areaName, userName, width);
            // 改行チェック
            ommyLineIndex = 0;
            if (otherHtmlText != null) {
                if (width >= AwardUtils.findLineEnd(otherHtmlText)) {
                    ommyLineIndex = 1;
                }
            }

            AwardUtils.applyMsg15Icons(star, ommyLineIndex, this.awardOtherImages);
			break;
		}

		// A built label is wrapped in bold tags and shown. Otherwise the text is hidden while the
		// layout still shows its icons.
		if (otherHtmlText != null) {
			String labelText = "<b>" + otherHtmlText + "</b>";
			this.awardOtherText.setText(Html.fromHtml(labelText));
			this.awardOtherText.setVisibility(View.VISIBLE);
		} else {
			this.awardOtherText.setVisibility(View.GONE);
		}

		// The layout is made visible in every case, including when no text was built.
		this.awardOtherLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * This is called only from showAwardMark for awardKind 2. It shows the HTML that
	 * onScheduleLoaded built from the first specific comment.
	 */
	private void showSpecifyComment() {
		this.awardSpecifyCmntText.setText(Html.fromHtml(this.specifyComment));
		this.awardSpecifyCmntText.setVisibility(View.VISIBLE);
	}


	/**
	 * 月のログを表示します。
	 */
	private void showMonthView() {
		// The right tab is marked selected, and the reset uses hasMonthAward to choose the frame
		// and the colour.
		this.subTabLeftLayout.setSelected(false);
		this.subTabRightLayout.setSelected(true);

		resetDigitViews(hasMonthAward);

		// タイトル・日付
		this.titleText.setText(Html.fromHtml(this.getString(R.string.shift_log_title_mon)));
		// The year and month are taken by parsing the shift's start date-time, so a month view
		// describes the month in which the shift starts.
		String yearMonth = DateUtils.formatYearMonth(DateUtils.parseDateTime(scheduleRecord.startDt));
		this.timeText.setText(Html.fromHtml(this.getString(R.string.shift_log_time_mon, yearMonth)));

		// Unlike the day view, the count and time rows here always show the month totals, and
		// marginView is always hidden.
		updateAwardImage(hasMonthAward);
		showSalaryDigits(scheduleRecord.monthSalarySum);
		showShiftCountDigits(scheduleRecord.monthScheduleCnt);
		this.thisShiftCountHeadText.setText(Html.fromHtml(this.getString(R.string.shift_log_this_group_mon)));
		this.thisShiftCountFootText.setText(Html.fromHtml(this.getString(R.string.shift_log_shift_count)));
		this.thisShiftCountLayout.setVisibility(View.VISIBLE);
		showTimeDigits(AwardUtils.minutesToHours(scheduleRecord.monthWorkMinutesSum));
		this.thisShiftTimeHeadText.setText(Html.fromHtml(this.getString(R.string.shift_log_this_group_mon)));
		this.thisShiftTimeFootText.setText(Html.fromHtml(this.getString(R.string.shift_log_time_count)));
		this.thisShiftTimeLayout.setVisibility(View.VISIBLE);

		this.marginView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The tapped view is disabled for a short time through DialogHelper before any tab switch
		// or share runs.
		DialogHelper.disableViewTemporarily(v, 1000);
		switch (v.getId()) {
		case R.id.sub_tab_left_layout:
			selectSubTab(1);
			break;
		case R.id.sub_tab_right_layout:
			selectSubTab(2);
			break;

		case R.id.include_common_sns_share_twitter_imageView:
			//Twitterへの共有ボタン押下
			AnalyticsTracker.trackActivityEvent(this, AnalyticsTracker.TrackingEvents.twitterNotificationTap);
			// Both storage permissions are asked for. When requestPermissions returns false the
			// share runs at once; otherwise it resumes in onRequestPermissionsResult under the
			// Twitter code.
			String[] permissionsTwitter = {
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE
			};
			if (!DialogHelper.requestPermissions(this, REQUEST_INDEX_FOR_SHARE_TWITTER, permissionsTwitter)) {
				shareToTwitter();
			}

			break;
		case R.id.include_common_sns_share_line_imageView:
			//LINEへの共有ボタン押下
			AnalyticsTracker.trackActivityEvent(this, AnalyticsTracker.TrackingEvents.lineNotificationTap);
			String[] permissionsLine = {
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE
			};

			// The LINE path works the same way and resumes under REQUEST_INDEX_FOR_SHARE_LINE.
			if (!DialogHelper.requestPermissions(this, REQUEST_INDEX_FOR_SHARE_LINE, permissionsLine)) {
				shareToLine();
			}

			break;
		case R.id.include_common_sns_share_instagram_imageView:
			//Instagramへの共有ボタン押下
			AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SET_045.getLabel(), TrackingEvent.SNS.getValue(), NotificationEvent.TAP.getValue(),
					TrackingEvent2.INSTAGRAM_NOTIFICATION.getValue(), null);
			String[] permissionsInstagram = {
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE
			};
			// The Instagram tap is logged through AnalyticsTracker2, unlike the other two buttons,
			// and its share resumes under REQUEST_INDEX_FOR_SHARE_INSTAGRAM.
			if (!DialogHelper.requestPermissions(this, REQUEST_INDEX_FOR_SHARE_INSTAGRAM, permissionsInstagram)) {
				shareToInstagram();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shift_log);

		Intent intent = getIntent();
		// A missing or empty shift ID finishes the activity.
		this.cassetteId = intent.getStringExtra("shiftboard.KEY_CASSETTE_ID");
		if (TextUtils.isEmpty(this.cassetteId)) {
			finish();
		}

		// Taps on both tab layouts go to onClick, and their labels come from the day and month
		// title strings.
		this.subTabLeftLayout = (LinearLayout) findViewById(R.id.sub_tab_left_layout);
		this.subTabLeftLayout.setOnClickListener(this);
		TextView subTabLeftText = (TextView) findViewById(R.id.sub_tab_left_text);
		subTabLeftText.setText(this.getString(R.string.day_title));
		this.subTabRightLayout = (LinearLayout) findViewById(R.id.sub_tab_right_layout);
		this.subTabRightLayout.setOnClickListener(this);
		TextView subTabRightText = (TextView) findViewById(R.id.sub_tab_right_text);
		subTabRightText.setText(this.getString(R.string.month_title));

		this.shopNameText = (TextView) findViewById(R.id.shift_log_shop_name_text);
		this.logLayout = (FrameLayout) findViewById(R.id.shift_log_log_layout);
		this.logBgImage = (ImageView) findViewById(R.id.shift_log_log_bg_image);
		this.marginView = findViewById(R.id.shift_log_margin_view);

		this.titleText = (TextView) findViewById(R.id.shift_log_title_text);
		this.timeText = (TextView) findViewById(R.id.shift_log_time_text);
		this.awardDigitCommaImage = (ImageView) findViewById(R.id.shift_log_award_digit_comma_image);
		this.awardDigit1Image = (ImageView) findViewById(R.id.shift_log_award_digit_1_image);
		this.awardDigit2Image = (ImageView) findViewById(R.id.shift_log_award_digit_2_image);
		this.awardDigit3Image = (ImageView) findViewById(R.id.shift_log_award_digit_3_image);
		this.awardDigit4Image = (ImageView) findViewById(R.id.shift_log_award_digit_4_image);
		this.awardImage = (ImageView) findViewById(R.id.shift_log_award_image);
		this.awardHeadImage = (ImageView) findViewById(R.id.shift_log_award_head_image);
		this.awardFootImage = (ImageView) findViewById(R.id.shift_log_award_foot_image);
		this.awardSpecifyCmntText = (TextView) findViewById(R.id.shift_log_award_specifycmnt_text);
		this.awardOtherLayout = (FrameLayout) findViewById(R.id.shift_log_award_other_layout);
		this.awardOtherText = (TextView) findViewById(R.id.shift_log_award_other_text);
		// The array order is left, right, center, and the icon helpers in showOtherAward receive
		// it in that order.
		this.awardOtherImages[0] = (ImageView) findViewById(R.id.shift_log_award_other_image_left);
		this.awardOtherImages[1] = (ImageView) findViewById(R.id.shift_log_award_other_image_right);
		this.awardOtherImages[2] = (ImageView) findViewById(R.id.shift_log_award_other_image_center);

		this.salaryDigitEnImage = (ImageView) findViewById(R.id.shift_log_salary_digit_en_image);
		this.salaryDigitCommaImage = (ImageView) findViewById(R.id.shift_log_salary_digit_comma_image);
		this.salaryDigit1Image = (ImageView) findViewById(R.id.shift_log_salary_digit_1_image);
		this.salaryDigit2Image = (ImageView) findViewById(R.id.shift_log_salary_digit_2_image);
		this.salaryDigit3Image = (ImageView) findViewById(R.id.shift_log_salary_digit_3_image);
		this.salaryDigit4Image = (ImageView) findViewById(R.id.shift_log_salary_digit_4_image);
		this.salaryDigit5Image = (ImageView) findViewById(R.id.shift_log_salary_digit_5_image);
		this.salaryDigit6Image = (ImageView) findViewById(R.id.shift_log_salary_digit_6_image);

		this.thisShiftCountLayout = (LinearLayout) findViewById(R.id.shift_log_this_shift_count_layout);
		this.shiftDigitCommaImage = (ImageView) findViewById(R.id.shift_log_shift_digit_comma_image);
		this.shiftDigit1Image = (ImageView) findViewById(R.id.shift_log_shift_digit_1_image);
		this.shiftDigit2Image = (ImageView) findViewById(R.id.shift_log_shift_digit_2_image);
		this.shiftDigit3Image = (ImageView) findViewById(R.id.shift_log_shift_digit_3_image);
		this.shiftDigit4Image = (ImageView) findViewById(R.id.shift_log_shift_digit_4_image);
		this.thisShiftCountHeadText = (TextView) findViewById(R.id.shift_log_this_shift_count_head_text);
		this.thisShiftCountFootText = (TextView) findViewById(R.id.shift_log_this_shift_count_foot_text);

		this.thisShiftTimeLayout = (LinearLayout) findViewById(R.id.shift_log_this_shift_time_layout);
		this.timeDigitCommaImage = (ImageView) findViewById(R.id.shift_log_time_digit_comma_image);
		this.timeDigit1Image = (ImageView) findViewById(R.id.shift_log_time_digit_1_image);
		this.timeDigit2Image = (ImageView) findViewById(R.id.shift_log_time_digit_2_image);
		this.timeDigit3Image = (ImageView) findViewById(R.id.shift_log_time_digit_3_image);
		this.timeDigit4Image = (ImageView) findViewById(R.id.shift_log_time_digit_4_image);
		this.thisShiftTimeHeadText = (TextView) findViewById(R.id.shift_log_this_shift_time_head_text);
		this.thisShiftTimeFootText = (TextView) findViewById(R.id.shift_log_this_shift_time_foot_text);

		this.snsShareLayout = (LinearLayout) findViewById(R.id.include_common_sns_share_layout);
		// The share bar stays hidden until showContent. The shared include's don't-show-again text
		// is hidden on this screen.
		this.snsShareLayout.setVisibility(View.GONE);
		findViewById(R.id.include_common_sns_share_twitter_imageView).setOnClickListener(this);
		findViewById(R.id.include_common_sns_share_line_imageView).setOnClickListener(this);
		findViewById(R.id.include_common_sns_share_instagram_imageView).setOnClickListener(this);
		View dontShowAgainTextView = findViewById(R.id.include_common_sns_share_dont_show_textView);
		dontShowAgainTextView.setVisibility(View.GONE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// If request is cancelled, the result arrays are empty.
		if (grantResults.length == 0) {
			grantResults = new int[] {PackageManager.PERMISSION_DENIED}; // Always deny permission if it's empty
		}

		// Only the first grant result decides, and a denial or an unknown request code does
		// nothing.
		if (REQUEST_INDEX_FOR_SHARE_TWITTER == requestCode && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			shareToTwitter();
		} else if (REQUEST_INDEX_FOR_SHARE_LINE == requestCode && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			shareToLine();
		} else if (REQUEST_INDEX_FOR_SHARE_INSTAGRAM == requestCode && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			shareToInstagram();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The log reloads on every resume, including the return from a share screen, and it relies
		// on onCreate having set cassetteId.
		loadShiftLog(this.cassetteId);
	}

}
