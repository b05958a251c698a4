/*
 * Template for full-width notice dialogs driven by a remote-config notice. A subclass supplies the
 * layout, the analytics keys and bindContent; Builder puts the notice into the arguments and shows
 * the dialog under its tag, first closing one already showing there. onCreateDialog reads the
 * notice back, wires the close and optional detail buttons, lets the subclass fill the content,
 * marks the notice as shown and logs an impression. Tapping the detail button dismisses the dialog
 * and passes the notice's URL and title to a Listener found on the target fragment or activity.
 */
package jp.co.solnevan.shiftboard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.analytics.remoteconfig.RemoteConfigManager;
import jp.co.solnevan.shiftboard.dto.notice.NoticeCampaignDto;
import jp.co.solnevan.shiftboard.firebase.rc.dto.RemoteConfigNotice;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;

public abstract class RemoteNoticeDialog extends BaseDialogFragment implements View.OnClickListener {
	private static final String KEY_RC_NOTICE = "key_rc_notice_dto";

	/**
	 * Read from the arguments in onCreateDialog; while it stays null no button is wired and
	 * nothing is marked or logged.
	 */
	private RemoteConfigNotice notice;
	private Listener listener;

	abstract int getLayoutId();

	abstract List<String> getTrackingKeys();

	abstract void bindContent(Dialog dialog, RemoteConfigNotice notice);

	@Override
	public void onAttach (Context context) {
		super.onAttach(context);
		// The target fragment takes precedence over the activity; the reference is dropped in
		// onDetach.
		if (getTargetFragment() instanceof Listener) {
			listener = (Listener) getTargetFragment();
		} else if (getActivity() instanceof Listener) {
			listener = (Listener) getActivity();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(getLayoutId());
		dialog.setCanceledOnTouchOutside(false);

		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}

		if (getArguments() != null && getArguments().getParcelable(KEY_RC_NOTICE) != null) {
			notice = getArguments().getParcelable(KEY_RC_NOTICE);
		}

		if (notice != null) {
			// Every subclass layout needs a view with id close, since it is looked up and used
			// without a null check.
			dialog.findViewById(R.id.close).setOnClickListener(this);
			RemoteConfigNotice.WebDetail detail = notice.getWebDetail();
			// The detail button is shown only when the web detail has both a non-empty title and a
			// non-empty URL; a custom label replaces the layout text only when it is non-empty.
			if (detail != null && !TextUtils.isEmpty(detail.getTitle()) && !TextUtils.isEmpty(detail.getUrl())) {
				Button showDetail = (Button) dialog.findViewById(R.id.show_detail_btn);
				showDetail.setVisibility(View.VISIBLE);
				showDetail.setOnClickListener(this);

				String label = notice.getWebDetail().getButtonLabel();
				if (!TextUtils.isEmpty(label)) {
					showDetail.setText(label);
				}
			}

			bindContent(dialog, notice);

			// This runs on every onCreateDialog, so a dialog recreated by the system marks and
			// logs the same notice again.
			RemoteConfigManager.getInstance().markNoticeShown(notice.getId());

			logImpression();
		}
		return dialog;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// Closing the old dialog first keeps two notices under one tag from stacking; its
		// onDismiss is called directly so that fragment runs its own dismiss handling.
		dismissExisting(manager, tag);
		super.show(manager, tag);
	}

	@Override
	public void onClick(View view) {
		// Both buttons call dismissAllowingStateLoss() first. The detail button then hands the URL to the listener.
		switch (view.getId()) {
			case R.id.close:
				dismissAllowingStateLoss();
				break;
			case R.id.show_detail_btn:
				dismissAllowingStateLoss();
				onDetailClicked();
				break;
			default:
				break;
		}
	}

	private void dismissExisting(FragmentManager manager, String tag) {
		DialogFragment existing = (DialogFragment) manager.findFragmentByTag(tag);
		if (existing == null) {
			return;
		}

		Dialog dialog = existing.getDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			existing.onDismiss(dialog);
		}
	}

	private Map<Integer, String> buildTrackingParams() {
		// A single entry keyed by the notice-id custom dimension. Both callers run only after a
		// notice was read, so notice is non-null here.
		return Collections.singletonMap(AnalyticsTracker.CustomDimension.RC_NOTICE_ID.getId(), notice.getId());
	}

	private void logImpression() {
		AnalyticsTracker.trackFragmentScreenWithDimensions(this, buildTrackingParams());
	}

	private void logDetailClick() {
		AnalyticsTracker.trackFragmentEventWithDimensions(this, getTrackingKeys(), buildTrackingParams());
	}

	private void onDetailClicked() {
		// webDetail is not rechecked because the detail button only gets a click handler when
		// onCreateDialog found a title and URL.
		if (listener != null && notice != null) {
			RemoteConfigNotice.WebDetail webDetail = notice.getWebDetail();
			NoticeCampaignDto dto = new NoticeCampaignDto();
			// label is the field SBWebViewActivity opens as the page (kind 7), as NoticeHandler fills it.
			dto.label = webDetail.getUrl();
			dto.title = webDetail.getTitle();

			listener.onDetailRequested(dto);

			// The detail click is logged only when a listener actually received the request.
			logDetailClick();
		}
	}

	public interface Listener {
		void onDetailRequested(NoticeCampaignDto dto);
	}

	/**
	 * Setters are package-private, so only code in this package, such as the subclasses'
	 * createBuilder, fills the builder.
	 */
	public static class Builder {

		private FragmentManager fragmentManager;
		private RemoteNoticeDialog dialog;
		private RemoteConfigNotice notice;
		private String tag;

		Builder (FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		Builder setDialog(RemoteNoticeDialog dialog) {
			this.dialog = dialog;
			return this;
		}

		Builder setNotice(RemoteConfigNotice notice) {
			this.notice = notice;
			return this;
		}

		Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		public void show() {
			// A missing notice, dialog or tag makes show() a silent no-op.
			if (notice == null || dialog == null || TextUtils.isEmpty(tag)) {
				return;
			}

			Bundle args = new Bundle();
			args.putParcelable(KEY_RC_NOTICE, notice);

			dialog.setArguments(args);
			dialog.show(fragmentManager, tag);
		}
	}
}
