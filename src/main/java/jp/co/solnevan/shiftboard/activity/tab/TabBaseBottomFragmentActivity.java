/*
 * Acts as a pass-through screen for bottom tabs and keeps no content of its own. onCreate restores
 * a TabDto from the saved state or the intent extras, and finishes if the intent, the bundle, the
 * tab or tab.bottomActivity is missing. As the task root it clears the tab's flags, relaunches the
 * tab activity and finishes. For a selected tab it finishes, relaunching only when a one-shot
 * preference flag is set. Otherwise it starts startJqTabActivity and stays; onResume repeats that
 * launch on every resume after the first.
 */
package jp.co.solnevan.shiftboard.activity.tab;

import android.content.Intent;
import android.os.Bundle;

import jp.co.solnevan.shiftboard.activity.NoSdsNotificationBaseFragmentActivity;
import jp.co.solnevan.shiftboard.dto.common.TabDto;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.DebugDump;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;

/**
 * ボトムのタブ画面のベースとなるActivity
 */
public abstract class TabBaseBottomFragmentActivity extends NoSdsNotificationBaseFragmentActivity {
    private final TabBaseBottomFragmentActivity activity = this;
	
    private TabDto tab;
    /**
     * Set in onCreate so that the onResume which immediately follows creation does not launch the
     * tab activity a second time.
     */
    private boolean justCreated;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //-------------------------------------------------
        // Activityの復元
        //-------------------------------------------------
        justCreated = true;
        final Intent intent = this.getIntent();
        if(intent == null) {
            finish();
            return;
        }
        // Saved state takes priority; the intent extras are read only when there is no saved
        // bundle.
        Bundle savedData = savedInstanceState;
        if(savedData == null) {
            // インテントから情報を取得
            savedData = intent.getExtras();
        }
        // データを展開
        if(savedData == null) {
            finish();
            return;
        }
        // The key is TabDto's canonical class name, the same key onSaveInstanceState writes, so a
        // recreated activity finds its tab.
        tab = savedData.getParcelable(TabDto.class.getCanonicalName());
        if (tab == null) {
            finish();
            return;
        }
        if (tab.bottomActivity == null) {
            finish();
            return;
        }

        // 最後のActivity表示したタイミングによって別の画面を表示する場合
        if(isTaskRoot()) {
            tab.clearFlags();// 次回呼び出し時に備えてフラグを削除

            ActivityUtil.startTabActivity(activity, tab);
            finish();
            return;
        } else if(tab.selected) {
            // 給与同意画面のキャンセルで再起動する時
        	final boolean isRestartCancel = PreferenceHelper.getBooleanPreference(activity, "KEY_RESTART_TASK_CANCEL_SALARY");
        	// Reset right after reading so that one restart request is honoured only once.
        	PreferenceHelper.putBooleanPreference(activity, "KEY_RESTART_TASK_CANCEL_SALARY", false);

        	if(isRestartCancel) {
        		DebugDump.logDebug(getClass(), "[TabBaseBottomFragmentActivity][onCreate] isTaskRoot TRUE");
        		tab.clearFlags();// 次回呼び出し時に備えてフラグを削除

                ActivityUtil.startTabActivity(activity, tab);
                finish();
                return;
        	}
        	finish();
        	return;
        }
        // The only path that leaves this activity running, which lets onResume relaunch the same
        // tab later.
        ActivityUtil.startJqTabActivity(activity, tab);
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		
		// Consumes the flag on the first resume; every later resume restarts the tab activity.
		if(justCreated) {
			justCreated = false;
			return;
		}
		// Activity復帰時も最初からやり直し
		ActivityUtil.startJqTabActivity(activity, tab);
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //-------------------------------------------------
        // Activityの保存
        //-------------------------------------------------
        outState.putParcelable(TabDto.class.getCanonicalName(), tab);
        super.onSaveInstanceState(outState);
    }
}
