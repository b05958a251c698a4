/*
 * Gives a plain Activity base that forwards lifecycle callbacks, activity results and state saving
 * to one ActivityController per instance. The pairing is not name for name: onRestart reaches the
 * controller's onResume, onResume reaches its onStart with refreshOnResume, and onStart reaches
 * attachHeader. Creation, start, resume and pause run super first. Stop, destroy, state saving and
 * results notify the controller before super.
 */
package jp.co.solnevan.shiftboard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.co.solnevan.shiftboard.util.ActivityUtil;

public abstract class BaseActivity extends Activity {
    /**
     * One controller per activity instance, built at field initialisation and never replaced.
     */
    private final ActivityController activityHelper = new ActivityController(this);
    /**
     * Subclasses set this to choose the flag handed to the controller's onStart on every resume.
     */
    protected boolean refreshOnResume = false;

    public boolean isReady() {
        return this.activityHelper.isRestoring();
    }

    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        this.activityHelper.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.activityHelper.onCreate(bundle);
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        this.activityHelper.onDestroy();
        super.onDestroy();
    }

    @Override // android.app.Activity
    protected void onPause() {
        super.onPause();
        this.activityHelper.onPause();
    }

    @Override // android.app.Activity
    protected void onRestart() {
        super.onRestart();
        this.activityHelper.onResume();
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        this.activityHelper.onStart(this.refreshOnResume);
    }

    @Override // android.app.Activity
    protected void onSaveInstanceState(Bundle bundle) {
        // The controller gets the bundle before super does its own saving into it.
        this.activityHelper.onSaveState(bundle);
        super.onSaveInstanceState(bundle);
    }

    @Override // android.app.Activity
    protected void onStart() {
        super.onStart();
        this.activityHelper.attachHeader();
    }

    @Override // android.app.Activity
    protected void onStop() {
        this.activityHelper.onStop();
        super.onStop();
    }

    @Override // android.app.Activity
    public void startActivityForResult(Intent intent, int requestCode) {
        // ActivityUtil sees the intent and request code before the launch, so anything it adds to
        // the intent travels with it.
        ActivityUtil.startActivityWithTabExtra(this, intent, requestCode);
        super.startActivityForResult(intent, requestCode);
    }
}
