package jp.co.solnevan.shiftboard.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.util.Pairs;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.dto.common.TabDto;
import jp.co.solnevan.shiftboard.dto.ws.notification.NoticeTabUnreadCntWsDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;

/**
 * 画面下部のタブバー.
 * <br>
 * Works on the buttons R.id.btn_tab_* of the activity's layout (an activity without them gets a
 * tab host that shows nothing). The tab of the screen is marked (selectTab); a tap on another tab
 * starts that tab's bottom screen (TabDto.createBottomIntent), which brings the tab's task to the
 * front or starts it; a tap on the marked tab goes back to the first screen of the tab.
 * <br>
 * While registered (between the activity's onResume and onPause) it shows the unread counts on
 * the message tab (messages) and the other tab (notices), fetched from the server
 * (notice/tabUnreadCnt) on register and whenever a push arrives with the app in front.
 * <br>
 * The counts and the salary tab's flags are kept for the whole process (shared by the tab hosts
 * of all screens) until resetLocalData.
 */
public class TabHost implements View.OnClickListener {

    /**
     * Told when the unread counts have been fetched.
     */
    public interface OnUpdateNumNotificationListener {
        void onNotificationNumUpdated();
    }

    /** Sent by PushNotifier when a push arrives while a screen is in front. */
    private static final String ACTION_RECEIVE_NOTIFICATION = "shiftboard.BROADCAST_RECEIVE_MESSAGE_NOTIFICATION";

    /** タブのボタンID (表示順) */
    private static final int[] TAB_BUTTON_IDS = {
            R.id.btn_tab_shift,
            R.id.btn_tab_message,
            R.id.btn_tab_salary,
            R.id.btn_tab_jq,
            R.id.btn_tab_setting,
    };

    /** タブの表示名 (TAB_BUTTON_IDS と同じ順) */
    private static final String[] TAB_LABELS = {
            "シフト",
            "メッセージ",
            "給与",
            "お仕事",
            "その他",
    };

    /** 未読お知らせ数 */
    private static int unreadNumber;
    /** 未読メッセージ数 */
    private static int unreadMessageNumber;
    /** 給与タブに入ったあと、アプリ評価の確認がまだのとき true */
    private static boolean reviewCheckPending;
    /** 給与タブに入ったあと、今月への移動がまだのとき true */
    private static boolean jumpToToday;

    /**
     * Button id of this screen's tab (R.id.btn_tab_*), 0 before one is selected.
     */
    public int selectedTabId;

    /**
     * Time [ms] after register during which taps are ignored, so a tap made while the screen is
     * still coming in does not start a second screen.
     */
    public long transitionDuration;

    private final Activity activity;
    private final TextView[] tabButtons = new TextView[TAB_BUTTON_IDS.length];
    private OnUpdateNumNotificationListener updateListener;
    private boolean loading;
    private boolean registered;
    private long acceptTapsAt;
    private FragmentApiTask<NoticeTabUnreadCntWsDto> unreadCountRequest;

    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestUnreadCount();
        }
    };

    public TabHost(Activity activity) {
        this.activity = activity;
        for (int i = 0; i < TAB_BUTTON_IDS.length; i++) {
            View button = activity.findViewById(TAB_BUTTON_IDS[i]);
            if (button instanceof TextView) {
                tabButtons[i] = (TextView) button;
                button.setOnClickListener(this);
            }
        }
        showSelection();
        refreshTabBadge();
    }

    /**
     * Forgets the counts and the salary tab's flags (at app start).
     */
    public static void resetLocalData() {
        unreadNumber = 0;
        unreadMessageNumber = 0;
        reviewCheckPending = false;
        jumpToToday = false;
    }

    /**
     * Marks the tab of this screen.
     *
     * @param tabId R.id.btn_tab_*
     */
    public void selectTab(int tabId) {
        this.selectedTabId = tabId;
        showSelection();
    }

    /**
     * Starts showing the counts: listens for pushes and fetches the counts now.
     */
    public void register() {
        acceptTapsAt = SystemClock.uptimeMillis() + transitionDuration;
        if (!hasTabBar()) {
            // Nothing here shows the counts.
            return;
        }
        if (!registered) {
            activity.registerReceiver(notificationReceiver, new IntentFilter(ACTION_RECEIVE_NOTIFICATION));
            registered = true;
        }
        refreshTabBadge();
        requestUnreadCount();
    }

    /**
     * Stops listening for pushes and drops a fetch still running.
     */
    public void unregister() {
        if (registered) {
            activity.unregisterReceiver(notificationReceiver);
            registered = false;
        }
        if (unreadCountRequest != null) {
            unreadCountRequest.cancel();
            unreadCountRequest = null;
        }
    }

    /**
     * Hides the tab bar (screens shown before login).
     */
    public void hideTabHolder() {
        for (TextView button : tabButtons) {
            if (button != null && button.getParent() instanceof View) {
                ((View) button.getParent()).setVisibility(View.GONE);
                return;
            }
        }
    }

    public void setUpdateListener(OnUpdateNumNotificationListener listener) {
        this.updateListener = listener;
    }

    /**
     * While loading, taps on the tabs are ignored.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean hasUnreadNotification() {
        return unreadNumber > 0;
    }

    public int getUnreadNumber() {
        return unreadNumber;
    }

    /**
     * The notices have been read: their count becomes 0 (refreshTabBadge shows it).
     */
    public void clearNotificationBadge() {
        unreadNumber = 0;
    }

    /**
     * Shows the current counts on the tabs.
     */
    public void refreshTabBadge() {
        for (int i = 0; i < TAB_BUTTON_IDS.length; i++) {
            if (tabButtons[i] == null) {
                continue;
            }
            int count = 0;
            if (TAB_BUTTON_IDS[i] == R.id.btn_tab_message) {
                count = unreadMessageNumber;
            } else if (TAB_BUTTON_IDS[i] == R.id.btn_tab_setting) {
                count = unreadNumber;
            }
            tabButtons[i].setText(count > 0 ? TAB_LABELS[i] + "(" + formatCount(count) + ")" : TAB_LABELS[i]);
        }
    }

    /**
     * True once after the salary tab was tapped on one of its own screens: the salary screen,
     * already loaded, then shows the current month.
     */
    public boolean shouldJumpToToday() {
        boolean jump = jumpToToday;
        jumpToToday = false;
        return jump;
    }

    /**
     * True after the salary tab was entered from the tab bar, until the salary screen has made its
     * app-review check (setReviewCheckPending(false)).
     */
    public boolean isReviewCheckPending() {
        return reviewCheckPending;
    }

    public void setReviewCheckPending(boolean pending) {
        reviewCheckPending = pending;
    }

    @Override
    public void onClick(View v) {
        if (loading || SystemClock.uptimeMillis() < acceptTapsAt) {
            return;
        }
        int tabId = v.getId();
        TabDto tab = new TabDto(tabId);
        if (tabId == selectedTabId) {
            // The tab's first screen, unless this is it.
            Intent listIntent = tab.createListIntent(activity);
            ComponentName listScreen = listIntent == null ? null : listIntent.getComponent();
            if (listScreen == null || !listScreen.getClassName().equals(activity.getClass().getName())) {
                // Back to the salary screen already open: it moves to the current month.
                jumpToToday = tabId == R.id.btn_tab_salary;
                ActivityUtil.startTabActivity(activity, tab);
            }
            return;
        }
        if (tabId == R.id.btn_tab_salary) {
            reviewCheckPending = true;
        }
        Intent intent = tab.createBottomIntent(activity);
        if (intent != null) {
            selectTab(tabId);
            activity.startActivity(intent);
        }
    }

    /**
     * True when this screen's layout has the tab buttons.
     */
    private boolean hasTabBar() {
        for (TextView button : tabButtons) {
            if (button != null) {
                return true;
            }
        }
        return false;
    }

    private void showSelection() {
        for (int i = 0; i < TAB_BUTTON_IDS.length; i++) {
            if (tabButtons[i] != null) {
                boolean selected = TAB_BUTTON_IDS[i] == selectedTabId;
                tabButtons[i].setSelected(selected);
                tabButtons[i].setTextColor(ContextCompat.getColor(activity,
                        selected ? R.color.icon_primary : R.color.icon_off));
            }
        }
    }

    /**
     * 99 を超える数は "99+".
     */
    private String formatCount(int count) {
        if (count > 99) {
            return activity.getString(R.string.message_list_unread_max_count)
                    + activity.getString(R.string.message_list_unread_max_count_plus);
        }
        return String.valueOf(count);
    }

    /**
     * Fetches the unread counts when logged in and online; the last fetch still running is
     * dropped.
     */
    private void requestUnreadCount() {
        if (!(activity instanceof FragmentActivity) || !DialogHelper.isLoggedIn(activity)
                || !AppUtils.isNetworkReady(activity)) {
            return;
        }
        if (unreadCountRequest != null) {
            unreadCountRequest.cancel();
        }
        unreadCountRequest = ApiRequests.requestNoticeTabUnreadCount((FragmentActivity) activity,
                new FragmentApiTask.ResultListener<NoticeTabUnreadCntWsDto>() {
                    @Override
                    public void onSuccess(NoticeTabUnreadCntWsDto result) {
                        unreadCountRequest = null;
                        unreadNumber = parseCount(result.unreadNum);
                        unreadMessageNumber = parseCount(result.messageUnreadNum);
                        PreferenceHelper.putIntPreference(activity.getApplicationContext(),
                                "KEY_UNREAD_MESSAGE_NUM", unreadMessageNumber);
                        // The account's link state, cached as EditAccountSettingActivity does.
                        PreferenceHelper.putBooleanPreference(activity.getApplicationContext(),
                                "KEY_EXIST_LINKED_SHOP", "1".equals(result.shopLinkStatus));
                        PreferenceHelper.putBooleanPreference(activity.getApplicationContext(),
                                "EXIST_LINK_CANCELLED_SHOP", "1".equals(result.shopLinkCancelledStatus));
                        refreshTabBadge();
                        if (updateListener != null) {
                            updateListener.onNotificationNumUpdated();
                        }
                    }

                    @Override
                    public void onError(int errorCode, NoticeTabUnreadCntWsDto result) {
                        // The counts shown stay as they were until the next fetch.
                        unreadCountRequest = null;
                    }

                    @Override
                    public void onCancelled() {
                    }
                },
                Pairs.<String, String>newBuilder().build());
    }

    /**
     * The server sends the counts as text; none given counts as 0.
     */
    private static int parseCount(String count) {
        return TextUtils.isEmpty(count) ? 0 : Integer.parseInt(count.trim());
    }
}
