/*
 * Sends Google Analytics screen views and events for the app's activities, fragments and dialogs,
 * all through one shared static Tracker. initTracker must run first, because it stores a weak
 * reference to the application context and creates the tracker once, and every path that actually
 * sends a hit reads both; before it runs, sending fails with a NullPointerException. Screen names
 * come from a fixed map keyed by fully qualified class name. A class that is absent, or mapped to
 * null or an empty string, sends no screen view, and its events go out without a screen name of
 * their own. Events are three-element category, action and label lists from TrackingEvents that
 * buildEvent turns into a builder, and both hit kinds pass a step that writes the stored user id
 * into custom dimension 3 before tracker.send.
 */
package jp.co.solnevan.shiftboard.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.SplashActivity;
import jp.co.solnevan.shiftboard.activity.areaselection.CitySelectionActivity;
import jp.co.solnevan.shiftboard.activity.areaselection.PrefectureSelectionActivity;
import jp.co.solnevan.shiftboard.activity.deduction.DeductionDisclaimerActivity;
import jp.co.solnevan.shiftboard.activity.deduction.DeductionSalaryCheckActivity;
import jp.co.solnevan.shiftboard.activity.deduction.DeductionSelectActivity;
import jp.co.solnevan.shiftboard.activity.deduction.DeductionTaxCheckActivity;
import jp.co.solnevan.shiftboard.activity.deduction.DeductionTaxCheckResultActivity;
import jp.co.solnevan.shiftboard.activity.deduction.swipe.DeductionWalkThroughDialogFragment;
import jp.co.solnevan.shiftboard.activity.deeplink.DynamicLinksActivity;
import jp.co.solnevan.shiftboard.activity.deeplink.ManagerActivity;
import jp.co.solnevan.shiftboard.activity.groupedit.NewGroupEditActivity;
import jp.co.solnevan.shiftboard.activity.groupedit.SalaryDetailSettingActivity;
import jp.co.solnevan.shiftboard.activity.grouplist.GroupColorSelectionActivity;
import jp.co.solnevan.shiftboard.activity.grouplist.GroupListSelectActivity;
import jp.co.solnevan.shiftboard.activity.grouplist.GroupListSettingActivity;
import jp.co.solnevan.shiftboard.activity.login.AccountRegistrationByEmailRequiredActivity;
import jp.co.solnevan.shiftboard.activity.login.AccountRegistrationInstructActivity;
import jp.co.solnevan.shiftboard.activity.login.BeforeLoginTopActivity;
import jp.co.solnevan.shiftboard.activity.login.LoginByEmailActivity;
import jp.co.solnevan.shiftboard.activity.message.MessageAnalyzeActivity;
import jp.co.solnevan.shiftboard.activity.message.MessageDetailActivity;
import jp.co.solnevan.shiftboard.activity.message.MessageGuidelineActivity;
import jp.co.solnevan.shiftboard.activity.message.MessageListActivity;
import jp.co.solnevan.shiftboard.activity.message.MessageSettingActivity;
import jp.co.solnevan.shiftboard.activity.message.MessageStaffListActivity;
import jp.co.solnevan.shiftboard.activity.message.MessageStaffSelectActivity;
import jp.co.solnevan.shiftboard.activity.notice.NoticeCopyCompleteActivity;
import jp.co.solnevan.shiftboard.activity.notice.NoticeDenialActivity;
import jp.co.solnevan.shiftboard.activity.notice.NoticeNotificationListActivity;
import jp.co.solnevan.shiftboard.activity.salary.SalaryCalculatorActivity;
import jp.co.solnevan.shiftboard.activity.schedule.ScheduleDetailActivity;
import jp.co.solnevan.shiftboard.activity.setting.AboutAppActivity;
import jp.co.solnevan.shiftboard.activity.setting.CalendarSettingActivity;
import jp.co.solnevan.shiftboard.activity.setting.DeductionSettingActivity;
import jp.co.solnevan.shiftboard.activity.setting.EditAccountSettingActivity;
import jp.co.solnevan.shiftboard.activity.setting.NotificationSettingActivity;
import jp.co.solnevan.shiftboard.activity.setting.NotificationSettingNewActivity;
import jp.co.solnevan.shiftboard.activity.setting.NotificationSettingSelectSoundActivity;
import jp.co.solnevan.shiftboard.activity.setting.PrivateSettingAboutActivity;
import jp.co.solnevan.shiftboard.activity.setting.PrivateSettingActivity;
import jp.co.solnevan.shiftboard.activity.setting.SalarySettingDetailActivity;
import jp.co.solnevan.shiftboard.activity.shift.MyShiftTopActivity;
import jp.co.solnevan.shiftboard.activity.shift.ShiftBulkRequestActivity;
import jp.co.solnevan.shiftboard.activity.shift.ShiftChangeActivity;
import jp.co.solnevan.shiftboard.activity.shift.ShiftCreateActivity;
import jp.co.solnevan.shiftboard.activity.shift.ShiftDetailActivity;
import jp.co.solnevan.shiftboard.activity.shift.SynchronizeShiftActivity;
import jp.co.solnevan.shiftboard.activity.shift.edit.CooperationCreateFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.CooperationShiftDetailFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftAbsenceChangeFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftAdjustmentFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftApplyingFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftApplyingFragment2;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftChangeRequestFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftConfirmFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftCreateNormalFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftCreateOneShotFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftDetailFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftDetailOneShotFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftTimeChangeFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftUnlinkFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftWorkRequestFragment;
import jp.co.solnevan.shiftboard.activity.shiftlog.ShiftLogActivity;
import jp.co.solnevan.shiftboard.activity.shop.InputShopIdActivity;
import jp.co.solnevan.shiftboard.activity.shop.ShopCopyActivity;
import jp.co.solnevan.shiftboard.activity.stafflist.ChangeRequestActivity;
import jp.co.solnevan.shiftboard.activity.stafflist.StaffListActivity;
import jp.co.solnevan.shiftboard.activity.tab.TabJqTopFragmentActivity;
import jp.co.solnevan.shiftboard.activity.tab.TabMessageTopFragmentActivity;
import jp.co.solnevan.shiftboard.activity.tab.TabSalaryTopFragmentActivity;
import jp.co.solnevan.shiftboard.activity.tab.TabSettingTopFragmentActivity;
import jp.co.solnevan.shiftboard.activity.twitter.TwitterShareNoticeActivity;
import jp.co.solnevan.shiftboard.activity.twitter.TwitterShareSettingActivity;
import jp.co.solnevan.shiftboard.activity.twitter.TwitterShareShiftActivity;
import jp.co.solnevan.shiftboard.activity.utils.CommonWebViewActivity;
import jp.co.solnevan.shiftboard.activity.utils.GetImageGalleryActivity;
import jp.co.solnevan.shiftboard.activity.utils.SBWebViewActivity;
import jp.co.solnevan.shiftboard.activity.utils.WeekSelectionActivity;
import jp.co.solnevan.shiftboard.activity.utils.qrcode.reader.JoinStoreByQRCodeReaderActivity;
import jp.co.solnevan.shiftboard.dialog.CautionNoticeDialog;
import jp.co.solnevan.shiftboard.dialog.SingleImageNoticeDialog;
import jp.co.solnevan.shiftboard.walkthrough.WalkThroughFragment;
import jp.co.solnevan.shiftboard.view.DialogShiftLog;

/**
 * Helper class for Google Analytics.
 */
@Deprecated
public final class AnalyticsTracker {

    /**
     * Keys are Class.getName() values, and lookups use the caller's runtime class, so only an
     * exact class match counts. A subclass or anonymous subclass of a listed activity or fragment
     * finds no entry and is treated as unmapped. A null or empty value marks a class as known but
     * silent: getScreenName turns both into null, which suppresses its screen view. The map is
     * filled once by the instance initializer of an anonymous HashMap subclass when this class
     * loads, and no code here writes to it afterwards.
     */
    private static final Map<String, String> screenNames = new HashMap<String, String>() {{

            // SB_SFT : マイシフト
            put(SplashActivity.class.getName(), "sb_sft_001 スプラッシュ");
            put(BeforeLoginTopActivity.class.getName(), "sb_sft_002 初回登録画面");
            put(AccountRegistrationByEmailRequiredActivity.class.getName(),
                "sb_sft_003 アカウント登録");
            put(LoginByEmailActivity.class.getName(), "sb_sft_004 ログイン");
            put(AccountRegistrationInstructActivity.class.getName(), "sb_sft_032 再ログイン");
            put(MyShiftTopActivity.class.getName(), "sb_sft_009 マイシフト");
            // ShiftCreateActivity maps to null, so the activity itself never produces a screen
            // view, while the three creation fragments listed next each have their own sb_sft_
            // label.
            put(ShiftCreateActivity.class.getName(), null);
            put(ShiftCreateNormalFragment.class.getName(),
                "sb_sft_010 シフト新規登録（通常）");
            put(ShiftCreateOneShotFragment.class.getName(),
                "sb_sft_011 シフト新規登録（通常×単発）");
            put(CooperationCreateFragment.class.getName(),
                "sb_sft_012 シフト新規登録（連携）");
            // The same pattern applies here: the detail activity is silent, and the detail and
            // edit fragments below it carry the names that are sent.
            put(ShiftDetailActivity.class.getName(), null);
            put(ShiftDetailOneShotFragment.class.getName(),
                "sb_sft_029 シフト詳細（通常×単発）");
            put(ShiftDetailFragment.class.getName(),
                "sb_sft_030 シフト詳細（通常）");
            put(CooperationShiftDetailFragment.class.getName(),
                "sb_sft_031 シフト編集（連携×申請前）");
            put(ShiftApplyingFragment.class.getName(),
                "sb_sft_020 シフト編集（連携×申請後）");
            put(ShiftChangeRequestFragment.class.getName(),
                "sb_sft_023 シフト編集（連携×確定後×CL発調整中×時間変更）");
            put(ShiftWorkRequestFragment.class.getName(),
                "sb_sft_024 シフト編集（連携×確定後×CL発調整中×勤務依頼）");
            put(ShiftConfirmFragment.class.getName(),
                "sb_sft_016 シフト編集（連携×確定後×CS発調整なし）");
            put(ShiftAdjustmentFragment.class.getName(),
                "sb_sft_022 シフト編集（連携×確定後×CS発調整中）");
            // This value has no section code in front, and it is sent exactly as written.
            // getScreenName rejects only null and empty strings, so it does not check the format
            // of a label.
            put(ShiftUnlinkFragment.class.getName(),
                "シフト店舗連携解除");
            put(ShiftChangeActivity.class.getName(), null);
            // ShiftAbsenceChangeFragment and ShiftTimeChangeFragment share the code sb_sft_021.
            // Their screen views begin the same way and differ only in the words after the code.
            put(ShiftAbsenceChangeFragment.class.getName(),
                "sb_sft_021 シフト編集 欠勤申請");
            put(ShiftTimeChangeFragment.class.getName(),
                "sb_sft_021 シフト編集 時間変更申請");
            // StaffListActivity and ChangeRequestActivity also share a code, sb_sft_025, and are
            // told apart only by the trailing text.
            put(StaffListActivity.class.getName(),
                "sb_sft_025 宛先選択 交代するスタッフを選択");
            put(ChangeRequestActivity.class.getName(),
                "sb_sft_025 宛先選択 他のスタッフとの交代申請");
            put(ShiftBulkRequestActivity.class.getName(),
                "sb_sft_026 希望シフトの提出");
            put(ScheduleDetailActivity.class.getName(),
                "sb_sft_033 シフト詳細（プライベート予定）");
            put(GroupListSelectActivity.class.getName(), "sb_sft_034 バイト先選択");
            // ShiftApplyingFragment2 is a different key from ShiftApplyingFragment because
            // getName() differs, so the two fragments report different screens even though their
            // names are close.
            put(ShiftApplyingFragment2.class.getName(), "sb_sft_035 シフト詳細（確定休日）");

            // SB_MES : メッセージ
            put(TabMessageTopFragmentActivity.class.getName(), null);
            put(MessageListActivity.class.getName(),
                "sb_mes_001 チャットルーム一覧");
            // MessageDetailActivity and MessageStaffSelectActivity map to null.
            // trackActivityScreen does nothing for them, and events they send carry no screen name
            // of their own.
            put(MessageDetailActivity.class.getName(), null);
            put(MessageStaffListActivity.class.getName(),
                "sb_mes_008 店舗個別メッセージメンバー一覧");
            put(MessageStaffSelectActivity.class.getName(), null);
            // Every CommonWebViewActivity instance reports this one label, whatever page it shows,
            // because the lookup uses only the class name and nothing about the instance.
            put(CommonWebViewActivity.class.getName(),
                "sb_mes_009 シフト広報");
            put(MessageGuidelineActivity.class.getName(),
                "sb_mes_010 初回メッセージ利用開始メッセージガイドライン同意画面");
            put(MessageAnalyzeActivity.class.getName(), "sb_mes_011 メッセージ解析について");
            put(MessageSettingActivity.class.getName(), "sb_mes_012 メッセージ設定画面");

            // SB_SAL : 給与計算
            put(TabSalaryTopFragmentActivity.class.getName(), null);
            put(SalaryCalculatorActivity.class.getName(), "sb_sal_001 給料計算画面");
            put(DeductionWalkThroughDialogFragment.class.getName(),
                "sb_sal_002 ウォークスルー画面");
            put(DeductionSelectActivity.class.getName(), "sb_sal_003 ハブページ");
            put(DeductionDisclaimerActivity.class.getName(),
                "sb_sal_004 税金・保険料チェック機能");
            // DeductionTaxCheckActivity is silent while DeductionTaxCheckResultActivity is named.
            // Screen views for this flow therefore start at the result screen.
            put(DeductionTaxCheckActivity.class.getName(), null);
            put(DeductionTaxCheckResultActivity.class.getName(),
                "sb_sal_005 チェック結果画面");
            put(DeductionSalaryCheckActivity.class.getName(), "sb_sal_006 収入計画画面");

            // SB_SET : 設定
            put(TabSettingTopFragmentActivity.class.getName(), null);
            put(PrivateSettingActivity.class.getName(), "sb_set_001 その他トップ");
            put(PrefectureSelectionActivity.class.getName(), "sb_set_007 都道府県画面");
            put(CitySelectionActivity.class.getName(), "sb_set_008 市区郡画面");
            put(GroupListSettingActivity.class.getName(), "sb_set_009 店舗一覧");
            put(NewGroupEditActivity.class.getName(), null);
            put(JoinStoreByQRCodeReaderActivity.class.getName(), "sb_set_019 QRコード読み取り画面");
            put(InputShopIdActivity.class.getName(), "sb_set_020 店舗ID入力画面");
            put(EditAccountSettingActivity.class.getName(), "sb_set_022 アカウント編集");
            put(SalaryDetailSettingActivity.class.getName(), null);
            put(SalarySettingDetailActivity.class.getName(), null);
            put(CalendarSettingActivity.class.getName(), "sb_set_024 カレンダー設定");
            put(NotificationSettingNewActivity.class.getName(), "sb_set_025 通知設定");
            put(NotificationSettingActivity.class.getName(), "sb_set_026 シフト時間通知");
            put(NotificationSettingSelectSoundActivity.class.getName(), "sb_set_028 通知音選択");
            put(AboutAppActivity.class.getName(), "sb_set_030 このアプリについて");
            put(WeekSelectionActivity.class.getName(), "sb_set_038 対象曜日画面");
            put(NoticeNotificationListActivity.class.getName(), "sb_set_040 お知らせ画面");
            put(DeductionSettingActivity.class.getName(), "sb_set_042 税金・保険料チェック機能設定画面");
            put(ShiftLogActivity.class.getName(), "sb_set_045 運営メッセージ（シフト記録）");
            // DialogShiftLog lives outside the activity packages, and its label has no section
            // code. The map accepts any class name; whether a lookup reaches it depends only on
            // which overload the caller uses.
            put(DialogShiftLog.class.getName(), "運営メッセージ（シフト記録）ダイアログ");
            put(PrivateSettingAboutActivity.class.getName(), "sb_set_048 バージョン");
            // The run of null entries from here to WalkThroughFragment registers these classes as
            // silent: no screen view, and no screen name attached to their events.
            put(NoticeDenialActivity.class.getName(), null);
            put(SBWebViewActivity.class.getName(), null);
            put(SynchronizeShiftActivity.class.getName(), null);
            put(ManagerActivity.class.getName(), null);
            put(GetImageGalleryActivity.class.getName(), null);
            put(TwitterShareNoticeActivity.class.getName(), null);
            put(TwitterShareShiftActivity.class.getName(), null);
            put(TwitterShareSettingActivity.class.getName(), null);
            put(WalkThroughFragment.class.getName(), null);
            put(ShopCopyActivity.class.getName(), "sb_set_051 店舗コピー画面");
            put(NoticeCopyCompleteActivity.class.getName(), "sb_set_052 運営メッセージ（コピー完了通知）");
            put(GroupColorSelectionActivity.class.getName(), "sb_set_053 色選択画面");
            // CautionNoticeDialog and SingleImageNoticeDialog carry sb_sft_038 codes although they
            // sit in the settings block. The block comments only group entries, and the value
            // string alone decides what is sent.
            put(CautionNoticeDialog.class.getName(), "sb_sft_038 お知らせモーダル 注意喚起");
            put(SingleImageNoticeDialog.class.getName(), "sb_sft_038 お知らせモーダル 単一画像");
            put(DynamicLinksActivity.class.getName(), null);
            // TabJqTopFragmentActivity closes the map with a null value, so this tab produces no
            // screen view either.
            put(TabJqTopFragmentActivity.class.getName(), null);
        }};

    /**
     * Raw Measurement Protocol parameter keys passed to HitBuilder.set. SCREEN_NAME ("&cd") is
     * written onto both event and screen-view builders, so each hit names its own screen instead
     * of relying only on the tracker's stored value.
     */
    private enum HitParam {
        SCREEN_NAME("&cd"),
        EVENT_CATEGORY("&ec");

        private String key;

        HitParam(final String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Custom dimension slots given to setCustomDimension. This class fills only USER_ID, on every
     * hit. Callers can use the getId() values of RC_NOTICE_ID and INFLOW as keys in the maps
     * passed to the WithDimensions methods.
     */
    public enum CustomDimension {
        USER_ID(3),
        RC_NOTICE_ID(10),
        INFLOW(11);

        private final int dimensionIndex;

        CustomDimension(final int dimensionIndex) {
            this.dimensionIndex = dimensionIndex;
        }

        /**
         * Returns the slot index, for example 3 for USER_ID. This is the number applyUserId passes
         * as the dimension index.
         */
        public int getId() {
            return dimensionIndex;
        }
    }

    /**
     * Set by initTracker to the application context rather than any activity, so this static field
     * never keeps a screen's context alive. Until initTracker runs, the field itself is null, and
     * applyUserId throws on appContext.get().
     */
    private static WeakReference<Context> appContext;

    /**
     * Created once by initTracker and shared by every send. sendScreenView also stores a screen
     * name on it, and that name stays for later hits. The field is null until initTracker runs.
     */
    private static Tracker tracker;

    /**
     * Reads the SFT_USER_ID preference fresh on every hit, so a changed id appears on the next hit
     * without re-initialising. The order around it differs by path. sendEvent calls it after
     * caller dimensions are set, so it replaces a caller value for index 3. sendScreenView calls
     * it first, so a caller's index 3 wins.
     */
    private static void applyUserId(final HitBuilders.HitBuilder<?> hitBuilder) {
        String userId = PreferenceHelper.getStringPreference(appContext.get(), "SFT_USER_ID");
        hitBuilder.setCustomDimension(CustomDimension.USER_ID.getId(), userId);
    }

    /**
     * Builds an event from the given category, action, label and value exactly as passed, null
     * labels included. Every caller in this class passes 0 for the value, so events sent from here
     * always carry value 0.
     */
    private static HitBuilders.EventBuilder buildEvent(
        final String category,
        final String action,
        final String label,
        final long value,
        final String screenName
    ) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
            .setCategory(category)
            .setAction(action)
            .setLabel(label)
            .setValue(value);

        // Null or empty screen names are skipped, so the hit gets no screen name of its own
        // instead of an empty one. The tracker may still hold a name stored by the last
        // sendScreenView, and it can apply to this hit.
        if (!TextUtils.isEmpty(screenName)) {
            builder.set(HitParam.SCREEN_NAME.getKey(), screenName);
        }
        return builder;
    }

    /**
     * Gets a screen name for GA screen view.
     * @return The name of screen view event. Null if should not be sent.
     */
    private static String getScreenName(final String activityName) {
        // Example: MyShiftTopActivity is present with a non-empty label, so that label is
        // returned. ShiftCreateActivity is present but maps to null, and a class missing from the
        // map fails containsKey; both return null.
        return (screenNames.containsKey(activityName)
            && !TextUtils.isEmpty(screenNames.get(activityName))) ? screenNames.get(activityName)
            : null;
    }

    /**
     * Returns the shared tracker, or null if initTracker has not run. A hit sent directly on it
     * skips the user-id dimension and screen-name handling done in this class.
     */
    public static Tracker getTracker() {
        return tracker;
    }

    /**
     * トラッキングイベントカテゴリ・アクション・ラベルを定義
     */
    public static class TrackingEvents {
        /**
         * Each list holds category, action and label at indexes 0, 1 and 2. The send methods read
         * those three indexes, so a shorter list throws IndexOutOfBoundsException. A "%s" label
         * pairs with the Format methods, which replace it with an argument; sent through
         * trackEvent, it goes out as the literal characters %s. Copying into an unmodifiableList
         * keeps these shared constants read-only, so set or add throws
         * UnsupportedOperationException.
         */
        public static final List<String> PUSH_BOOT = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("pushNotification", "boot", "%s")));
        public static final List<String> PUSH_NOTIFICATION_REBOOT = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("pushNotification", "reboot", "%s")));
        public static final List<String> campaignNotificationTap = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("campaign", "tap", "NotificationList")));
        public static final List<String> calendarWeekStartSunday = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("calendar", "weekStartsOn", "Sunday")));
        public static final List<String> calendarWeekStartMonday = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("calendar", "weekStartsOn", "Monday")));
        public static final List<String> UX_TOUCH_NOTIFICATION_SWITCH = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("UX", "touch", "notificationSw")));
        public static final List<String> SNS_TAP_TWITTER_MY_SHIFT = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("sns", "tap", "twitter_myshift")));
        public static final List<String> SNS_TAP_LINE_MY_SHIFT = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("sns", "tap", "LINE_myshift")));
        public static final List<String> twitterNotificationTap = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("sns", "tap", "twitter_notification")));
        public static final List<String> lineNotificationTap = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("sns", "tap", "LINE_notification")));
        public static final List<String> shiftDeleteEasyTouch = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("UX", "touch", "ShiftDeleteEasy")));
        /**
         * The label is an empty string, not null, and it is passed to setLabel unchanged.
         */
        public static final List<String> ADD_STORE = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("SalarySettingRate", "GroupAdd", "")));

        /**
         * reviewCancelTouch, reviewDoTouch and reviewLaterTouch have no public modifier, so only
         * code in the util package can reach them. reviewOtherTouch below is public.
         */
        static final List<String> reviewCancelTouch = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("review", "touch", "review_cancel")));
        static final List<String> reviewDoTouch = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("review", "touch", "review_do")));
        static final List<String> reviewLaterTouch = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("review", "touch", "review_later")));
        public static final List<String> reviewOtherTouch = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("review", "touch", "review_other")));
        public static final List<String> addHistoryNormalTouch = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftRegistration", "touch", "addHistoryNormal")));
        public static final List<String> addHistoryOneShotJobTouch = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftRegistration", "touch", "addHistoryOneShotJob")));
        public static final List<String> addHistoryUnsubmittedTouch = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftRegistration", "touch", "addHistoryUnsubmitted")));
        public static final List<String> shiftAddNewTouch = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("ShiftAdd", "touch", "add_new")));
        public static final List<String> ADD_SALARY_TERM = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("RaiseSalarySettingRate", "SalaryTab", "SalaryAdd")));
        public static final List<String> raiseSalarySettingSalaryDeleteCancel = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("RaiseSalarySettingRate", "SalaryMod", "SalaryDeleteCancel")));
        public static final List<String> firstOldReviewTouch = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("review", "touch", "first_old_review")));

        /**
         * These four lists differ from PUSH_BOOT and PUSH_NOTIFICATION_REBOOT in category and in
         * having a fixed label, so they work with trackEvent and need no format argument.
         */
        public static final List<String> LEFT_USERS_PUSH_BOOT_MY_SHIFT = Collections.unmodifiableList(
            new ArrayList<>(
                Arrays.asList("pushNotificationToLeftUsers", "boot", "myShift")));
        public static final List<String> LEFT_USERS_PUSH_BOOT_GROUP_CREATE = Collections.unmodifiableList(
            new ArrayList<>(
                Arrays.asList("pushNotificationToLeftUsers", "boot", "groupCreate")));
        public static final List<String> LEFT_USERS_PUSH_REBOOT_MY_SHIFT = Collections.unmodifiableList(
            new ArrayList<>(
                Arrays.asList("pushNotificationToLeftUsers", "reboot", "myShift")));
        public static final List<String> LEFT_USERS_PUSH_REBOOT_GROUP_CREATE = Collections.unmodifiableList(
            new ArrayList<>(
                Arrays.asList("pushNotificationToLeftUsers", "reboot", "groupCreate")));

        /**
         * A null label passes straight to setLabel through trackEvent. Used with trackEventFormat,
         * String.format would throw, so these null-label lists belong with the non-format methods
         * only.
         */
        public static final List<String> shiftRegistrationShowScreen = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftRegistration", "showScreen",null)));
        public static final List<String> shiftRegistrationChangeOneshotJob = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftRegistration", "changeOneshotJob",null)));
        public static final List<String> shiftRegistrationCompleteOneshotJob = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftRegistration", "completeOneshotJob",null)));

        /** 税金・保険料チェック機能設定 */
        public static final List<String> taxCheckButtonTouch = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("taxAndInsurance", "touch", "check_button")));
        public static final List<String> taxDeleteCheckButtonTouch = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("taxAndInsurance", "touch", "delete_check_button")));
        public static final List<String> taxDeleteCheckButtonDialogTouch = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("taxAndInsurance", "touch", "delete_check_button_dialog")));
        public static final List<String> taxAgreeShowResultTouch = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("taxAndInsurance", "touch", "agree_and_show_result")));
        public static final List<String> taxOnShowCheckButtonTouch = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("taxAndInsurance", "touch", "on_show_check_button")));
        public static final List<String> taxOffShowCheckButtonTouch = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("taxAndInsurance", "touch", "off_show_check_button")));

        public static final List<String> shiftHistoryDeleteAddNormal = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftHistoryDelete", "touch", "addNewNormal")));
        public static final List<String> shiftHistoryDeleteAddOneShotJob = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftHistoryDelete", "touch", "addNewOneShotJob")));
        public static final List<String> shiftHistoryDeleteAddUnsubmitted = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftHistoryDelete", "touch", "addNewUnsubmitted")));

        /** シフト提出画面 */
        public static final List<String> SHIFT_SUBMISSION_GOTO_CONFIRMATION = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftSubmission", "touch", "gotoConfirmation")));

        /** シフト新規登録導線 */
        public static final List<String> shiftRegistrationAddNewNormal = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftRegistration", "touch", "addNewNormal")));
        public static final List<String> shiftRegistrationAddNewOneShotJob = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftRegistration", "touch", "addNewOneShotJob")));
        public static final List<String> shiftRegistrationAddNewUnsubmitted = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftRegistration", "touch", "addNewUnsubmitted")));

        public static final List<String> SHIFT_CONFIRM_SAVE = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftEdit", "touch", "confirmedShift")));

        /** 提出済みシフト取り下げ */
        public static final List<String> withdrawSpecifiedTimeShift = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("submittedShiftWithdrawal", "touch", "withdrawSpecifiedTimeShift")));
        public static final List<String> withdrawAllTimeShift = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("submittedShiftWithdrawal", "touch", "withdrawAllTimeShift")));
        public static final List<String> withdrawHolidayShift = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("submittedShiftWithdrawal", "touch", "withdrawHolidayShift")));

        public static final List<String> shiftRequestAbsence = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftRequest", "touch", "absenceRequest")));
        public static final List<String> shiftRequestChangeTime = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftRequest", "touch", "changeTimeRequest")));
        public static final List<String> shiftEditChangeAttendanceRequest = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftEdit", "touch", "changeAttendanceRequest")));

        public static final List<String> requestWithdrawalChangeAttendance = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("requestWithDrawal", "touch", "changeAttendanceRequest")));
        public static final List<String> shiftEditAbsenceRequest = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftEdit", "touch", "absenceRequest")));
        public static final List<String> requestWithdrawalAbsence = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("requestWithDrawal", "touch", "absenceRequest")));
        public static final List<String> shiftEditChangeTimeRequest = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftEdit", "touch", "changeTimeRequest")));
        public static final List<String> requestWithdrawalChangeTime = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("requestWithDrawal", "touch", "changeTimeRequest")));

        /**
         * The field name does not match the values: this sends category offerAcception, action
         * touch, label changeTimeOffer.
         */
        public static final List<String> shiftEditChangeRequestApprove = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("offerAcception", "touch", "changeTimeOffer")));
        /**
         * Likewise, this sends category offerRejection, action touch, label changeTimeOffer.
         */
        public static final List<String> shiftEditChangeRequestReject = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("offerRejection", "touch", "changeTimeOffer")));
        public static final List<String> shiftEditChangeTimeOffer = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftEdit", "touch", "changeTimeOffer")));
        public static final List<String> offerAcceptionAttendance = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("offerAcception", "touch", "attendanceOffer")));
        public static final List<String> offerRejectionAttendance = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("offerRejection", "touch", "attendanceOffer")));
        public static final List<String> shiftRequestChangeAttendance = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftRequest", "touch", "changeAttendanceRequest")));


        /**
         * Example: trackEventFormat(name, shiftSubmissionTouchFormat, "confirm") sends category
         * shiftSubmission, action touch and label confirm.
         */
        public static final List<String> shiftSubmissionTouchFormat = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftSubmission", "touch", "%s")));

        public static final List<String> ONE_SHOT_SHIFT_EDITED = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftEdit", "touch", "oneShotJobShift")));
        public static final List<String> shiftDeleteOneShotJob = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftDelete", "touch", "oneShotJobShift")));
        public static final List<String> shiftEditNormal = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftEdit", "touch", "normalShift")));
        public static final List<String> shiftDeleteNormal = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftDelete", "touch", "normalShift")));
        public static final List<String> shiftEditUnsubmitted = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftEdit", "touch", "unsubmittedShift")));
        public static final List<String> shiftDeleteUnsubmitted = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftDelete", "touch", "unsubmittedShift")));

        /** 給与計算タップ */
        public static final List<String> salaryComputationTouch = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("salaryComputation","touch", null)));

        /** 店舗登録画面 */
        public static final List<String> storeRegistrationByNumber = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("storeRegistration", "touch", "byStoreNumber")));
        public static final List<String> storeRegistrationByQr = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("storeRegistration", "touch", "byQR")));
        public static final List<String> storeRegistrationByNormal = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("storeRegistration", "touch", "byNormal")));

        /** 店舗編集画面 */
        public static final List<String> UPDATE_LINKED_STORE = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("storeEdit", "touch", "joinedStore")));
        public static final List<String> UPDATE_STORE = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("storeEdit", "touch", "normalStore")));
        /**
         * The field name does not match the values: groupWithdrawn sends category storeDelete with
         * label normalStore.
         */
        public static final List<String> groupWithdrawn = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("storeDelete", "touch", "normalStore")));
        /**
         * groupRemoved sends category storeDelete with label unjoinedStore, so the two delete
         * cases differ only in the label.
         */
        public static final List<String> groupRemoved = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("storeDelete", "touch", "unjoinedStore")));

        /** 給与計算設定 */
        public static final List<String> salarySettingRegistrationTouch = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("salarySettingRegistration", "touch", null)));
        public static final List<String> salarySettingEditTouch = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("salarySettingEdit", "touch", null)));
        public static final List<String> salarySettingDeleteTouch = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("salarySettingDelete", "touch", null)));

        /** QRCodeScanSuccess */
        public static final List<String> qrCodeScanSuccessCamera = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("QRCodeScanSuccess", "camera", "%s")));

        /**
         * With the Format methods an argument of 42 becomes the label "42", since %s formats the
         * argument through its string form.
         */
        public static final List<String> storeJoinOfferTouch = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("storeJoinOffer", "touch", "%s")));

        /** アカウント関連 */
        public static final List<String> accountEditTouch = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("accountEdit", "touch", null)));
        public static final List<String> accountDeleteTouch = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("accountDelete", "touch", null)));

        /** メッセージ関連 */
        public static final List<String> messageSendStore = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("messageSend", "touch", "store")));
        public static final List<String> messageSendGroup = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("messageSend", "touch", "group")));
        public static final List<String> messageGroupExitTouch = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("messageGroupExit", "touch", null)));
        public static final List<String> MESSAGE_ROOM_MEMBER_ADD = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("messageGroupStaffAdd", "touch", null)));
        public static final List<String> MESSAGE_ROOM_CREATE = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("messageGroupAdd", "touch", null)));
        public static final List<String> messageGroupEditTouch = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("messageGroupEdit", "touch", null)));

        /** カレンダー切り替え関連 */
        public static final List<String> switchCalendarChangeList = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("switchCalendar", "changeList", null)));
        public static final List<String> switchCalendarChangeCalendar = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("switchCalendar", "changeCalendar", null)));
        /** シフト取り込みタップ */
        public static final List<String> shiftUploadTouch = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftUpload", "touch", null)));
        public static final List<String> storeRegistrationBySelectStore = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("storeRegistration", "touch", "bySelectStore")));
        public static final List<String> ADD_STORE_FROM_STORE_SELECTION = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("storeRegistration", "complete", "bySelectStore")));

        public static final List<String> shiftDeleteUnjoinedShift = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftDelete", "touch", "unJoinedShift")));
        /** メッセージガイドライン同意 */
        public static final List<String> messageGuidelineAgree = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("messageGuideline", "touch", "agree")));
        public static final List<String> messageGuidelineDisagree = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("messageGuideline", "touch", "disagree")));
        /** メッセージ解析同意 */
        public static final List<String> messageAnalyzeAgree = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("messageAnalyze", "touch", "agree")));
        public static final List<String> messageAnalyzeDisagree = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("messageAnalyze", "touch", "disagree")));

        /** ジョブクィッカーのログ */
        public static final List<String> SEND_JOB_QUICKER_DISPLAYED_MY_SHIFT = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("sendJobQuicker", "Displayed", "マイシフト")));
        /**
         * The Japanese labels in these four lists are sent exactly as written. Displayed and touch
         * appear as actions under the same category.
         */
        public static final List<String> SEND_JOB_QUICKER_TOUCH_MY_SHIFT = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("sendJobQuicker", "touch", "マイシフト")));
        public static final List<String> SEND_JOB_QUICKER_DISPLAYED_SALARY = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("sendJobQuicker", "Displayed", "給料計算")));
        public static final List<String> SEND_JOB_QUICKER_TOUCH_SALARY = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("sendJobQuicker", "touch", "給料計算")));

        public static final List<String> shiftDeleteChangeTimeRequest = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftDelete", "touch", "changeTimeRequest")));
        public static final List<String> shiftDeleteChangeAttendanceRequest = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftDelete", "touch", "changeAttendanceRequest")));
        public static final List<String> shiftDeleteAbsenceRequest = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftDelete", "touch", "absenceRequest")));
        /**
         * shiftDeleteTouchDefault, shiftDeleteTouchOther, shiftDeleteTouchAlt and
         * shiftDeleteTouchFallback hold the same three values, so the hits they send are
         * identical. The names only tell the call sites apart in code.
         */
        public static final List<String> shiftDeleteTouchDefault = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftDelete", "touch", null)));
        public static final List<String> shiftDeleteTouchOther = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftDelete", "touch", null)));
        public static final List<String> shiftDeleteTouchAlt = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftDelete", "touch", null)));
        /** 提出済みシフト取り下げ */
        public static final List<String> shiftDeleteWithdrawSpecifiedTime = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftDelete", "touch", "withdrawSpecifiedTimeShift")));
        public static final List<String> shiftDeleteWithdrawAllTime = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftDelete", "touch", "withdrawAllTimeShift")));
        public static final List<String> shiftDeleteWithdrawHoliday = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftDelete", "touch", "withdrawHolidayShift")));
        public static final List<String> shiftDeleteTouchFallback = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftDelete", "touch", null)));
        /**
         * COPY_SHIFT and SHIFT_CONFIRM_COPY hold the same values and produce identical hits.
         */
        public static final List<String> COPY_SHIFT = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("gotoShiftCopy", "touch", null)));
        public static final List<String> SHIFT_CONFIRM_COPY = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("gotoShiftCopy", "touch", null)));
        /**
         * Example: trackEventFormat(name, shiftCopyTouchFormat, "week") sends category shiftCopy,
         * action touch and label week.
         */
        public static final List<String> shiftCopyTouchFormat = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("shiftCopy", "touch", "%s")));

        /** 注意喚起ログ */
        public static final List<String> cautionModalDetail = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("cautionModalDetail", "touch", "")));
        /** 単一画像ログ */
        public static final List<String> singleImageModalDetail = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("singleImageModalDetail", "touch", "")));
        /** ディープリンクログ */
        public static final List<String> dynamicLinksBoot = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("dynamicLinks", "boot", null)));
    }

    /**
     * Sends an event to Google Analytics.
     */
    public static void trackActivityEvent(final Activity activity,
                                          final List<String> categoryActionLabel) {
        // Uses the activity's runtime class for the lookup. An unmapped or null-mapped activity
        // still sends the event, only without its own screen name.
        trackEvent(getScreenName(activity.getClass().getName()), categoryActionLabel);
    }

    /**
     * The label is used as a format string. For example, PUSH_BOOT with arg "abc"
     * sends label "abc". Too few args throw MissingFormatArgumentException, extra args are
     * ignored, and a list whose label is null throws NullPointerException.
     */
    public static void trackActivityEventFormat(final Activity activity,
                                                final List<String> categoryActionLabelFormat,
                                                final Object... args) {
        // Resolves the screen name from the activity, then only the label is formatted. The
        // category and action are sent as written even if they contain format characters.
        trackEventFormat(getScreenName(activity.getClass().getName()), categoryActionLabelFormat,
            args);
    }

    /**
     * Same as trackActivityEvent but keyed on the fragment's class, so a fragment and its host
     * activity can report different screens.
     */
    public static void trackFragmentEvent(final Fragment fragment,
                                          final List<String> categoryActionLabel) {
        trackEvent(getScreenName(fragment.getClass().getName()), categoryActionLabel);
    }

    /**
     * customDimensions must not be null: trackEventWithDimensions iterates it without a check.
     */
    public static void trackFragmentEventWithDimensions(final Fragment fragment,
                                                        final List<String> categoryActionLabel,
                                                        final Map<Integer, String> customDimensions) {
        trackEventWithDimensions(getScreenName(fragment.getClass().getName()), categoryActionLabel,
            customDimensions);
    }

    /**
     * Public entry point that takes a ready screen name, so callers can bypass the map lookup. A
     * null or empty name leaves the parameter out.
     */
    public static void trackEvent(final String screenName,
                                  final List<String> categoryActionLabel) {
        // The value argument is fixed at 0. The label is taken from index 2 unchanged, so a "%s"
        // there is sent literally.
        sendEvent(
            buildEvent(categoryActionLabel.get(0), categoryActionLabel.get(1),
                categoryActionLabel.get(2),
                0, screenName));
    }

    /**
     * Like trackEvent, but it adds caller dimensions to the event before sending.
     */
    public static void trackEventWithDimensions(final String screenName,
                                          final List<String> categoryActionLabel,
                                          final Map<Integer, String> customDimensions) {
        HitBuilders.EventBuilder builder = buildEvent(
            categoryActionLabel.get(0),
            categoryActionLabel.get(1),
            categoryActionLabel.get(2),
            0,
            screenName
        );
        // Caller dimensions are set before sendEvent runs applyUserId, so an entry keyed 3 is
        // overwritten by the stored user id. A null map throws NullPointerException here, unlike
        // sendScreenView, which checks for null.
        for (Map.Entry<Integer, String> elem : customDimensions.entrySet()) {
            builder.setCustomDimension(elem.getKey(), elem.getValue());
        }
        sendEvent(builder);
    }

    /**
     * The label at index 2 must be a non-null format string, and args fill its placeholders in
     * order.
     */
    public static void trackEventFormat(final String screenName,
                                        final List<String> categoryActionLabelFormat,
                                        final Object... args) {
        // String.format uses the default locale, which affects only locale-sensitive conversions.
        // The value stays 0, as on the other event paths.
        sendEvent(
            buildEvent(
                categoryActionLabelFormat.get(0),
                categoryActionLabelFormat.get(1),
                String.format(categoryActionLabelFormat.get(2), args),
                0,
                screenName));
    }

    /**
     * Every event passes through here, so the user id, the send and the dispatchHit call happen in
     * the same order for all event methods.
     */
    private static void sendEvent(final HitBuilders.EventBuilder builder) {
        // The user id is applied last on the event path, after any caller dimensions, so dimension
        // 3 always holds the stored preference value on events.
        applyUserId(builder);

        // build() snapshots the builder's parameters into the map that is sent. Changes to the
        // builder after this line do not affect this hit.
        tracker.send(builder.build());

        // Runs after send with the same builder, so anything it reads sees a hit that has already
        // gone to the tracker.
        dispatchHit(builder);
    }

    /**
     * Sets a screen name for GA screen view.
     */
    public static void trackActivityScreen(final Activity activity) {
        // An activity mapped to null or missing from the map produces no screen view at all,
        // because trackScreen returns early on a null name.
        trackScreen(getScreenName(activity.getClass().getName()));
    }

    /**
     * Fragment counterpart of trackActivityScreen, using the fragment's runtime class name for the
     * lookup.
     */
    public static void trackFragmentScreen(final Fragment fragment) {
        trackScreen(getScreenName(fragment.getClass().getName()));
    }

    /**
     * Dimensions are applied only if the fragment's class maps to a non-empty name; otherwise
     * nothing is sent and the map is ignored.
     */
    public static void trackFragmentScreenWithDimensions(
        final Fragment fragment,
        final Map<Integer, String> customDimensions) {
        trackScreenWithDimensions(getScreenName(fragment.getClass().getName()), customDimensions);
    }

    /**
     * Public entry point for callers that already have a name string. Null or empty returns before
     * any context or tracker access, so it is also the one send path that does not need
     * initTracker.
     */
    public static void trackScreen(final String screenName) {
        if (TextUtils.isEmpty(screenName)) {
            return;
        }
        // Passes an empty map, so sendScreenView adds no dimensions beyond the user id.
        trackScreenWithDimensions(screenName, Collections.<Integer, String>emptyMap());
    }

    /**
     * Public entry point as well, so it repeats the empty check instead of relying on trackScreen
     * having done it.
     */
    public static void trackScreenWithDimensions(
        final String screenName,
        final Map<Integer, String> customDimensions) {
        // Returning here means null entries in screenNames never reach the tracker, and neither
        // the tracker nor the stored screen name changes.
        if (TextUtils.isEmpty(screenName)) {
            return;
        }
        sendScreenView(screenName, customDimensions);
    }

    /**
     * Builds and sends one screen view and stores the name on the shared tracker, so later hits
     * can report the same screen.
     */
    private static void sendScreenView(final String screenName,
                                       final Map<Integer, String> customDimensions) {
        HitBuilders.HitBuilder<HitBuilders.ScreenViewBuilder> builder = new HitBuilders.ScreenViewBuilder();
        // The name goes on the hit itself and, further down, on the tracker, so this hit carries
        // it either way.
        builder.set(HitParam.SCREEN_NAME.getKey(), screenName);

        // The user id goes in before caller dimensions, so a caller entry for index 3 replaces it
        // on screen views, which is the opposite of the event path.
        applyUserId(builder);

        // A null or empty map skips the loop; unlike trackEventWithDimensions, a null map is
        // allowed here.
        if (customDimensions != null && !customDimensions.isEmpty()) {
            for (Map.Entry<Integer, String> dimension : customDimensions.entrySet()) {
                builder.setCustomDimension(dimension.getKey(), dimension.getValue());
            }
        }

        // setScreenName keeps the name on the shared tracker. Later hits that set no screen name
        // of their own, such as events from unmapped screens, are reported under this screen until
        // the next screen view changes it.
        tracker.setScreenName(screenName);
        // Sent after setScreenName, so this hit and the tracker's stored name agree.
        tracker.send(builder.build());

        dispatchHit(builder);
    }

    /**
     * Called after a hit has been sent; does nothing.
     */
    private static void dispatchHit(final HitBuilders.HitBuilder<?> builder) {
    }

    /**
     * Can be called more than once. Each call replaces appContext, but only the first call creates
     * the tracker, and later calls never replace it.
     */
    public static void initTracker(final Context context) {
        // Stores the application context, not the one passed in, so passing an activity here does
        // not tie the static reference to that activity.
        appContext = new WeakReference<>(context.getApplicationContext());
        // The tracking id comes from the ga_trackingId string resource and is read on every call,
        // including calls where the tracker already exists.
        String trackingId = context.getString(R.string.ga_trackingId);

        // The null check limits creation to the first call; later calls only refresh appContext.
        if (tracker == null) {
            // GoogleAnalytics.getInstance also receives the application context, matching what
            // appContext holds.
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context.getApplicationContext());

            // The tracker built from the resource id is the one used by every send method, by
            // getTracker and for screen-name state.
            tracker = analytics.newTracker(trackingId);
        }
    }
}
