/*
 * Remote-config notice dialog whose content is a single image loaded from the notice's URL with
 * Picasso. bindContent finds the image and progress views and starts a load; while loading, the
 * image is hidden and a spinner shown. If loading fails, the error drawable is shown and the image
 * becomes tappable so a tap retries the load; a successful load makes it untappable again.
 */
package jp.co.solnevan.shiftboard.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.firebase.rc.dto.RemoteConfigNotice;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;

public class SingleImageNoticeDialog extends RemoteNoticeDialog {
	private static final String TAG = SingleImageNoticeDialog.class.getCanonicalName();

	/**
	 * Kept as fields so the Picasso callback and retry taps reach the views of the current dialog.
	 */
	private ProgressBar progressBar;
	private ImageView imageView;

	public static Builder createBuilder(FragmentManager fragmentManager,
	                                    RemoteConfigNotice notice) {
		return new Builder(fragmentManager)
				.setTag(TAG)
				.setNotice(notice)
				.setDialog(new SingleImageNoticeDialog());
	}

	@Override
	int getLayoutId() {
		return R.layout.dialog_single_image;
	}

	@Override
	List<String> getTrackingKeys() {
		return AnalyticsTracker.TrackingEvents.singleImageModalDetail;
	}

	@Override
	void bindContent(Dialog dialog, final RemoteConfigNotice notice) {
		imageView = (ImageView) dialog.findViewById(R.id.single_image);
		progressBar = (ProgressBar) dialog.findViewById(R.id.progress);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadImage(notice);
			}
		});

		// Tapping stays off until a load fails, so the click handler only ever acts as a retry.
		imageView.setClickable(false);

		loadImage(notice);
	}

	private void loadImage(RemoteConfigNotice notice) {
		// Logged and skipped when bindContent has not found the views or the notice carries no
		// image data.
		if (imageView == null || progressBar == null) {
			FirebaseCrashlytics.getInstance().log("view is null");
			return;
		}

		if (notice == null || notice.getSingleImage() == null) {
			FirebaseCrashlytics.getInstance().log("dto is null");
			return;
		}
		// INVISIBLE rather than GONE keeps the image's space, so the layout does not collapse
		// while loading.
		imageView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);

		Picasso.get().load(notice.getSingleImage().getImageUrl())
				.error(R.drawable.img_error_link)
				.into(imageView, new Callback() {
					@Override
					public void onError(Exception e) {
						progressBar.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
						imageView.setClickable(true);
					}

					@Override
					public void onSuccess() {
						progressBar.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
						imageView.setClickable(false);
					}
				});
	}
}
