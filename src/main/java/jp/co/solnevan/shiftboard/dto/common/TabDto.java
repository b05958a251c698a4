/*
 * Describes one bottom-bar tab (its button, its top, bottom and return activity classes, and its
 * selection, reuse and notification flags) and builds the Intents that move between those screens.
 * Each Intent carries a TabDto under this class's canonical name, so the receiving screen can
 * rebuild its tab state. createBottomIntent and createReturnIntent both go through buildIntent,
 * which sends a copy marked selected with the caller as its return screen. The top, list and
 * clear-top builders send this instance itself. Calls change this instance: createBottomIntent
 * sets reuseTop, and createReturnIntent clears bottomActivity.
 */
package jp.co.solnevan.shiftboard.dto.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.jq.JqRecruitmentListActivity;
import jp.co.solnevan.shiftboard.activity.message.MessageListActivity;
import jp.co.solnevan.shiftboard.activity.notice.NoticeNotificationListActivity;
import jp.co.solnevan.shiftboard.activity.salary.SalaryCalculatorActivity;
import jp.co.solnevan.shiftboard.activity.setting.PrivateSettingActivity;
import jp.co.solnevan.shiftboard.activity.shift.MyShiftTopActivity;
import jp.co.solnevan.shiftboard.activity.tab.TabJqBottomFragmentActivity;
import jp.co.solnevan.shiftboard.activity.tab.TabJqTopFragmentActivity;
import jp.co.solnevan.shiftboard.activity.tab.TabMessageBottomFragmentActivity;
import jp.co.solnevan.shiftboard.activity.tab.TabMessageTopFragmentActivity;
import jp.co.solnevan.shiftboard.activity.tab.TabNotificationTopFragmentActivity;
import jp.co.solnevan.shiftboard.activity.tab.TabSalaryBottomFragmentActivity;
import jp.co.solnevan.shiftboard.activity.tab.TabSalaryTopFragmentActivity;
import jp.co.solnevan.shiftboard.activity.tab.TabSettingBottomFragmentActivity;
import jp.co.solnevan.shiftboard.activity.tab.TabSettingTopFragmentActivity;
import jp.co.solnevan.shiftboard.activity.tab.TabShiftBottomFragmentActivity;
import jp.co.solnevan.shiftboard.util.AppUtils;

/**
 * タブ情報クラス
 * <br>
 * タブからのIntentに必須のデータクラス
 */
public class TabDto implements Parcelable  {

    /**
     * 紐づくボタンID (R.id.btn_tab_***)
     */
    public int buttonId;

    /**
     * トップ画面起動ActivityClass
     */
    public Class<?> topActivity;

    /**
     * ボトム画面起動ActivityClass (TabXxxxBottomFragmentActivity)
     */
    public Class<?> bottomActivity;

    /**
     * 戻る先起動ActivityClass
     */
    public Class<?> returnActivity;

    /**
     * 選択フラグ
     */
    public boolean selected;

    /**
     * ボトム画面遷移済みフラグ (CLEAR_TOP抑止)
     */
    public boolean reuseTop;

    /**
     * 通知フラグ
     */
    public boolean notified;

    /**
     * Leaves buttonId at 0, every class null and every flag false. Each Intent builder returns
     * null until a class is set.
     */
    public TabDto() {
    }

    /**
     * コンストラクタ
     * @param buttonId ボタンID
     */
    public TabDto(int buttonId) {
        this.buttonId = buttonId;
        // Each known button fills in both the top and bottom classes. Any other id leaves both
        // null, so createTopIntent and createBottomIntent then return null.
        switch (this.buttonId) {
            case R.id.btn_tab_shift:
                // The shift tab's top screen is MyShiftTopActivity itself rather than a tab
                // fragment activity, and createListIntent maps it to itself.
                this.topActivity = MyShiftTopActivity.class;
                this.bottomActivity = TabShiftBottomFragmentActivity.class;
                break;
            case R.id.btn_tab_message:
                this.topActivity = TabMessageTopFragmentActivity.class;
                this.bottomActivity = TabMessageBottomFragmentActivity.class;
                break;
            case R.id.btn_tab_setting:
                this.topActivity = TabSettingTopFragmentActivity.class;
                this.bottomActivity = TabSettingBottomFragmentActivity.class;
                break;
            case R.id.btn_tab_salary:
                this.topActivity = TabSalaryTopFragmentActivity.class;
                this.bottomActivity = TabSalaryBottomFragmentActivity.class;
                break;
            case R.id.btn_tab_jq:
                this.topActivity = TabJqTopFragmentActivity.class;
                this.bottomActivity = TabJqBottomFragmentActivity.class;
                break;
        }
    }

    /**
     * Copies only the button id and the three classes. selected, reuseTop and notified start false
     * in the copy, so buildIntent sets selected itself, and the copy's first bottom Intent
     * includes CLEAR_TOP.
     */
    public TabDto(TabDto original) {
        this.buttonId = original.buttonId;
        this.topActivity = original.topActivity;
        this.bottomActivity = original.bottomActivity;
        this.returnActivity = original.returnActivity;
    }

    /**
     * フラグ初期化
     */
    public void clearFlags() {
        // reuseTop is not reset here, so a tab that has already built a bottom Intent keeps
        // building Intents without CLEAR_TOP.
        this.selected = false;
        this.notified = false;
    }

    /**
     * ボタン値情報設定
     * @param buttonId ボタンID (R.id.btn_tab_***)
     * @param topActivity トップ画面ActivityClass
     */
    public void setButton(int buttonId, Class<?> topActivity) {
        this.buttonId = buttonId;
        this.topActivity = topActivity;
    }

    /**
     * ボトム画面遷移情報生成
     * @param activity 遷移元Activity
     * @return Intent intent
     */
    public Intent createBottomIntent(Activity activity) {
        // buildIntent reads reuseTop before it is set below, so only the first bottom Intent from
        // this instance includes CLEAR_TOP. For example, call 1 gives
        // RESET_TASK_IF_NEEDED|NO_ANIMATION|NEW_TASK|CLEAR_TOP, and call 2 gives the same without
        // CLEAR_TOP. reuseTop is set even when buildIntent returns null.
        Intent intent = this.buildIntent(activity, this.bottomActivity);
        this.reuseTop = true;
        return intent;
    }

    /**
     * 戻る先画面遷移情報生成
     * @param activity 遷移元Activity
     * @return Intent intent
     */
    public Intent createReturnIntent(Activity activity) {
        // Clearing bottomActivity first means a later createBottomIntent on this instance passes
        // null to buildIntent and gets null back. buildIntent also returns null unless
        // returnActivity is one of the five bottom fragment activity classes it checks.
        this.bottomActivity = null;
        return this.buildIntent(activity, this.returnActivity);
    }

    /**
     * 新規タスクでのトップ画面遷移情報生成
     * @param context context
     * @return Intent intent
     */
    public Intent createTopIntent(Context context) {
        // Callers must handle null when no top class has been set.
        if (this.topActivity == null) {
            return null;
        }
        Intent intent = new Intent(context, this.topActivity);

        // CLEAR_TOP closes any activities above an existing instance of the top screen. NEW_TASK
        // lets a plain Context start the activity, and NO_ANIMATION suppresses the transition.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_NO_ANIMATION;

        intent.addFlags(flags);
        // This instance itself is attached, not a copy, so its current flags such as reuseTop go
        // with it.
        intent.putExtra(TabDto.class.getCanonicalName(), this);
        return intent;
    }

    /**
     * トップ画面に対応する一覧画面の遷移情報生成
     * @param activity 遷移元Activity
     * @return Intent intent
     */
    public Intent createListIntent(Activity activity) {
        // インテント生成
        Intent intent;
        // Only the six top classes below have a matching list screen. A null or any other top
        // class yields null.
        if (this.topActivity == null) {
            return null;
        } else if (this.topActivity.equals(MyShiftTopActivity.class)) {
            intent = new Intent(activity, MyShiftTopActivity.class);
        } else if (this.topActivity.equals(TabMessageTopFragmentActivity.class)) {
            intent = new Intent(activity, MessageListActivity.class);
        } else if (this.topActivity.equals(TabNotificationTopFragmentActivity.class)) {
            intent = new Intent(activity, NoticeNotificationListActivity.class);
        } else if (this.topActivity.equals(TabSettingTopFragmentActivity.class)) {
            intent = new Intent(activity, PrivateSettingActivity.class);
        } else if (this.topActivity.equals(TabSalaryTopFragmentActivity.class)) {
            intent = new Intent(activity, SalaryCalculatorActivity.class);
        } else if (this.topActivity.equals(TabJqTopFragmentActivity.class)) {
            intent = new Intent(activity, JqRecruitmentListActivity.class);
        } else {
            return null;
        }

        // The caller's extras are copied first, so the TabDto put next replaces any TabDto the
        // caller received under the same key.
        intent.putExtras(activity.getIntent());

        intent.putExtra(TabDto.class.getCanonicalName(), this);
        return intent;
    }

    /**
     * CLEAR_TOPでのトップ画面遷移情報生成
     * @param context context
     * @return Intent intent
     */
    public Intent createClearTopIntent(Context context) {
        if (this.topActivity == null) {
            return null;
        }
        Intent intent = new Intent(context, this.topActivity);

        // Unlike createTopIntent, this adds neither NEW_TASK nor NO_ANIMATION.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(TabDto.class.getCanonicalName(), this);
        return intent;
    }

    /**
     * 画面遷移情報生成.
     * @param activity 遷移元Activity
     * @param targetClass 遷移先ActivityClass
     * @return Intent intent
     */
    private Intent buildIntent(Activity activity, Class<?> targetClass) {
        if (targetClass == null) {
            return null;
        }
        Intent intent = new Intent(activity, targetClass);
        // Forwards all of the caller's extras, including its own TabDto, which the copy put at the
        // end then overwrites.
        intent.putExtras(activity.getIntent());

        int flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                Intent.FLAG_ACTIVITY_NO_ANIMATION |
                Intent.FLAG_ACTIVITY_NEW_TASK;
        // Once reuseTop is true, CLEAR_TOP is left out, so activities above an existing instance
        // of the target are kept.
        if (!this.reuseTop) {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_TOP;
        }
        intent.addFlags(flags);
        // A copy is sent so that setting the receiver's return class and selected flag does not
        // change this instance. returnActivity becomes the caller, so a createReturnIntent on the
        // received tab can lead back to it.
        TabDto tabDto = new TabDto(this);
        tabDto.returnActivity = activity.getClass();
        tabDto.selected = true;

        // The target decides the button and top class written into the copy, overriding the values
        // copied from this instance. Any class other than the five bottom screens yields null,
        // even though the flags were already built.
        if (targetClass.equals(TabShiftBottomFragmentActivity.class)) {
            tabDto.setButton(R.id.btn_tab_shift, MyShiftTopActivity.class);
        } else if (targetClass.equals(TabMessageBottomFragmentActivity.class)) {
            tabDto.setButton(R.id.btn_tab_message, TabMessageTopFragmentActivity.class);
            // Every bottom screen except the shift one is also kept out of the recent-apps list.
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        } else if (targetClass.equals(TabSettingBottomFragmentActivity.class)) {
            tabDto.setButton(R.id.btn_tab_setting, TabSettingTopFragmentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        } else if (targetClass.equals(TabSalaryBottomFragmentActivity.class)) {
            tabDto.setButton(R.id.btn_tab_salary, TabSalaryTopFragmentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        } else if (targetClass.equals(TabJqBottomFragmentActivity.class)) {
            tabDto.setButton(R.id.btn_tab_jq, TabJqTopFragmentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        } else {
            return null;
        }
        intent.putExtra(TabDto.class.getCanonicalName(), tabDto);
        return intent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly. A new field has to be written and
        // read at the same position in both.
        dest.writeInt(this.buttonId);
        // A null class is written as well and is read back as null.
        dest.writeSerializable(this.topActivity);
        dest.writeSerializable(this.bottomActivity);
        dest.writeSerializable(this.returnActivity);
        AppUtils.writeBoolean(dest, this.selected);
        AppUtils.writeBoolean(dest, this.reuseTop);
        AppUtils.writeBoolean(dest, this.notified);
    }

    protected TabDto(Parcel in) {
        this.buttonId = in.readInt();
        this.topActivity = (Class<?>) in.readSerializable();
        this.bottomActivity = (Class<?>) in.readSerializable();
        this.returnActivity = (Class<?>) in.readSerializable();
        this.selected = AppUtils.readBoolean(in);
        this.reuseTop = AppUtils.readBoolean(in);
        this.notified = AppUtils.readBoolean(in);
    }

    public static final Creator<TabDto> CREATOR = new Creator<TabDto>() {
        @Override
        public TabDto createFromParcel(Parcel source) {
            return new TabDto(source);
        }

        @Override
        public TabDto[] newArray(int size) {
            return new TabDto[size];
        }
    };
}
