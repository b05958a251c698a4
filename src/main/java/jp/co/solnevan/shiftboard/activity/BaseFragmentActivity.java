/*
 * Supplies the FragmentActivity base for most screens: the same ActivityController forwarding as
 * the plain base, plus a task helper exposed as a TaskManager, one tracked loading dialog,
 * keyboard hiding on outside touches, and a periodic term-update request. onCreate runs the
 * controller, then DialogHelper.syncIfNeeded, then the term check. onPause cancels all pending
 * ApiRequests before notifying the controller and dismissing DialogHelper's loading dialog.
 * onResume fetches the A/B test list only once the ShiftboardApplication reports it has started.
 */
package jp.co.solnevan.shiftboard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import app.util.Pairs;

import jp.co.solnevan.shiftboard.ShiftboardApplication;
import jp.co.solnevan.shiftboard.dialog.ProgressDialogFragment;
import jp.co.solnevan.shiftboard.dto.ws.ResponseDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ActivityFragment;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.request.TaskManager;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.listener.ActivityListener;

public abstract class BaseFragmentActivity extends FragmentActivity {
    private final ActivityController activityHelper = new ActivityController(this);
    private final ActivityFragment fragmentHelper = new ActivityFragment(this);
    /**
     * When false, dispatchTouchEvent never hides the keyboard, even for touches outside a focused
     * EditText.
     */
    protected boolean hideKeyboardOnTouch = true;
    /**
     * True from construction until the first onStart clears it, which happens before
     * super.onStart, so code running in onCreate still sees true.
     */
    public boolean isFirstRun = true;
    /**
     * The loading dialog this activity showed itself; while non-null, showDialog will not create
     * another until dismissDialog clears it.
     */
    private ProgressDialogFragment loadingDialog;
    protected boolean refreshOnResume = false;
    /**
     * Callback for the term-update request: only an error that carries a response body produces a
     * dialog; cancellation, success and body-less errors are ignored.
     */
    private final FragmentApiTask.ResultListener<ResponseDto> responseCallback = new FragmentApiTask.ResultListener<ResponseDto>() {

        @Override // jp.co.solnevan.shiftboard.image.net.FragmentApiTask.ResultListener
        public void onCancelled() {
        }

        @Override // jp.co.solnevan.shiftboard.image.net.FragmentApiTask.ResultListener
        public void onError(int errorCode, ResponseDto responseDto) {
            if (responseDto != null) {
                DialogHelper.showDefaultErrorDialog(BaseFragmentActivity.this, responseDto);
            }
        }

        @Override // jp.co.solnevan.shiftboard.image.net.FragmentApiTask.ResultListener
        public void onSuccess(ResponseDto responseDto) {
        }
    };

    /**
     * Does nothing without a network. The timestamp is stored before the request is sent, so the
     * next attempt waits the full period whatever the outcome. Example: with stored value T, the
     * request goes out again only once now minus 604800000 exceeds T. A stored 0, the default for
     * a missing key, triggers it at once.
     */
    private void checkLoginTerm() {
        if (AppUtils.isNetworkReady(this)) {
            long currentTimeMillis = System.currentTimeMillis();
            long longWithDefault = PreferenceHelper.getLongWithDefault(this, "KEY_LOGIN_TERM_UPDATE", 0L);
            // Refresh at most once every seven days.
            if (longWithDefault == 0 || currentTimeMillis - 604800000L > longWithDefault) {
                PreferenceHelper.putLongPreference(this, "KEY_LOGIN_TERM_UPDATE", currentTimeMillis);
                ApiRequests.requestTermUpdate(this, this.responseCallback, Pairs.<String, String>newBuilder().build());
            }
        }
    }

    public void addListener(ActivityListener activityListener) {
        this.activityHelper.addListener(activityListener);
    }

    /**
     * Clearing the field lets the next showDialog create a fresh dialog; with no dialog held this
     * does nothing.
     */
    public void dismissDialog() {
        androidx.fragment.app.DialogFragment dialog = this.loadingDialog;
        if (dialog != null) {
            dialog.dismiss();
            this.loadingDialog = null;
        }
    }

    public final TaskManager getFragmentHelper() {
        return this.fragmentHelper;
    }

    /**
     * Uses the decor view's window token, so the keyboard is hidden whichever view currently has
     * focus.
     */
    public void hideKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    public boolean isHelperActive() {
        return this.activityHelper.isRestoring();
    }

    public boolean isHelperPending() {
        return this.activityHelper.isResumed();
    }

    public boolean isHelperReady() {
        return this.activityHelper.isFinishing();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Only the start of a touch is checked, and only while an EditText holds focus.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && this.hideKeyboardOnTouch && (getCurrentFocus() instanceof EditText)) {
            int[] iArr = new int[2];
            // Fills iArr with the focused field's left and top in window coordinates, which the
            // touch coordinates are compared against.
            getCurrentFocus().getLocationInWindow(iArr);
            // Hide the keyboard when the touch lands outside the focused field.
            if (motionEvent.getX() < ((float) iArr[0]) || ((float) (iArr[0] + getCurrentFocus().getWidth())) < motionEvent.getX() || motionEvent.getY() < ((float) iArr[1]) || ((float) (iArr[1] + getCurrentFocus().getHeight())) < motionEvent.getY()) {
                hideKeyboard();
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void finish() {
        // The controller is marked before super.finish runs.
        this.activityHelper.markFinished();
        super.finish();
    }

    /**
     * Dismisses DialogHelper's loading dialog first, then shows a new one under
     * ProgressDialogFragment.TAG; calls made while one is held do nothing.
     */
    public void showDialog() {
        if (this.loadingDialog == null) {
            DialogHelper.dismissLoadingDialog();
            ProgressDialogFragment newInstance = ProgressDialogFragment.newInstance(false);
            this.loadingDialog = newInstance;
            newInstance.show(getSupportFragmentManager(), ProgressDialogFragment.TAG);
        }
    }

    @Override // androidx.fragment.app.FragmentActivity
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        this.activityHelper.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override // androidx.fragment.app.FragmentActivity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.activityHelper.onCreate(bundle);
        DialogHelper.syncIfNeeded(this);
        checkLoginTerm();
    }

    @Override // androidx.fragment.app.FragmentActivity
    protected void onDestroy() {
        this.activityHelper.onDestroy();
        super.onDestroy();
    }

    @Override // androidx.fragment.app.FragmentActivity
    protected void onPause() {
        super.onPause();
        ApiRequests.cancelAll();
        this.activityHelper.onPause();
        DialogHelper.dismissLoadingDialog();
    }

    @Override // androidx.fragment.app.FragmentActivity
    protected void onRestart() {
        super.onRestart();
        this.activityHelper.onResume();
    }

    @Override // androidx.fragment.app.FragmentActivity
    protected void onResume() {
        super.onResume();
        this.activityHelper.onStart(this.refreshOnResume);
        // The cast requires the application context to be a ShiftboardApplication; any other type
        // throws ClassCastException.
        if (((ShiftboardApplication) getApplicationContext()).isStarted()) {
            DialogHelper.fetchAbTestList(this);
        }
    }

    @Override // androidx.fragment.app.FragmentActivity
    protected void onSaveInstanceState(Bundle bundle) {
        this.activityHelper.onSaveState(bundle);
        super.onSaveInstanceState(bundle);
    }

    @Override // androidx.fragment.app.FragmentActivity
    protected void onStart() {
        this.isFirstRun = false;
        super.onStart();
        this.activityHelper.attachHeader();
    }

    @Override // androidx.fragment.app.FragmentActivity
    protected void onStop() {
        this.activityHelper.onStop();
        super.onStop();
    }

    @Override // android.app.Activity
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Runs after the layout is set and receives the same resource id.
        this.activityHelper.setupBackButton(layoutResId);
    }

    @Override // android.app.Activity
    public void startActivityForResult(Intent intent, int requestCode) {
        ActivityUtil.startActivityWithTabExtra(this, intent, requestCode);
        super.startActivityForResult(intent, requestCode);
    }
}
