/*
 * Sets up app-wide services when the process starts, and keeps login details and several cached
 * server results for the rest of the app. onCreate returns right after super when mock mode is on.
 * Otherwise it sets up, in a fixed sequence: hosts, analytics trackers, the ActivityTracker, crash
 * handling, push registration, encryption, notification channels on Oreo and later, the shift
 * repository, analytics and remote config, and AdjustTracker. Group, salary and goal data sit in
 * static fields shared by every caller, while the login fields belong to the instance.
 */
package jp.co.solnevan.shiftboard;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import app.exception.AppException;
import app.util.CipherUtil;
import app.abtest.CrashHandler;
import app.key.VersionChecker;
import jp.co.solnevan.shiftboard.alarm.sound.AlarmSoundPlayer;
import jp.co.solnevan.shiftboard.analytics2.AnalyticsManager;
import jp.co.solnevan.shiftboard.analytics.remoteconfig.RemoteConfigManager;
import jp.co.solnevan.shiftboard.database.ShiftRepositoryImpl;
import jp.co.solnevan.shiftboard.dto.ws.account.AccountDto;
import jp.co.solnevan.shiftboard.dto.ws.goal.GoalListDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupSalaryActualDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupSalaryTotalDto;
import jp.co.solnevan.shiftboard.analytics.AdjustTracker;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.HostRegistry;
import jp.co.solnevan.shiftboard.util.NotificationHelper;
import jp.co.solnevan.shiftboard.util.PushNotifier;

/** アプリケーションクラス */
public class ShiftboardApplication extends Application {
  /**
   * The four login fields start as null and are set by setLoginInfo. clearLoginInfo sets them to
   * empty strings, and hasSavedLogin treats null and empty alike as absent.
   */
  private String userName;
  private String credential;
  private String tenantId;
  private String email;

  public Intent pendingIntent;

  /**
   * A SoftReference lets the garbage collector drop the cached account under memory pressure, so
   * readers must handle get() returning null.
   */
  public SoftReference<AccountDto> cachedAccount;
  private static List<GroupDto> groups = new ArrayList<>();
  private static GroupSalaryTotalDto salaryTotal;
  private static GroupSalaryActualDto salaryActual;

  private static GoalListDto goalList;

  private ActivityTracker lifecycleTracker;

  public static GoalListDto getGoalList() {
    return goalList;
  }

  public static List<GroupDto> getGroups() {
    return groups;
  }

  public static GroupSalaryActualDto getSalaryActual() {
    return salaryActual;
  }

  public static GroupSalaryTotalDto getSalaryTotal() {
    return salaryTotal;
  }

  public static void setGoalList(GoalListDto goalList) {
    ShiftboardApplication.goalList = goalList;
  }

  public static void setGroups(List<GroupDto> groups) {
    // Copies into the existing list instead of replacing it, so a list obtained earlier from
    // getGroups sees the change. Passing null just empties it.
    ShiftboardApplication.groups.clear();
    if(groups != null) ShiftboardApplication.groups.addAll(groups);
  }


  public static void setSalaryActual(
      GroupSalaryActualDto salaryActual) {
    ShiftboardApplication.salaryActual = salaryActual;
  }

  public static void setSalaryTotal(GroupSalaryTotalDto salaryTotal) {
    ShiftboardApplication.salaryTotal = salaryTotal;
  }

  /** ユーザー名を返す */
  public String getUserName() {
    return userName;
  }

  /** クレデンシャルを返す */
  public String getCredential() {
    return credential;
  }

  /** 企業IDを返す */
  public String getTenantId() {
    return tenantId;
  }

  public String getEmail() { return email; }
  /** 最後に開始したActivityでアプリが前面に来たかを返す */
  public boolean isStarted() {
    // Delegates to the tracker created and registered in onCreate.
    return lifecycleTracker.isStarted();
  }

  /** BaseFragmentActivityがonResumeからonPauseの間にあるかを返す */
  public boolean isResumed() {
    return lifecycleTracker.isResumed();
  }

  /** 認証情報(クレデンシャル)を保持しているかどうか判定する */
  public boolean hasSavedLogin() {
    // User name, tenant ID and credential must all be non-empty; email is not checked.
    return !TextUtils.isEmpty(userName)
            && !TextUtils.isEmpty(tenantId)
            && !TextUtils.isEmpty(credential);
  }

  /** 認証情報をメモリから全て消す */
  public void clearLoginInfo() {
    tenantId = "";
    userName = "";
    credential = "";
    email = "";
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // In mock mode every remaining setup step is skipped.
    if (HostRegistry.isMockEnabled(this)) {
      return;
    }
    HostRegistry.setUp(this);

    AnalyticsTracker.initTracker(this);
    AnalyticsTracker2.init(this);


    // ActivityTrackerを設定
    lifecycleTracker = new ActivityTracker();
    registerActivityLifecycleCallbacks(lifecycleTracker);

    CrashHandler.install(this);

    VersionChecker.handleCrashRecovery(this);

    PushNotifier.registerPushService(this);

    try{
      // A cipher setup failure is recorded to Crashlytics and startup continues.
      CipherUtil.init(this);
    }catch(AppException e){
      FirebaseCrashlytics.getInstance().recordException(e);
    }

    //通知チャンネルを生成
    if (DialogHelper.isOreoOrLater()) {
      createNotificationChannels();
    }

    ShiftRepositoryImpl.init(this);

    // init must run before getInstance is used on the next line.
    AnalyticsManager.init(this);
    AnalyticsManager.getInstance().setDeviceUserProperties();
    RemoteConfigManager.init(this);

    AdjustTracker.initialize(this);
  }


  /** ログイン情報セッターメソッド */
  public void setLoginInfo(
      String tenantId,
      String userName,
      String credential,
      String email) {
    this.tenantId = tenantId;
    this.userName = userName;
    this.credential = credential;
    this.email = email;
  }

  private void createNotificationChannels() {
    NotificationManager notificationManager =
            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    // getSystemService can return null, in which case no channel is created.
    if (notificationManager == null) {
      return;
    }
    // プッシュとローカル用にチャネル作成
    final NotificationChannelType remoteNotification = NotificationChannelType.REMOTE;
    NotificationHelper.createChannelIfAbsent(
            notificationManager, remoteNotification.getId(), remoteNotification.createChannel());
    AlarmSoundPlayer alarmSoundPlayer = new AlarmSoundPlayer(this,NotificationManager.IMPORTANCE_DEFAULT);
    Uri soundUri = alarmSoundPlayer.getSelectedSoundUri();
    final NotificationChannelType localNotification = NotificationChannelType.LOCAL;
    // The local channel ID is LOCAL's prefix plus the selected sound URI string, so choosing a
    // different sound produces a different channel ID. recreateChannels receives both that channel
    // and the URI.
    NotificationHelper.recreateChannels(
            notificationManager, localNotification.createSoundChannel(localNotification.getId() + soundUri.toString(), soundUri), soundUri);
  }

}
