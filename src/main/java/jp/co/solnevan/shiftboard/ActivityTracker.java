/*
 * Counts started activities through lifecycle callbacks to tell when the app comes to the
 * foreground, and each time that happens it sends analytics events carrying the notification and
 * calendar permission state. It also records whether a BaseFragmentActivity is between onResume
 * and onPause. The count rises in onActivityStarted and falls in onActivityStopped. started stays
 * true from a start that lifts the count from zero to one until the next start.
 */
package jp.co.solnevan.shiftboard;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.PreferenceKey;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.ToggleState;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent2;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
  private boolean started;
  /**
   * Number of activities between onStart and onStop. Android starts the next activity before
   * stopping the previous one, so moving from screen A to screen B takes the count from 1 to 2 and
   * back to 1, never to 0.
   */
  private int startedCount = 0;
  private boolean resumed;

  /** 最後に開始したActivityでアプリが前面に来たかを返す */
  public boolean isStarted() {
    return started;
  }

  public boolean isResumed() {
    return resumed;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

  @Override
  public void onActivityStarted(Activity activity) {
    startedCount++;
    // Only a start that lifts the count from zero counts as coming to the foreground, so the
    // permission events go out once per foreground entry and not once per screen.
    if (startedCount == 1) {
      started = true;
      trackPermissionSettings(activity);
    } else {
      started = false;
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {
    // Only BaseFragmentActivity subclasses change resumed; other activities leave it as it was.
    if (activity instanceof BaseFragmentActivity)
      resumed = true;
  }

  @Override
  public void onActivityPaused(Activity activity) {
    if (activity instanceof BaseFragmentActivity)
      resumed = false;
  }

  @Override
  public void onActivityStopped(Activity activity) {
    startedCount--;
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

  @Override
  public void onActivityDestroyed(Activity activity) { }

  /**
   * Sends two separate analytics calls, notification approval first and then calendar read
   * permission, each with its own category, action and setting key.
   */
  private void trackPermissionSettings(Activity activity) {
    boolean readCalendarPermission;
    boolean notificationEnabled = notificationsEnabled(activity);

    // 通知許諾
    sendSettingEvent(
        notificationEnabled,
        TrackingEvent.PUSH_APPROVAL.getValue(),
        NotificationEvent.CHANGE.getValue(),
        PreferenceKey.SETTING_APPROVAL_NOTIFICATION.getId());
    // カレンダー許諾
    readCalendarPermission =
        androidx.core.content.PermissionChecker.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR)
            == PackageManager.PERMISSION_GRANTED;
    sendSettingEvent(
        readCalendarPermission,
        TrackingEvent.CALENDAR_APPROVAL.getValue(),
        NotificationEvent.TOUCH.getValue(),
        PreferenceKey.SETTING_APPROVAL_CALENDAR.getId());
  }

  /**
   * Turns the boolean into two strings: the event label, and the value stored under settingId in
   * the custom map. For example, enabled=false gives FALSE and DISAPPROVAL.
   */
  private void sendSettingEvent(boolean enabled, String category, String action, int settingId) {
    Map<Integer, String> map = new HashMap<>();
    String push;
    String settingsValue;
    if (enabled) {
      push = TrackingEvent2.TRUE.getValue();
      settingsValue = ToggleState.APPROVAL.getValue();
    } else {
      push = TrackingEvent2.FALSE.getValue();
      settingsValue = ToggleState.DISAPPROVAL.getValue();
    }
    map.put(settingId, settingsValue);
    AnalyticsTracker2.sendEventWithMap(ScreenCode.DELEGATE.getLabel(), category, action, push, map);
  }

  private boolean notificationsEnabled(Activity activity) {
    return androidx.core.app.NotificationManagerCompat.from(activity).areNotificationsEnabled();
  }
}
