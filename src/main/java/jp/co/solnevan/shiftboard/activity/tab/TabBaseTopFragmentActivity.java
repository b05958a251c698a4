/*
 * Acts as a pass-through top-tab screen. onCreate takes the TabDto from the saved state or else
 * from the intent extra, and finishes when neither yields one. While isHelperActive() is true it
 * hands off through startTabIfResolved and finishes. Otherwise it opens the message tab activity
 * and stays open. On resume, an active helper that is not yet ready triggers the same hand-off and
 * finish.
 */
package jp.co.solnevan.shiftboard.activity.tab;

import android.content.Intent;
import android.os.Bundle;

import jp.co.solnevan.shiftboard.activity.NoSdsNotificationBaseFragmentActivity;
import jp.co.solnevan.shiftboard.dto.common.TabDto;
import jp.co.solnevan.shiftboard.util.ActivityUtil;

/**
 * トップ(ほとんど中身のないActivity)のベースとなるActivity
 */
public abstract class TabBaseTopFragmentActivity extends NoSdsNotificationBaseFragmentActivity {
    private final TabBaseTopFragmentActivity activity = this;

    private TabDto tab;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //-------------------------------------------------
        // Activityの復元
        //-------------------------------------------------
        final Intent intent = this.getIntent();
        if(intent == null) {
            finish();
            return;
        }
        Bundle savedData = savedInstanceState;
        // データを展開
        if(savedData != null) {
            // The saved bundle is checked first; the intent extra is read only when that yields no
            // tab.
            tab = savedData.getParcelable(TabDto.class.getCanonicalName());
        }
        if(tab == null) {
            tab = intent.getParcelableExtra(TabDto.class.getCanonicalName());
        }
        if(tab == null) {
            finish();
            return;
        }

        if(isHelperActive()) {
            ActivityUtil.startTabIfResolved(activity, tab);
            finish();
            return;
        }

        ActivityUtil.startMessageTabActivity(activity, tab);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-checked on every resume, so the hand-off can happen later than creation once the
        // helper state changes.
        if(isHelperActive() && !isHelperReady()) {
            ActivityUtil.startTabIfResolved(activity, tab);
            finish();
        }
    }
}
