/*
 * Non-cancelable dialog offering the user an app download: one button accepts and two close
 * controls decline. The hosting Context must implement Listener. onAttach stores that Listener,
 * and the download button calls it before the dialog is dismissed. Each tap and each resume sends
 * an analytics record through AnalyticsTracker2 under screen code SB_JQ_003. Download taps and
 * close taps report different event values.
 */
package jp.co.solnevan.shiftboard.fragment.jq;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.ViewUtilsKt;
import jp.co.solnevan.shiftboard.dialog.BaseDialogFragment;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent2;

public final class DownloadDialogFragment extends BaseDialogFragment {
    public static final Companion Companion = new Companion();
    /**
     * Set only in onAttach. handleDownloadClick calls it without a null check, so it relies on
     * onAttach having succeeded.
     */
    private Listener listener;

    public static DownloadDialogFragment newInstance() {
        return Companion.newInstance();
    }

    public interface Listener {
        void onDownloadAppRequested();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * A plain constructor call; no fragment arguments are set.
         */
        public final DownloadDialogFragment newInstance() {
            return new DownloadDialogFragment();
        }
    }

    /**
     * The close image and the close text send identical cancel events, so analytics cannot tell
     * which control was tapped.
     */
    private static final void handleCloseImageClick(Dialog dialog, View view) {
        AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_JQ_003.getLabel(), TrackingEvent.CANCEL_APP_DL_FROM_APPLICATION.getValue(), NotificationEvent.TOUCH.getValue(), TrackingEvent2.ANDROID.getValue(), null);
        dialog.dismiss();
    }

    private static final void handleCloseTextClick(Dialog dialog, View view) {
        AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_JQ_003.getLabel(), TrackingEvent.CANCEL_APP_DL_FROM_APPLICATION.getValue(), NotificationEvent.TOUCH.getValue(), TrackingEvent2.ANDROID.getValue(), null);
        dialog.dismiss();
    }

    /**
     * The analytics event is sent before the listener runs, so it is recorded even if the host's
     * handler throws. dismiss runs last.
     */
    private static final void handleDownloadClick(DownloadDialogFragment downloadDialogFragment, Dialog dialog, View view) {
        AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_JQ_003.getLabel(), TrackingEvent.GOTO_APP_DL_FROM_APPLICATION.getValue(), NotificationEvent.TOUCH.getValue(), TrackingEvent2.ANDROID.getValue(), null);
        Listener listener2 = downloadDialogFragment.listener;
        listener2.onDownloadAppRequested();
        dialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        Listener listener2;
        super.onAttach(context);
        // A Context that is not a Listener becomes null here, so both failure cases end up in the
        // single check below.
        if (context instanceof Listener) {
            listener2 = (Listener) context;
        } else {
            listener2 = null;
        }
        if (listener2 != null) {
            this.listener = listener2;
            return;
        }
        // The host has to implement Listener; this call never returns
        ViewUtilsKt.recordAndThrow(new ClassCastException(context + " must implement " + Listener.class.getSimpleName()));
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog onCreateDialog = super.onCreateDialog(bundle);
        // Outside touches and back-press cancels are both turned off, leaving the controls wired
        // below as the user's way out.
        onCreateDialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        Window window = onCreateDialog.getWindow();
        if (window != null) {
            // requestFeature must run before setContentView, or the window throws. This call
            // removes the title bar.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        onCreateDialog.setContentView(R.layout.fragment_jq_download_dialog);
        Window window2 = onCreateDialog.getWindow();
        if (window2 != null) {
            // setLayout is applied after the content is set. It makes the dialog full screen
            // width, while its height follows the layout.
            window2.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        Window window3 = onCreateDialog.getWindow();
        if (window3 != null) {
            // Only the layout's own background shows.
            window3.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Each lambda captures the Dialog created in this method, so the handlers dismiss that
        // exact instance.
        onCreateDialog.findViewById(R.id.fragment_jq_download_dialog_close_imageview).setOnClickListener(view -> handleCloseImageClick(onCreateDialog, view));
        onCreateDialog.findViewById(R.id.fragment_jq_download_dialog_button).setOnClickListener(view -> handleDownloadClick(this, onCreateDialog, view));
        onCreateDialog.findViewById(R.id.fragment_jq_download_dialog_close_textview).setOnClickListener(view -> handleCloseTextClick(onCreateDialog, view));
        return onCreateDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen record is sent on every resume, including a return from another app, not only
        // on first display.
        AnalyticsTracker2.sendScreenWithMap(ScreenCode.SB_JQ_003.getLabel(), null);
    }
}
