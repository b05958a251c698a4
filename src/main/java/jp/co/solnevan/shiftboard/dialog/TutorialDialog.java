/*
 * Salary-tutorial dialog that plays a GIF and records through the MIGHT_SHOW_DIALOG preference
 * that the user has closed it. show() closes an instance already showing under the same tag, and
 * onCreateDialog loads the GIF stopped and starts it after 300 ms. Tapping OK, tapping the close
 * button or cancelling each dismiss the dialog, set the preference to false and send a tutorial
 * event for screen SB_SFT_037; OK sends the OK-button event, the other two the close-button event.
 * hideDialog lets the host close it from outside.
 */
package jp.co.solnevan.shiftboard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent2;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 給与チュートリアルのアニメーションダイアログ
 */
public class TutorialDialog extends BaseDialogFragment {

	/**
	 * Identical to ShiftPatternDialog's helper: logs when nothing holds the tag, otherwise
	 * dismisses the showing dialog and runs its onDismiss.
	 */
	private void dismissExisting(FragmentManager manager, String tag) {
		DialogFragment existing = (DialogFragment) manager.findFragmentByTag(tag);
		if (existing == null) {
			FirebaseCrashlytics.getInstance().log("fragment is null");
			return;
		}

		Dialog dialog = existing.getDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			existing.onDismiss(dialog);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void dismissAllowingStateLoss() {
		super.dismissAllowingStateLoss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_salary_tutorial_animation);
		dialog.setCanceledOnTouchOutside(false);

		if (dialog.getWindow() != null) {
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		// Gifを表示するダイアログ用のレイアウト
		GifImageView view = (GifImageView) dialog.findViewById(R.id.salary_tutorial_animation);
		// The cast below needs the view's drawable to be a GifDrawable after this call.
		view.setImageURI(AppUtils.resourceIdToUri(R.drawable.salary_tutorial_animation));
		GifDrawable gif = (GifDrawable) view.getDrawable();
		gif.stop();
		// 300ms後にアニメーションを再生する
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				gif.start();
			}
		}, 300);

		// OKタップでダイアログ閉じる
		dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
				dialog.setCanceledOnTouchOutside(true);
				// Writing false records the tutorial as closed; the close button and onCancel
				// perform the same write.
				PreferenceHelper.putBooleanPreference(getContext(), "MIGHT_SHOW_DIALOG", false);
				AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SFT_037.getLabel(), TrackingEvent.SHIFT_REGISTRATION_TUTORIAL.getValue(), NotificationEvent.TOUCH.getValue(), TrackingEvent2.TOUCH_OK_BUTTON.getValue(), null);
			}
		});

		// ×タップでダイアログ閉じる
		dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
				dialog.setCanceledOnTouchOutside(true);
				PreferenceHelper.putBooleanPreference(getContext(), "MIGHT_SHOW_DIALOG", false);
				AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SFT_037.getLabel(), TrackingEvent.SHIFT_REGISTRATION_TUTORIAL.getValue(), NotificationEvent.TOUCH.getValue(), TrackingEvent2.TOUCH_CLOSE_BUTTON.getValue(), null);
			}
		});
		return dialog;
	}

	/**
	 * Closes the tutorial if it is on screen (the host found MIGHT_SHOW_DIALOG cleared).
	 */
	public void hideDialog() {
		Dialog dialog = getDialog();
		// Nothing happens when the dialog was never created or is no longer showing.
		if (dialog != null && dialog.isShowing()) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		dismissExisting(manager, tag);
		super.show(manager, tag);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// A cancel is handled like the close button, with the same preference write and the same
		// close-button event; super.onCancel is not called.
		dismissAllowingStateLoss();
		PreferenceHelper.putBooleanPreference(getContext(), "MIGHT_SHOW_DIALOG", false);
		AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SFT_037.getLabel(), TrackingEvent.SHIFT_REGISTRATION_TUTORIAL.getValue(), NotificationEvent.TOUCH.getValue(), TrackingEvent2.TOUCH_CLOSE_BUTTON.getValue(), null);
	}
}
