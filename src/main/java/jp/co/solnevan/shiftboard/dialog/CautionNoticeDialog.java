/*
 * Remote-config notice dialog that shows a caution title and message. createBuilder wires a new
 * instance, a fixed tag and the notice into the RemoteNoticeDialog builder, whose show() stores
 * the notice as arguments; the base class then inflates dialog_caution and calls bindContent.
 */
package jp.co.solnevan.shiftboard.dialog;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.firebase.rc.dto.RemoteConfigNotice;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;

public class CautionNoticeDialog extends RemoteNoticeDialog {
	/**
	 * Canonical class name used as the fragment tag, so a second show() first closes a caution
	 * dialog already showing under it.
	 */
	private static final String TAG = CautionNoticeDialog.class.getCanonicalName();

	public static Builder createBuilder(FragmentManager fragmentManager,
	                                    RemoteConfigNotice notice) {
		return new Builder(fragmentManager)
				.setTag(TAG)
				.setNotice(notice)
				.setDialog(new CautionNoticeDialog());
	}

	@Override
	int getLayoutId() {
		return R.layout.dialog_caution;
	}

	@Override
	List<String> getTrackingKeys() {
		return AnalyticsTracker.TrackingEvents.cautionModalDetail;
	}

	@Override
	void bindContent(Dialog dialog, RemoteConfigNotice notice) {
		// Without caution data the layout keeps its default texts.
		if (notice == null || notice.getCaution() == null) {
			return;
		}

		TextView title = (TextView) dialog.findViewById(R.id.caution_title);
		TextView message = (TextView) dialog.findViewById(R.id.caution_message);

		title.setText(notice.getCaution().getTitle());
		message.setText(notice.getCaution().getMessage());
	}
}
