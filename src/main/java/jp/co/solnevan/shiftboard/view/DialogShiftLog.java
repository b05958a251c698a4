/*
 * Shows a dialog that sums up one shift record passed in the fragment arguments: the day's or
 * month's award, the salary, the shift count and the hours, drawn as digit images inside a framed
 * card, with day and month tabs. onCreateDialog reads the record. findAward works out which awards
 * exist and dismisses when there are none. setupView picks the first tab, and each tab switch
 * first hides every award and digit view through applyTabTheme before showing only what that tab
 * needs. The share buttons capture the card as a bitmap and send it on. When a storage permission
 * request is needed, pendingShare stops onPause from dismissing, and a receiver registered on the
 * host activity can resume the share when its broadcast arrives.
 */
package jp.co.solnevan.shiftboard.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.util.StringUtils;

import java.io.File;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity;
import jp.co.solnevan.shiftboard.dto.ws.schedule.AwardParamDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleAwardDayModDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleAwardMonModDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleAwardOtherDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleRecordDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleRecordWsDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.SpecifyCmntDto;
import jp.co.solnevan.shiftboard.repository.MediaStoreHelper;
import jp.co.solnevan.shiftboard.sns.InstagramShare;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.AwardUtils;
import jp.co.solnevan.shiftboard.util.BitmapFileUtil;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent2;
import jp.co.solnevan.shiftboard.utilx.FileUtils;

/**
 * Handles clicks for its own tabs, its close button and its share buttons, so onClick routes on
 * the view id.
 */
public class DialogShiftLog extends DialogFragment implements View.OnClickListener {

	// Bundle Key
	private static final String KEY_SHIFT_LOG_ID = "id";
	private static final String KEY_SCHEDULE_RECORD = "scheduleRecord";

	// Broadcast actions that resume a share after the permission request
	private static final String ACTION_START_TWITTER = "jp.co.solnevan.shiftboard.view.DialogShiftLog.INTENT_START_TWITTER";
	/**
	 * These actions are registered with RECEIVER_NOT_EXPORTED, so broadcasts from other apps
	 * cannot reach the receiver.
	 */
	private static final String ACTION_START_LINE = "jp.co.solnevan.shiftboard.view.DialogShiftLog.INTENT_START_LINE";
	private static final String ACTION_START_INSTAGRAM = "jp.co.solnevan.shiftboard.view.DialogShiftLog.INTENT_START_INSTAGRAM";

	// sub layout
	private FrameLayout logLayout;
	private LinearLayout buttonLayout;
	private LinearLayout thisShiftCountLayout;
	private LinearLayout thisShiftTimeLayout;
	private FrameLayout awardOtherLayout;
	private View marginView;
	private ImageView logBgImage;
	private TextView titleText;
	private TextView timeText;
	private ImageView awardHeadImage;
	private ImageView awardImage;
	private ImageView awardFootImage;
	private TextView awardSpecifyCommentText;
	private TextView awardOtherText;
	/**
	 * Slots are filled in findSubView in the order left, right, center, and the whole array goes
	 * to the AwardUtils icon helpers in showOtherAward.
	 */
	private ImageView[] awardOtherImages = new ImageView[3];
	private TextView shopNameText;
	private TextView shiftCountHeadText;
	private TextView shiftCountFootText;
	private TextView timeHeadText;
	private TextView timeFootText;

	// tab
	private TextView dayTab, monTab;
	/**
	 * Holds 0 until the first selectTab call, then 1 for day or 2 for month. It lets selectTab
	 * skip a redraw when the tab already shown is tapped again.
	 */
	private int selectedTab;
	
	/**
	 * The digit slots of each group take their values by list index from
	 * AwardUtils.splitCharsReversed: index 0 goes to digit1, index 1 to digit2, and so on.
	 */
	private ImageView awardDigit1Image;
	private ImageView awardDigit2Image;
	private ImageView awardDigit3Image;
	private ImageView awardDigit4Image;
	private ImageView awardDigitCommaImage;
	private ImageView salaryDigitCommaImage;
	private ImageView salaryDigitEnImage;
	private ImageView salaryDigit1Image;
	private ImageView salaryDigit2Image;
	private ImageView salaryDigit3Image;
	private ImageView salaryDigit4Image;
	private ImageView salaryDigit5Image;
	private ImageView salaryDigit6Image;
	private ImageView shiftDigit1Image;
	private ImageView shiftDigit2Image;
	private ImageView shiftDigit3Image;
	private ImageView shiftDigit4Image;
	private ImageView shiftDigitCommaImage;
	private ImageView timeDigit1Image;
	private ImageView timeDigit2Image;
	private ImageView timeDigit3Image;
	private ImageView timeDigit4Image;
	private ImageView timeDigitCommaImage;

	/**
	 * Read from the arguments in onCreateDialog and handed back unchanged to the listener on a
	 * Twitter share.
	 */
	private int shiftLogId;
	/**
	 * Set by findAward when the day award kind is nonzero, when a specify comment list is present,
	 * or when an other award is found.
	 */
	private boolean hasDayAward;
	private boolean hasMonthAward;
	private int dayAwardKind;
	/**
	 * Comes from AwardUtils.getAwardStyle. showDayAward handles 1, 2 and 3, and type 3 also hides
	 * the count and time rows on the day tab.
	 */
	private int dayAwardType;
	/**
	 * Holds 0 when there is no month award. showMonthAward draws kinds 20 to 24.
	 */
	private int monthAwardKind;
	private String specifyComment;
	private ScheduleRecordDto scheduleRecord;
	private ScheduleRecordWsDto scheduleRecordWs;
	private ScheduleAwardOtherDto otherAward;
	/**
	 * Built in onCreateDialog and returned by the getDialog override, so getDialog returns null
	 * before onCreateDialog has run.
	 */
	private Dialog dialog;
	private OnDialogShiftLogListener listener;
	/**
	 * Set only when the host context is a BaseFragmentActivity. Receiver registration, the LINE
	 * share, the network check and the confirm dialog all use it.
	 */
	private BaseFragmentActivity activity;

	// true while a share waits for the permission result
	private boolean pendingShare;

	/**
	 * At most one receiver is registered at a time. Each share tap that needs a permission request
	 * replaces it, and onDestroy unregisters it.
	 */
	public DialogShiftLogBroadcastReceiver shareReceiver = null;

	
	/**
	 * The record travels as a Parcelable in the arguments, so onCreateDialog can read it again
	 * when the fragment is recreated.
	 */
	public static DialogShiftLog newInstance(int shiftLogId, ScheduleRecordWsDto scheduleRecordWs) {
		DialogShiftLog dialog = new DialogShiftLog();
		Bundle args = new Bundle();
		args.putInt(KEY_SHIFT_LOG_ID, shiftLogId);
		args.putParcelable(KEY_SCHEDULE_RECORD, scheduleRecordWs);
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * activity stays null when the host is not a BaseFragmentActivity, and listener stays null
	 * when neither the parent fragment nor the host implements the interface.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof BaseFragmentActivity) {
			activity = (BaseFragmentActivity) context;
		}
		// A listener provided by getParentFragment() takes precedence over a host context that implements the
		// interface.
		if (getParentFragment() instanceof OnDialogShiftLogListener) {
			listener = (OnDialogShiftLogListener) getParentFragment();
		} else if (context instanceof OnDialogShiftLogListener) {
			listener = (OnDialogShiftLogListener) context;
		}
	}

	@Override
	public void onPause() {
		// The permission dialog pauses this fragment. While a share waits for its result, dismiss() is
		// skipped here so the pending share can still run afterwards.
		if (!pendingShare) {
			dismiss();
		}
		super.onPause();
	}

	// 11: Twitter, 12: LINE
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The flag is cleared before anything else so that later onPause calls reach dismiss() again,
		// whatever the result.
		pendingShare = false;
		// An empty result array is replaced by one PERMISSION_DENIED entry. This lets
		// grantResults[0] be read safely and treats the empty case as a denial.
		if (grantResults.length == 0) {
			grantResults = new int[]{PackageManager.PERMISSION_DENIED};
		}
		// Only request codes 11 and 12 are handled here. On a grant the share runs and the dialog
		// is dismissed at once. On a denial the dialog stays open, and the next onPause will
		// dismiss it because pendingShare is already false.
		if (11 == requestCode) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				shareTwitter();
				dismiss();
			}
		} else if (12 == requestCode && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			shareLine();
			dismiss();
		}
	}

	/**
	 * Unregisters from the same activity the receiver was registered on. The field is then cleared
	 * so the receiver is never unregistered twice.
	 */
	@Override
	public void onDestroy() {
		final DialogShiftLogBroadcastReceiver receiver = this.shareReceiver;
		if (receiver != null && activity != null) {
			activity.unregisterReceiver(receiver);
			this.shareReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Runs on every resume, including a return from the permission dialog, so the screen view can
	 * be reported more than once per dialog.
	 */
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen("sb_set_045 \u904b\u55b6\u30e1\u30c3\u30bb\u30fc\u30b8\uff08\u30b7\u30d5\u30c8\u8a18\u9332\uff09 \u30c0\u30a4\u30a2\u30ed\u30b0");
	}

	/**
	 * Returns the dialog built here instead of the one DialogFragment keeps.
	 */
	@Override
	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * The order matters: findSubView must bind the views before setupView writes into them, and
	 * findAward must fill the award flags before setupView uses them to choose the first tab.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();
		shiftLogId = args.getInt(KEY_SHIFT_LOG_ID);
		// When the record is missing, dismiss() is called. Execution still continues to findAward
		// below, which reads scheduleRecordWs.
		if ((scheduleRecordWs = (ScheduleRecordWsDto) args.getParcelable(KEY_SCHEDULE_RECORD)) == null) {
			dismiss();
		}
		final View view = View.inflate(getActivity(), R.layout.dialog_shift_log, null);
		findSubView(view);
		dayTab.setOnClickListener(this);
		monTab.setOnClickListener(this);
		view.findViewById(R.id.include_common_sns_share_layout).setBackgroundColor(Color.WHITE);
		view.findViewById(R.id.dialog_shift_log_button_close).setOnClickListener(this);
		view.findViewById(R.id.include_common_sns_share_twitter_imageView).setOnClickListener(this);
		view.findViewById(R.id.include_common_sns_share_line_imageView).setOnClickListener(this);
		view.findViewById(R.id.include_common_sns_share_instagram_imageView).setOnClickListener(this);
		view.findViewById(R.id.include_common_sns_share_dont_show_textView).setOnClickListener(this);

		findAward();
		setupView();

		// The window feature request comes before setContentView, because Android only accepts
		// feature requests before content is added.
		dialog = new Dialog(getActivity());
		if (dialog.getWindow() != null) {
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		dialog.setContentView(view);
		// A transparent window background lets only the inflated layout draw. The window spans the
		// full width, wraps its height and is centred.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.CENTER);
		// Touching outside never closes the dialog. It closes through the close button, the
		// confirm dialog, a share that follows a permission grant, or onPause.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * As an inner class, the receiver calls the share methods on the fragment that registered it.
	 * Actions other than the three share actions are ignored.
	 */
	public class DialogShiftLogBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (TextUtils.equals(action, ACTION_START_TWITTER)) {
				DialogShiftLog.this.shareTwitter();
			} else if (TextUtils.equals(action, ACTION_START_LINE)) {
				DialogShiftLog.this.shareLine();
			} else if (TextUtils.equals(action, ACTION_START_INSTAGRAM)) {
				DialogShiftLog.this.shareInstagram();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each tapped view is disabled for 1000 ms, which absorbs double taps that could otherwise
		// start two shares or two confirm dialogs.
		DialogHelper.disableViewTemporarily(v, 1000);
		switch (v.getId()) {
		case R.id.dialog_shift_log_button_close:
			dismiss();
			break;
		case R.id.dialog_shift_log_day_text:
			// selectTab ignores a tap on the tab that is already shown.
			selectTab(1);
			break;
		case R.id.dialog_shift_log_mon_text:
			selectTab(2);
			break;
		case R.id.include_common_sns_share_dont_show_textView:
			showNotShowConfirmDialog();
			break;
		case R.id.include_common_sns_share_instagram_imageView: {
			AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SET_045_DIALOG.getLabel(), TrackingEvent.SNS.getValue(),
					NotificationEvent.TAP.getValue(), TrackingEvent2.INSTAGRAM_MYLIST.getValue(), null);
			// When DialogHelper.requestPermissions returns false, the share runs at once.
			// Otherwise the code below sets up a receiver for the matching action and sets
			// pendingShare, so the permission dialog's onPause does not dismiss this dialog.
			if (!DialogHelper.requestPermissions(getActivity(), 13, "android.permission.WRITE_EXTERNAL_STORAGE",
					"android.permission.READ_EXTERNAL_STORAGE")) {
				shareInstagram();
				break;
			}
			final IntentFilter filter = new IntentFilter(ACTION_START_INSTAGRAM);
			// The previous receiver is unregistered before a new one is stored. This keeps at most
			// one registered, which is all onDestroy can clean up.
			final DialogShiftLogBroadcastReceiver oldReceiver = this.shareReceiver;
			if (oldReceiver != null) {
				activity.unregisterReceiver(oldReceiver);
				this.shareReceiver = null;
			}
			final DialogShiftLogBroadcastReceiver receiver = this.shareReceiver = new DialogShiftLogBroadcastReceiver();
			// Registering on activity means the host must be a BaseFragmentActivity here; the
			// receiver lives until the next share tap or onDestroy.
			ContextCompat.registerReceiver(activity, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
			pendingShare = true;
			break;
		}
		case R.id.include_common_sns_share_line_imageView: {
			AnalyticsTracker.trackFragmentEvent(this, AnalyticsTracker.TrackingEvents.SNS_TAP_LINE_MY_SHIFT);
			if (!DialogHelper.requestPermissions(getActivity(), 12, "android.permission.WRITE_EXTERNAL_STORAGE",
					"android.permission.READ_EXTERNAL_STORAGE")) {
				shareLine();
				break;
			}
			final IntentFilter filter = new IntentFilter(ACTION_START_LINE);
			final DialogShiftLogBroadcastReceiver oldReceiver = this.shareReceiver;
			if (oldReceiver != null) {
				activity.unregisterReceiver(oldReceiver);
				this.shareReceiver = null;
			}
			final DialogShiftLogBroadcastReceiver receiver = this.shareReceiver = new DialogShiftLogBroadcastReceiver();
			ContextCompat.registerReceiver(activity, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
			pendingShare = true;
			break;
		}
		case R.id.include_common_sns_share_twitter_imageView: {
			AnalyticsTracker.trackFragmentEvent(this, AnalyticsTracker.TrackingEvents.SNS_TAP_TWITTER_MY_SHIFT);
			if (!DialogHelper.requestPermissions(getActivity(), 11, "android.permission.WRITE_EXTERNAL_STORAGE",
					"android.permission.READ_EXTERNAL_STORAGE")) {
				shareTwitter();
				break;
			}
			// For Twitter, the flag is set before the receiver is registered. Both steps finish
			// within this click, so the order does not change when onPause sees the flag.
			pendingShare = true;
			final IntentFilter filter = new IntentFilter(ACTION_START_TWITTER);
			final DialogShiftLogBroadcastReceiver oldReceiver = this.shareReceiver;
			if (oldReceiver != null) {
				activity.unregisterReceiver(oldReceiver);
				this.shareReceiver = null;
			}
			final DialogShiftLogBroadcastReceiver receiver = this.shareReceiver = new DialogShiftLogBroadcastReceiver();
			ContextCompat.registerReceiver(activity, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Every cast must match the view type in the dialog_shift_log layout. This must run before any
	 * show method, since they all use these fields.
	 */
	private void findSubView(View view) {
		buttonLayout = (LinearLayout) view.findViewById(R.id.dialog_shift_log_button_layout);
		dayTab = (TextView) view.findViewById(R.id.dialog_shift_log_day_text);
		monTab = (TextView) view.findViewById(R.id.dialog_shift_log_mon_text);
		shopNameText = (TextView) view.findViewById(R.id.dialog_shift_log_shop_name_text);
		logLayout = (FrameLayout) view.findViewById(R.id.shift_log_log_layout);
		logBgImage = (ImageView) view.findViewById(R.id.shift_log_log_bg_image);
		marginView = view.findViewById(R.id.shift_log_margin_view);
		titleText = (TextView) view.findViewById(R.id.shift_log_title_text);
		timeText = (TextView) view.findViewById(R.id.shift_log_time_text);

		// award digit image
		awardDigitCommaImage = (ImageView) view.findViewById(R.id.shift_log_award_digit_comma_image);
		awardDigit1Image = (ImageView) view.findViewById(R.id.shift_log_award_digit_1_image);
		awardDigit2Image = (ImageView) view.findViewById(R.id.shift_log_award_digit_2_image);
		awardDigit3Image = (ImageView) view.findViewById(R.id.shift_log_award_digit_3_image);
		awardDigit4Image = (ImageView) view.findViewById(R.id.shift_log_award_digit_4_image);
		awardImage = (ImageView) view.findViewById(R.id.shift_log_award_image);
		awardHeadImage = (ImageView) view.findViewById(R.id.shift_log_award_head_image);
		awardFootImage = (ImageView) view.findViewById(R.id.shift_log_award_foot_image);
		awardSpecifyCommentText = (TextView) view.findViewById(R.id.shift_log_award_specifycmnt_text);
		awardOtherLayout = (FrameLayout) view.findViewById(R.id.shift_log_award_other_layout);
		// award other icons
		awardOtherImages[0] = (ImageView) view.findViewById(R.id.shift_log_award_other_image_left);
		awardOtherImages[1] = (ImageView) view.findViewById(R.id.shift_log_award_other_image_right);
		awardOtherImages[2] = (ImageView) view.findViewById(R.id.shift_log_award_other_image_center);
		awardOtherText = (TextView) view.findViewById(R.id.shift_log_award_other_text);

		// salary digit image
		salaryDigitEnImage = (ImageView) view.findViewById(R.id.shift_log_salary_digit_en_image);
		salaryDigitCommaImage = (ImageView) view.findViewById(R.id.shift_log_salary_digit_comma_image);
		salaryDigit1Image = (ImageView) view.findViewById(R.id.shift_log_salary_digit_1_image);
		salaryDigit2Image = (ImageView) view.findViewById(R.id.shift_log_salary_digit_2_image);
		salaryDigit3Image = (ImageView) view.findViewById(R.id.shift_log_salary_digit_3_image);
		salaryDigit4Image = (ImageView) view.findViewById(R.id.shift_log_salary_digit_4_image);
		salaryDigit5Image = (ImageView) view.findViewById(R.id.shift_log_salary_digit_5_image);
		salaryDigit6Image = (ImageView) view.findViewById(R.id.shift_log_salary_digit_6_image);

		// shift digit image
		thisShiftCountLayout = (LinearLayout) view.findViewById(R.id.shift_log_this_shift_count_layout);
		shiftDigitCommaImage = (ImageView) view.findViewById(R.id.shift_log_shift_digit_comma_image);
		shiftDigit1Image = (ImageView) view.findViewById(R.id.shift_log_shift_digit_1_image);
		shiftDigit2Image = (ImageView) view.findViewById(R.id.shift_log_shift_digit_2_image);
		shiftDigit3Image = (ImageView) view.findViewById(R.id.shift_log_shift_digit_3_image);
		shiftDigit4Image = (ImageView) view.findViewById(R.id.shift_log_shift_digit_4_image);
		shiftCountHeadText = (TextView) view.findViewById(R.id.shift_log_this_shift_count_head_text);
		shiftCountFootText = (TextView) view.findViewById(R.id.shift_log_this_shift_count_foot_text);

		// time digit image
		thisShiftTimeLayout = (LinearLayout) view.findViewById(R.id.shift_log_this_shift_time_layout);
		timeDigitCommaImage = (ImageView) view.findViewById(R.id.shift_log_time_digit_comma_image);
		timeDigit1Image = (ImageView) view.findViewById(R.id.shift_log_time_digit_1_image);
		timeDigit2Image = (ImageView) view.findViewById(R.id.shift_log_time_digit_2_image);
		timeDigit3Image = (ImageView) view.findViewById(R.id.shift_log_time_digit_3_image);
		timeDigit4Image = (ImageView) view.findViewById(R.id.shift_log_time_digit_4_image);
		timeHeadText = (TextView) view.findViewById(R.id.shift_log_this_shift_time_head_text);
		timeFootText = (TextView) view.findViewById(R.id.shift_log_this_shift_time_foot_text);
	}

	/**
	 * Fills the award state from the record. For example, a day list giving kind 3 with no comment
	 * list and no other award gives hasDayAward true and dayAwardType from getAwardStyle(3, null,
	 * null).
	 */
	private void findAward() {
		final ScheduleRecordWsDto scheduleRecordWs = this.scheduleRecordWs;
		scheduleRecord = scheduleRecordWs.scheduleRecord;
		final List<ScheduleAwardDayModDto> scheduleAwardDayMod = scheduleRecordWs.scheduleAwardDayMod;
		// The assignment sits inside the condition, so dayAwardKind stays 0 when the list is null.
		// A minimum kind of 0 is treated as no day award.
		if (scheduleAwardDayMod != null && (dayAwardKind = AwardUtils.minDayAwardKind(scheduleAwardDayMod)) != 0) {
			hasDayAward = true;
		}
		final List<SpecifyCmntDto> specifyCmnt = this.scheduleRecordWs.specifyCmnt;
		if (specifyCmnt != null) {
			// A non-null comment list counts as a day award even when it is empty.
			hasDayAward = true;
			specifyComment = AwardUtils.buildFirstCommentHtml(specifyCmnt);
		}
		final List<ScheduleAwardOtherDto> scheduleAwardOther = this.scheduleRecordWs.scheduleAwardOther;
		if (scheduleAwardOther != null && (otherAward = AwardUtils.getFirstOtherAward(scheduleAwardOther)) != null) {
			hasDayAward = true;
		}
		if (hasDayAward) {
			// The style is chosen only when some day award exists. Otherwise dayAwardType keeps 0
			// and the day tab shows the plain msg_00 image.
			dayAwardType = AwardUtils.getAwardStyle(dayAwardKind, specifyComment, otherAward);
		}
		final List<ScheduleAwardMonModDto> scheduleAwardMonMod = this.scheduleRecordWs.scheduleAwardMonMod;
		if (scheduleAwardMonMod != null && (monthAwardKind = AwardUtils.minMonAwardKind(scheduleAwardMonMod)) != 0) {
			hasMonthAward = true;
		}
		// nothing to show
		if (!hasDayAward && !hasMonthAward) {
			dismiss();
		}
	}

	private void setupView() {
		// scheduleRecord must be set, which findAward does from scheduleRecordWs, before the shop
		// name is formatted.
		shopNameText.setText(Html.fromHtml(getString(R.string.shift_log_shop_name, scheduleRecord.shopNm)));
		final boolean dayAward = hasDayAward;
		// The tab buttons are made visible only when both awards exist. Otherwise buttonLayout
		// keeps the visibility set in the layout, and the single available tab is shown, with
		// month when there is no day award.
		if (dayAward && hasMonthAward) {
			buttonLayout.setVisibility(View.VISIBLE);
			selectTab(1);
		} else if (dayAward) {
			selectTab(1);
		} else {
			selectTab(2);
		}
	}

	// 1: day, 2: month
	private void selectTab(int tab) {
		if (tab == 1 && selectedTab != 1) {
			selectedTab = 1;
			showDayTab();
		} else if (tab == 2 && selectedTab != 2) {
			selectedTab = 2;
			showMonthTab();
		}
	}

	private void showNotShowConfirmDialog() {
		final Activity activity = this.activity;
		// Uses the activity field for the dialog and its text, so the host must be a
		// BaseFragmentActivity here.
		DialogHelper2.showOkDialog(activity, R.string.dialog_shift_log_not_show_title,
				activity.getText(R.string.dialog_shift_log_not_show_message).toString(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// The preference is written only when the user confirms, and dismiss() is
						// called after it.
						PreferenceHelper.putBooleanPreference(DialogShiftLog.this.activity, "KEY_SHIFT_LOG_NOT_SHOW", true);
						DialogShiftLog.this.dismiss();
					}
				}, 0);
	}

	/**
	 * applyTabTheme runs first so that no digit or award view left from the month tab stays
	 * visible. After that, only the day views are turned back on.
	 */
	private void showDayTab() {
		dayTab.setSelected(true);
		monTab.setSelected(false);
		applyTabTheme(hasDayAward);
		titleText.setText(Html.fromHtml(getString(R.string.shift_log_title_day)));
		final String time = AwardUtils.formatTimeRange(scheduleRecord.startDt, scheduleRecord.endDt);
		timeText.setText(Html.fromHtml(getString(R.string.shift_log_time_day, time)));
		showDayAward(hasDayAward);
		showSalaryDigits(scheduleRecord.sftSalary);
		// An other-award style (type 3) replaces the shift count and time rows with marginView.
		// Every other case shows both rows with the group's day figures.
		if (hasDayAward && dayAwardType == 3) {
			thisShiftCountLayout.setVisibility(View.GONE);
			thisShiftTimeLayout.setVisibility(View.GONE);
			marginView.setVisibility(View.VISIBLE);
		} else {
			showShiftCountDigits(scheduleRecord.groupScheduleCnt);
			shiftCountHeadText.setText(Html.fromHtml(getString(R.string.shift_log_this_group_day)));
			shiftCountFootText.setText(Html.fromHtml(getString(R.string.shift_log_shift_count)));
			thisShiftCountLayout.setVisibility(View.VISIBLE);
			// The group's work minutes are turned into an hours string by
			// AwardUtils.minutesToHours before they are drawn as digits.
			showTimeDigits(AwardUtils.minutesToHours(scheduleRecord.groupWorkMinutesSum));
			timeHeadText.setText(Html.fromHtml(getString(R.string.shift_log_this_group_day)));
			timeFootText.setText(Html.fromHtml(getString(R.string.shift_log_time_count)));
			thisShiftTimeLayout.setVisibility(View.VISIBLE);
			marginView.setVisibility(View.GONE);
		}
	}

	/**
	 * With no day award, the msg_00 image is shown. A type other than 1 to 3 leaves the award area
	 * empty, because applyTabTheme has already hidden it.
	 */
	private void showDayAward(boolean dayAward) {
		if (dayAward) {
			switch (dayAwardType) {
			case 1:
				showDayAwardInfo();
				break;
			case 2:		// 個別指示
				showSpecifyComment();
				break;
			case 3:		// 個別称号
				showOtherAward();
				break;
			}
		} else {
			awardImage.setImageResource(R.drawable.msg_00);
			awardImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Kinds 1 and 2 draw a digit group, the group shift count or the hours, between head and foot
	 * images. Kinds 3 to 5 each show one fixed image, and any other kind shows nothing.
	 */
	private void showDayAwardInfo() {
		switch (dayAwardKind) {
		case 1:
			showGroupDigits(scheduleRecord.groupScheduleCnt);
			awardHeadImage.setImageResource(R.drawable.msg_left01);
			awardHeadImage.setVisibility(View.VISIBLE);
			awardFootImage.setImageResource(R.drawable.msg_07_right);
			awardFootImage.setVisibility(View.VISIBLE);
			break;
		case 2:
			showGroupDigits(AwardUtils.minutesToHours(scheduleRecord.groupWorkMinutesSum));
			awardHeadImage.setImageResource(R.drawable.msg_left01);
			awardHeadImage.setVisibility(View.VISIBLE);
			awardFootImage.setImageResource(R.drawable.msg_06_right);
			awardFootImage.setVisibility(View.VISIBLE);
			break;
		case 3:
			awardImage.setImageResource(R.drawable.msg_01);
			awardImage.setVisibility(View.VISIBLE);
			break;
		case 4:
			awardImage.setImageResource(R.drawable.msg_02);
			awardImage.setVisibility(View.VISIBLE);
			break;
		case 5:
			awardImage.setImageResource(R.drawable.msg_03);
			awardImage.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Builds the bold label and icon row for an other award from its parameters and the shift
	 * start time.
	 */
	private void showOtherAward() {
		final String time = AwardUtils.formatTime(scheduleRecord.startDt);
		final String area = getString(R.string.shift_log_other_award_all_area);
		String label = null;
		String genre = null;
		String shopName = null;
		String areaName = null;
		int count = 0;
		// Parameters with blank text are skipped. For a repeated kind code, the later entry
		// overwrites the earlier one, and count stays 0 without a "04" entry.
		for (AwardParamDto awardParam : otherAward.awardParam) {
			if (StringUtils.isBlank(awardParam.text)) {
				continue;
			}
			switch (awardParam.kindCd) {
			case "01":
				shopName = getString(R.string.shift_log_other_award_user, awardParam.text);
				break;
			case "02":
				areaName = getString(R.string.shift_log_other_award_area, awardParam.text);
				break;
			case "03":
				genre = getString(R.string.shift_log_other_award_genre, awardParam.text);
				break;
			case "04":
				// Integer.parseInt throws NumberFormatException when the "04" text is not a plain
				// integer.
				count = Integer.parseInt(awardParam.text);
				break;
			}
		}
		// ユーザの称号
		final int columnCount = AwardUtils.getHalfScreenColumnSize(activity);
		// The award kind is stored as a string and parsed here, so a non-numeric kind throws
		// NumberFormatException.
		final int awardKind = Integer.parseInt(otherAward.awardKind);
		switch (awardKind) {
		case 31:
			// Kinds 31 and 32 build the label from the time and the all-area string. Kinds 33 and
			// 34 use the genre and the shop name. Kinds 35 to 38 use the area name and the shop
			// name. Any other kind leaves label null.
			label = AwardUtils.buildLabel(time, area, columnCount);
			// The icon variant is 1 when the label fits: with columnCount 20 and findLineEnd
			// returning 15, variant 1 is used, while findLineEnd returning 25 falls back to
			// variant 0. A null label also gets 0.
			if (label != null && columnCount >= AwardUtils.findLineEnd(label)) {
				AwardUtils.applyMsg10Icons(count, 1, awardOtherImages);
			} else {
				AwardUtils.applyMsg10Icons(count, 0, awardOtherImages);
			}
			break;
		case 32:
			label = AwardUtils.buildLabel(time, area, columnCount);
			if (label != null && columnCount >= AwardUtils.findLineEnd(label)) {
				AwardUtils.applyMsg11Icons(count, 1, awardOtherImages);
			} else {
				AwardUtils.applyMsg11Icons(count, 0, awardOtherImages);
			}
			break;
		case 33:
			label = AwardUtils.buildTruncatedLabel(time, genre, shopName, columnCount);
			if (label != null && columnCount >= AwardUtils.findLineEnd(label)) {
				AwardUtils.applyMsg12Icons(count, 1, awardOtherImages);
			} else {
				AwardUtils.applyMsg12Icons(count, 0, awardOtherImages);
			}
			break;
		case 34:
			label = AwardUtils.buildTruncatedLabel(time, genre, shopName, columnCount);
			if (label != null && columnCount >= AwardUtils.findLineEnd(label)) {
				AwardUtils.applyMsg13Icons(count, 1, awardOtherImages);
			} else {
				AwardUtils.applyMsg13Icons(count, 0, awardOtherImages);
			}
			break;
		case 35:
		case 37:
			label = AwardUtils.buildTruncatedLabel(time, areaName, shopName, columnCount);
			if (label != null && columnCount >= AwardUtils.findLineEnd(label)) {
				AwardUtils.applyMsg14Icons(count, 1, awardOtherImages);
			} else {
				AwardUtils.applyMsg14Icons(count, 0, awardOtherImages);
			}
			break;
		case 36:
		case 38:
			label = AwardUtils.buildTruncatedLabel(time, areaName, shopName, columnCount);
			if (label != null && columnCount >= AwardUtils.findLineEnd(label)) {
				AwardUtils.applyMsg15Icons(count, 1, awardOtherImages);
			} else {
				AwardUtils.applyMsg15Icons(count, 0, awardOtherImages);
			}
			break;
		default:
			break;
		}
		// The label is wrapped in bold tags before HTML parsing. When label is null, the text is
		// hidden but the layout with its icons is still shown.
		if (label != null) {
			label = "<b>" + label + "</b>";
			awardOtherText.setText(Html.fromHtml(label));
			awardOtherText.setVisibility(View.VISIBLE);
		} else {
			awardOtherText.setVisibility(View.GONE);
		}
		awardOtherLayout.setVisibility(View.VISIBLE);
	}

	private void showSpecifyComment() {
		// specifyComment is the HTML built from the first comment in findAward.
		awardSpecifyCommentText.setText(Html.fromHtml(specifyComment));
		awardSpecifyCommentText.setVisibility(View.VISIBLE);
	}

	/**
	 * The month tab always shows the count and time rows, using the month totals from the record.
	 * The heading date is startDt parsed and then formatted as a year and month.
	 */
	private void showMonthTab() {
		dayTab.setSelected(false);
		monTab.setSelected(true);
		applyTabTheme(hasMonthAward);
		titleText.setText(Html.fromHtml(getString(R.string.shift_log_title_mon)));
		final String time = DateUtils.formatYearMonth(DateUtils.parseDateTime(scheduleRecord.startDt));
		timeText.setText(Html.fromHtml(getString(R.string.shift_log_time_mon, time)));
		showMonthAward(hasMonthAward);
		showSalaryDigits(scheduleRecord.monthSalarySum);
		showShiftCountDigits(scheduleRecord.monthScheduleCnt);
		shiftCountHeadText.setText(Html.fromHtml(getString(R.string.shift_log_this_group_mon)));
		shiftCountFootText.setText(Html.fromHtml(getString(R.string.shift_log_shift_count)));
		thisShiftCountLayout.setVisibility(View.VISIBLE);
		showTimeDigits(AwardUtils.minutesToHours(scheduleRecord.monthWorkMinutesSum));
		timeHeadText.setText(Html.fromHtml(getString(R.string.shift_log_this_group_mon)));
		timeFootText.setText(Html.fromHtml(getString(R.string.shift_log_time_count)));
		thisShiftTimeLayout.setVisibility(View.VISIBLE);
		marginView.setVisibility(View.GONE);
	}

	/**
	 * Kinds 20, 23 and 24 fill only the head image. Kinds 21 and 22 draw the month shift count or
	 * hours as digits between head and foot images. With no month award, the head slot shows
	 * msg_00. The head image is made visible in every case.
	 */
	private void showMonthAward(boolean monAward) {
		if (monAward) {
			switch (monthAwardKind) {
			case 20:
				awardHeadImage.setImageResource(R.drawable.msg_16);
				break;
			case 21:
				showGroupDigits(scheduleRecord.monthScheduleCnt);
				awardHeadImage.setImageResource(R.drawable.msg_left02);
				awardFootImage.setImageResource(R.drawable.msg_09_right);
				awardFootImage.setVisibility(View.VISIBLE);
				break;
			case 22:
				showGroupDigits(AwardUtils.minutesToHours(scheduleRecord.monthWorkMinutesSum));
				awardHeadImage.setImageResource(R.drawable.msg_left02);
				awardFootImage.setImageResource(R.drawable.msg_08_right);
				awardFootImage.setVisibility(View.VISIBLE);
				break;
			case 23:
				awardHeadImage.setImageResource(R.drawable.msg_04);
				break;
			case 24:
				awardHeadImage.setImageResource(R.drawable.msg_05);
				break;
			default:
				break;
			}
		} else {
			awardHeadImage.setImageResource(R.drawable.msg_00);
		}
		awardHeadImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets both tabs to a blank state: every award and digit view is hidden, and the frame and
	 * digit tint are chosen from whether the tab has an award.
	 */
	private void applyTabTheme(boolean award) {
		awardDigitCommaImage.setVisibility(View.GONE);
		awardDigit1Image.setVisibility(View.GONE);
		awardDigit2Image.setVisibility(View.GONE);
		awardDigit3Image.setVisibility(View.GONE);
		awardDigit4Image.setVisibility(View.GONE);
		awardImage.setVisibility(View.GONE);
		awardHeadImage.setVisibility(View.GONE);
		awardFootImage.setVisibility(View.GONE);
		awardSpecifyCommentText.setVisibility(View.GONE);
		awardOtherLayout.setVisibility(View.GONE);
		salaryDigitEnImage.setVisibility(View.GONE);
		salaryDigitCommaImage.setVisibility(View.GONE);
		salaryDigit1Image.setVisibility(View.GONE);
		salaryDigit2Image.setVisibility(View.GONE);
		salaryDigit3Image.setVisibility(View.GONE);
		salaryDigit4Image.setVisibility(View.GONE);
		salaryDigit5Image.setVisibility(View.GONE);
		salaryDigit6Image.setVisibility(View.GONE);
		shiftDigitCommaImage.setVisibility(View.GONE);
		shiftDigit1Image.setVisibility(View.GONE);
		shiftDigit2Image.setVisibility(View.GONE);
		shiftDigit3Image.setVisibility(View.GONE);
		shiftDigit4Image.setVisibility(View.GONE);
		timeDigitCommaImage.setVisibility(View.GONE);
		timeDigit1Image.setVisibility(View.GONE);
		timeDigit2Image.setVisibility(View.GONE);
		timeDigit3Image.setVisibility(View.GONE);
		timeDigit4Image.setVisibility(View.GONE);
		// With an award, the frame_01 frame and the text_salary colour are used; without one,
		// frame_02 and text_confirm.
		logBgImage.setImageResource(award ? R.drawable.frame_01 : R.drawable.frame_02);
		// SRC_ATOP paints the colour only where the digit drawable is opaque, so the shapes keep
		// their outline. requireContext throws if the fragment is not attached. The award digits
		// are not tinted here.
		final PorterDuffColorFilter filter = new PorterDuffColorFilter(ContextCompat.getColor(requireContext(),
				award ? R.color.text_salary : R.color.text_confirm), PorterDuff.Mode.SRC_ATOP);
		salaryDigitEnImage.setColorFilter(filter);
		salaryDigitCommaImage.setColorFilter(filter);
		salaryDigit1Image.setColorFilter(filter);
		salaryDigit2Image.setColorFilter(filter);
		salaryDigit3Image.setColorFilter(filter);
		salaryDigit4Image.setColorFilter(filter);
		salaryDigit5Image.setColorFilter(filter);
		salaryDigit6Image.setColorFilter(filter);
		shiftDigitCommaImage.setColorFilter(filter);
		shiftDigit1Image.setColorFilter(filter);
		shiftDigit2Image.setColorFilter(filter);
		shiftDigit3Image.setColorFilter(filter);
		shiftDigit4Image.setColorFilter(filter);
		timeDigitCommaImage.setColorFilter(filter);
		timeDigit1Image.setColorFilter(filter);
		timeDigit2Image.setColorFilter(filter);
		timeDigit3Image.setColorFilter(filter);
		timeDigit4Image.setColorFilter(filter);
	}

	/**
	 * Draws the salary as up to six digit images plus the yen sign, passing each digit's value as
	 * the drawable level.
	 */
	private void showSalaryDigits(String salary) {
		// capped at six digits
		final String value = Integer.parseInt(salary) >= 1000000 ? String.valueOf(999999) : salary;
		salaryDigitEnImage.setVisibility(View.VISIBLE);
		final List<String> digits = AwardUtils.splitCharsReversed(value);
		// The comma appears for more than three digits, so 4500 gets a comma while 980 does not.
		if (digits.size() > 3) {
			salaryDigitCommaImage.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < digits.size(); i++) {
			switch (i) {
			case 0:
				salaryDigit1Image.setImageLevel(Integer.parseInt(digits.get(i)));
				salaryDigit1Image.setVisibility(View.VISIBLE);
				break;
			case 1:
				salaryDigit2Image.setImageLevel(Integer.parseInt(digits.get(i)));
				salaryDigit2Image.setVisibility(View.VISIBLE);
				break;
			case 2:
				salaryDigit3Image.setImageLevel(Integer.parseInt(digits.get(i)));
				salaryDigit3Image.setVisibility(View.VISIBLE);
				break;
			case 3:
				salaryDigit4Image.setImageLevel(Integer.parseInt(digits.get(i)));
				salaryDigit4Image.setVisibility(View.VISIBLE);
				break;
			case 4:
				salaryDigit5Image.setImageLevel(Integer.parseInt(digits.get(i)));
				salaryDigit5Image.setVisibility(View.VISIBLE);
				break;
			case 5:
				salaryDigit6Image.setImageLevel(Integer.parseInt(digits.get(i)));
				salaryDigit6Image.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	private void showGroupDigits(String value) {
		// Draws into the award digit slots, which are four positions at most, with the comma shown
		// for more than three entries. Callers pass the group or month count or hours for day
		// kinds 1 and 2 and month kinds 21 and 22.
		final List<String> digits = AwardUtils.splitCharsReversed(value);
		if (digits.size() > 3) {
			awardDigitCommaImage.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < digits.size(); i++) {
			switch (i) {
			case 0:
				awardDigit1Image.setImageLevel(0);
				awardDigit1Image.setVisibility(View.VISIBLE);
				break;
			case 1:
				awardDigit2Image.setImageLevel(Integer.parseInt(digits.get(i)));
				awardDigit2Image.setVisibility(View.VISIBLE);
				break;
			case 2:
				awardDigit3Image.setImageLevel(Integer.parseInt(digits.get(i)));
				awardDigit3Image.setVisibility(View.VISIBLE);
				break;
			case 3:
				awardDigit4Image.setImageLevel(Integer.parseInt(digits.get(i)));
				awardDigit4Image.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	private void showShiftCountDigits(String shiftCount) {
		// Only the first four list entries get a slot, so a count such as 12345 fills four slots
		// with the comma shown. A non-numeric character throws from Integer.parseInt.
		final List<String> digits = AwardUtils.splitCharsReversed(shiftCount);
		if (digits.size() > 3) {
			shiftDigitCommaImage.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < digits.size(); i++) {
			switch (i) {
			case 0:
				shiftDigit1Image.setImageLevel(Integer.parseInt(digits.get(i)));
				shiftDigit1Image.setVisibility(View.VISIBLE);
				break;
			case 1:
				shiftDigit2Image.setImageLevel(Integer.parseInt(digits.get(i)));
				shiftDigit2Image.setVisibility(View.VISIBLE);
				break;
			case 2:
				shiftDigit3Image.setImageLevel(Integer.parseInt(digits.get(i)));
				shiftDigit3Image.setVisibility(View.VISIBLE);
				break;
			case 3:
				shiftDigit4Image.setImageLevel(Integer.parseInt(digits.get(i)));
				shiftDigit4Image.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	private void showTimeDigits(String time) {
		// The value is already an hours string from AwardUtils.minutesToHours. The same four-slot
		// and comma rules as the shift count apply.
		final List<String> digits = AwardUtils.splitCharsReversed(time);
		if (digits.size() > 3) {
			timeDigitCommaImage.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < digits.size(); i++) {
			switch (i) {
			case 0:
				timeDigit1Image.setImageLevel(Integer.parseInt(digits.get(i)));
				timeDigit1Image.setVisibility(View.VISIBLE);
				break;
			case 1:
				timeDigit2Image.setImageLevel(Integer.parseInt(digits.get(i)));
				timeDigit2Image.setVisibility(View.VISIBLE);
				break;
			case 2:
				timeDigit3Image.setImageLevel(Integer.parseInt(digits.get(i)));
				timeDigit3Image.setVisibility(View.VISIBLE);
				break;
			case 3:
				timeDigit4Image.setImageLevel(Integer.parseInt(digits.get(i)));
				timeDigit4Image.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	// Instagram
	private void shareInstagram() {
		final InstagramShare instagramShare = new InstagramShare(getContext());
		if (!instagramShare.isInstalled()) {
			showErrorDialog(R.string.dialog_common_instagram_not_installed_title,
					R.string.dialog_common_instagram_not_installed_body);
			return;
		}
		final Uri uri = new MediaStoreHelper(getContext()).saveBitmapToGallery(AppUtils.captureViewBitmap(logLayout));
		if (uri == null) {
			showErrorDialog(0, R.string.dialog_common_share_failed_body);
			return;
		}
		instagramShare.share(uri, ScreenCode.SB_SET_045_DIALOG.getLabel());
	}

	/**
	 * The captured card is saved to the gallery, and its file path is handed to LINE. If the save
	 * fails or the path cannot be resolved, the method returns with no message shown.
	 */
	private void shareLine() {
		if (!AppUtils.isLineInstalled(activity)) {
			final AlertDialog alertDialog = DialogHelper2.createSimpleDialogBuilder(activity, R.string.dialog_line_no_title,
					R.string.dialog_line_no_msg, null).create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
			return;
		}
		final MediaStoreHelper mediaStoreHelper = new MediaStoreHelper(getContext());
		final Uri uri = mediaStoreHelper.saveBitmapToGallery(AppUtils.captureViewBitmap(logLayout));
		if (uri == null) {
			return;
		}
		final String path = mediaStoreHelper.getImagePathFromUri(uri);
		if (path == null) {
			return;
		}
		AppUtils.openLineImage(activity, path);
	}

	private void shareTwitter() {
		// With no network connection, the maintenance notice is shown and nothing is saved.
		if (!AppUtils.isNetworkConnected(activity)) {
			DialogHelper2.showMaintenanceNotice(activity);
			return;
		}
		// The Twitter cache folder is deleted and rewritten on each share, so it holds only the
		// latest shiftLog.jpg. getContext must be non-null here.
		final String dir = getContext().getCacheDir() + "/Twitter/";
		FileUtils.deleteRecursive(new File(dir));
		final Bitmap bitmap = AppUtils.captureViewBitmap(logLayout);
		// The listener is told only when the file was written. It receives the full file path
		// together with the record and the shift log id.
		if (BitmapFileUtil.saveBitmapToFile(getContext(), dir, "shiftLog.jpg", bitmap)) {
			final OnDialogShiftLogListener listener = this.listener;
			if (listener != null) {
				listener.onDialogShiftLogTwitterShare(scheduleRecordWs, dir + "shiftLog.jpg", shiftLogId);
			}
		}
	}

	private void showErrorDialog(int titleId, int messageId) {
		// Builds the dialog from getContext rather than the activity field, so it also works when
		// the host is not a BaseFragmentActivity.
		final AlertDialog alertDialog = DialogHelper2.createSimpleDialogBuilder(getContext(), titleId, messageId, null).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * Implemented by the parent fragment or by the host, with the parent fragment taking
	 * precedence, as onAttach decides.
	 */
	public interface OnDialogShiftLogListener {
		void onDialogShiftLogTwitterShare(ScheduleRecordWsDto scheduleRecordWs, String imagePath, int shiftLogId);
	}

}
