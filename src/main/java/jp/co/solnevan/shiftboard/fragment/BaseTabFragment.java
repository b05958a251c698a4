/*
 * Base class for tab pages that merges the pager's visibility hint with onResume and onPause into
 * one visible/hidden state. markVisible and markHidden move that state. needsRefresh holds back a
 * visibility change that arrives before the view exists or while the tab is hidden, until the next
 * onResume. Registered ActivityListeners receive create-view, resume, pause and destroy-view
 * callbacks and are dropped along with the view. Outgoing intents get the tab extra attached.
 */
package jp.co.solnevan.shiftboard.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity;
import jp.co.solnevan.shiftboard.request.TaskManager;
import jp.co.solnevan.shiftboard.dto.common.TabDto;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.view.widget.ShiftboardWidget;
import jp.co.solnevan.shiftboard.listener.ActivityListener;

public abstract class BaseTabFragment extends Fragment {

    protected TabDto tabDto;
    protected BaseFragmentActivity baseActivity;
    protected TaskManager tabController;

    private final BaseTabFragment self = this;
    private final List<ActivityListener> listeners = new ArrayList<ActivityListener>();

    /**
     * Last hint passed to setUserVisibleHint, kept so only real transitions act.
     */
    private boolean isVisibleToUser;

    private boolean viewCreated;

    /**
     * True while the tab counts as shown to the user; this is not the Fragment's own resume state.
     */
    private boolean resumed;

    private boolean wasPaused;

    private boolean pendingResumeRefresh;

    private boolean needsRefresh;

    private boolean visibleCallbackSent;


    /**
     * Reads the TabDto keyed by its canonical class name from the host activity's intent.
     */
    private void loadTabFromIntent() {
        tabDto = getActivity().getIntent().getParcelableExtra(TabDto.class.getCanonicalName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseFragmentActivity; any other activity throws ClassCastException
        // here.
        baseActivity = (BaseFragmentActivity) getActivity();
        tabController = new TaskManager(self, baseActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreated = true;
        loadTabFromIntent();
        for (ActivityListener listener : listeners) {
            listener.onCreateView(savedInstanceState);
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Same hide rule as onPause, so a view torn down while shown is recorded as hidden.
        if (resumed && !needsRefresh) {
            markHidden();
        }
        viewCreated = false;
        wasPaused = false;
        pendingResumeRefresh = false;
        for (ActivityListener listener : listeners) {
            listener.onDestroyView();
        }
        // Listeners belong to one view; a recreated view must register them again.
        listeners.clear();
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visible to hidden marks the tab hidden. Hidden to visible marks it visible once, or sets
        // needsRefresh when no view exists yet, leaving the rest to onResume.
        if (this.isVisibleToUser) {
            if (!isVisibleToUser) {
                visibleCallbackSent = false;
                markHidden();
            }
        } else if (isVisibleToUser) {
            if (!visibleCallbackSent) {
                visibleCallbackSent = true;
                if (!resumed) {
                    if (viewCreated) {
                        markVisible();
                    } else {
                        needsRefresh = true;
                    }
                }
            }
        }
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void startActivity(Intent intent) {
        ActivityUtil.attachTabExtra(tabDto, intent, -1);
        super.startActivity(intent);
    }

    public void addListener(ActivityListener listener) {
        listeners.add(listener);
    }

    /**
     * Also sets needsRefresh, so the next onResume with a visible hint calls markVisible again.
     * Example: a shown tab is paused, markHidden sets wasPaused true, and on resume markVisible
     * then sets pendingResumeRefresh.
     */
    protected void markHidden() {
        resumed = false;
        wasPaused = true;
        needsRefresh = true;
        pendingResumeRefresh = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Example: a true hint before onCreateView sets needsRefresh. The first onResume then
        // calls markVisible, and wasPaused is false, so pendingResumeRefresh stays false.
        if (!resumed && needsRefresh && getUserVisibleHint()) {
            markVisible();
            needsRefresh = false;
        }

        for (ActivityListener listener : listeners) {
            listener.onResume();
        }
    }

    /**
     * wasPaused tells a return after hiding apart from a first showing.
     */
    protected void markVisible() {
        resumed = true;
        if (wasPaused) {
            pendingResumeRefresh = true;
        }
        needsRefresh = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (resumed && !needsRefresh) {
            markHidden();
        }

        // for listener
        for (ActivityListener listener : listeners) {
            listener.onPause();
        }

        // for tabController
        if (this.tabController != null) {
            this.tabController.onPause();
        }
    }

    public void refreshWidget() {
        // Skipped when detached, since there is then no context to broadcast from.
        if (getActivity() != null) {
            ShiftboardWidget.sendUpdateBroadcast(getActivity().getApplicationContext());
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        ActivityUtil.attachTabExtra(tabDto, intent, requestCode);
        super.startActivityForResult(intent, requestCode);
    }
}
