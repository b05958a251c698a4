/*
 * Screen for entering and saving one normal shift. It fills a shop/title/colour view, a time view,
 * a salary view and a memo view from the shared create DTO. Picker callbacks write the user's
 * choices back into that DTO. A group-detail request can then switch on salary editing through the
 * salarySet flag. bindViews assigns every view field that populateViews and resetPrefs use, so it
 * must run first. The complete button checks the time span, then resetPrefs validates the input,
 * builds a ShiftData, inserts it through CalendarSyncHelper, and on completion returns the shift
 * to the calling activity and finishes it.
 */
package jp.co.solnevan.shiftboard.activity.shift.edit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import java.util.Date;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftMemoView;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftSalarySettingView;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftShopAndTitleAndColorView;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftTimeView;
import jp.co.solnevan.shiftboard.analytics.AdjustTracker;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.shift.ShiftCreateDto;
import jp.co.solnevan.shiftboard.dto.shift.ShiftStoreDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDetailDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.CalendarSyncHelper;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.DisplayFormats;
import jp.co.solnevan.shiftboard.util.MachineDependentTextChecker;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ShiftEditHelper;
import jp.co.solnevan.shiftboard.util.ShiftType;
import jp.co.solnevan.shiftboard.util.ViewHelper;
import jp.co.solnevan.shiftboard.view.picker.SBNumberPickerDialog;
import jp.co.solnevan.shiftboard.view.picker.TimeChangePickerDialog;
import app.util.Pairs;

/**
 * シフト追加・登録画面
 */
public final class ShiftCreateNormalFragment extends BaseCooperationFragment
    implements TimeChangePickerDialog.TimeChangePickerListener, ShiftTimeView.OnBreakTimeSelectedListener,
    SBNumberPickerDialog.OnSBNumberPickerListener {

    /** 店舗選択のチュートリアルView */
    private View tutorialView;

    /** 給与設定View */
    private ShiftSalarySettingView salarySettingView;

    /** メモView */
    private ShiftMemoView memoView;

    /** 完了ボタン */
    private Button completeButton;

    /**
     * Shows the shop name and colour, supplies the title read when saving, and holds the
     * store-name layout that starts store selection.
     */
    private ShiftShopAndTitleAndColorView storeView;

    /**
     * Shows start, end and break times and opens their pickers, whose results come back through
     * onTimeChanged and onBreakTimeSelected.
     */
    private ShiftTimeView timeView;

    /** 給与を設定済みかどうか */
    private boolean salarySet;

    /**
     * グループから給与などをロード
     *
     * @param groupId グループID
     */
    private void loadGroupDetail(final String groupId) {
        // The request body is a single groupId pair.
        List request = Pairs.newBuilder()
            .add("groupId", groupId)
            .build();

        // On success the salary label follows the group's own salary; on error a fallback below
        // may still enable salary editing.
        ApiRequests.requestGroupDetailModify(getActivity(), new FragmentApiTask.ResultListener<GroupDetailDto>() {
            @Override
            public void onError(final int code, final GroupDetailDto errorPojo) {
                // The response can arrive after the fragment has detached, and getString would
                // then throw, so the result is dropped.
                if (!isAdded()) {
                    return;
                }
                // On error, a non-empty memo field (the value populateViews shows as the shop
                // name) is enough to mark the salary as set and enable its picker.
                if (!TextUtils.isEmpty(getCreateShift().memo)) {
                    salarySettingView.setSalaryTexts(getString(R.string.shift_detail_init_value_complete_salary),
                        getString(R.string.shift_detail_init_value));
                    salarySet = true;
                }
            }

            @Override
            public void onSuccess(final GroupDetailDto result) {
                // showGroupSalary repeats the isAdded check itself, so a late success is dropped
                // as well.
                showGroupSalary(result.group);
            }

            // A cancelled request leaves both labels at the "not set" text written by
            // populateViews.
            @Override
            public void onCancelled() {
                // ignore
            }
        }, request, false);
    }

    /**
     * Clearing the SHOW_BALLOON3 flag stops bindViews from showing the tutorial on later visits;
     * called from both the store-name tap and a tap on the tutorial itself.
     */
    private void hideTutorial() {
        PreferenceHelper.putBooleanPreference(getContext(), "SHOW_BALLOON3", false);
        ViewHelper.setVisible(tutorialView, View.GONE);
    }

    /**
     * Fades from transparent to opaque over 500 ms after a 300 ms delay, so the fade runs from 300
     * ms to 800 ms after startAnimation; when it ends, the looping blink animation starts on the
     * inner blink view.
     */
    private AlphaAnimation createTutorialAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(500);
        animation.setStartOffset(300);
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // Keeps the tutorial shown once the fade has finished.
                tutorialView.setVisibility(View.VISIBLE);
                final View blinkView = tutorialView.findViewById(R.id.shift_create_tutorial_for_select_shop_blink);
                blinkView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.blink_animation));
            }
        };

        animation.setAnimationListener(listener);
        return animation;
    }

    /**
     * The DTO travels in the arguments bundle under the key "createShift", which Android keeps
     * when the fragment is recreated.
     */
    public static ShiftCreateNormalFragment newInstance(final ShiftCreateDto createShift) {
        ShiftCreateNormalFragment f = new ShiftCreateNormalFragment();
        Bundle args = new Bundle();
        args.putParcelable("createShift", createShift);
        f.setArguments(args);
        return f;
    }

    /**
     * An empty group salary leaves both labels at "not set" and salarySet unchanged; otherwise the
     * first label reads as complete and salarySet becomes true, which lets the salary layout open
     * the picker.
     */
    private void showGroupSalary(final GroupDto group) {
        if (!isAdded()) {
            return;
        }

        final String noSetText = getString(R.string.shift_detail_init_value);
        if (TextUtils.isEmpty(group.salary)) {
            salarySettingView.setSalaryTexts(noSetText, noSetText);
        } else {
            salarySettingView.setSalaryTexts(getString(R.string.shift_detail_init_value_complete_salary),
                noSetText);
            salarySet = true;
        }
    }

    @Override
    public void onNumberPicked(final long number, final int resId) {
        // resId is the clicked layout's id that bindViews passes to showSalaryPicker.
        switch (resId) {
        case R.id.shift_setting_salary_layout:
            getCreateShift().salary = String.valueOf(number);
            // Example: picking 1200 stores salary "1200", recalcFlag "1" and shows it formatted as
            // yen; picking 0 stores "0", recalcFlag "0" and the "not set" text, and resetPrefs
            // later turns "0" into a null salary.
            getCreateShift().recalcFlag = number == 0 ? "0" : "1";
            final String value = number == 0 ? getString(R.string.shift_detail_init_value) : DisplayFormats.formatYenJp(getActivity(),
                getCreateShift().salary);
            salarySettingView.setSalaryTexts(getString(R.string.shift_detail_init_value_complete_salary), value);
            break;

        default:
            break;
        }
    }

    @Override
    public void onStoreChanged(final ShiftStoreDto store) {
        // Position is always 0 here, and updateStore does not read it.
        updateStore(store, 0);
    }

    public void updateStore(final ShiftStoreDto store, final int position) {
        // Without a host callback there is nowhere to hand the new store, so the change is
        // ignored.
        if (getCallback() == null) {
            return;
        }

        // The store code is compared with the DTO's shiftTitle, the same field used as the group
        // id when saving; choosing the same store again does nothing. For a different store, the
        // current start time (endTime), end time (updatedAt) and memo are handed on as well.
        if (!store.code.equals(getCreateShift().shiftTitle)) {
            // 題目が入力されていたら、引き継ぐ
            getCallback().saveCooperation(store, storeView.getTitle(), getCreateShift().endTime,
                getCreateShift().updatedAt, memoView.getMemo());
        }
    }

    @Override
    public void onBreakTimeSelected(final int breakTime) {
        // The DTO's status field holds the break time on this screen; resetPrefs copies it into
        // ShiftData.breakTime.
        getCreateShift().status = breakTime;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Screen tracking runs after the parent's onResume.
        AnalyticsTracker.trackFragmentScreen(this);
    }

    @Override
    protected View inflateView(final LayoutInflater inflater, final ViewGroup container) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_shift_create_normal, container, false);
    }

    @Override
    public void onTimeChanged(final Date date, final int resId) {
        // On this screen the DTO's endTime holds the start time and updatedAt holds the end time;
        // ids other than the two pickers change nothing, but the view is still refreshed.
        switch (resId) {
        case R.id.start_time: // 開始時間
            getCreateShift().endTime = date;
            break;

        case R.id.end_time: // 終了時間
            getCreateShift().updatedAt = date;
            break;

        default:
            break;
        }

        // 更新されたデータを表示に反映
        final Date startTime = getCreateShift().endTime;
        final Date endTime = getCreateShift().updatedAt;
        // Both times are pushed together, so the view always shows the pair now held in the DTO.
        timeView.setStartAndEndTimes(startTime, endTime);
    }

    @Override
    protected void initTimes() {
        // Only the salary is cleared here; the DTO's time fields are left as they are.
        getCreateShift().salary = null; // 給与をクリア
    }

    @Override
    protected void bindViews(final View fragmentView) {
        // 画面表示を記録
        AnalyticsTracker.trackFragmentEvent(this, AnalyticsTracker.TrackingEvents.shiftRegistrationShowScreen);

        storeView =
            (ShiftShopAndTitleAndColorView) fragmentView.findViewById(R.id.shift_create_normal_store_title_view);
        // 店舗選択
        storeView.getStoreNameLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Store selection is delegated to the host through onDismissed, and tapping it
                // also hides the tutorial for good.
                getCallback().onDismissed();
                hideTutorial();
            }
        });

        timeView = (ShiftTimeView) fragmentView.findViewById(R.id.shift_create_normal_time_view);
        // 開始時間、終了時間、休憩時間
        timeView.getStartTimelayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Each picker opens at the value currently held in the DTO.
                timeView.showStartTimePicker(ShiftCreateNormalFragment.this,
                    getCreateShift().endTime);
            }
        });
        timeView.getEndTimelayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                timeView.showEndTimePicker(ShiftCreateNormalFragment.this,
                    getCreateShift().updatedAt);
            }
        });
        timeView.getBreakTimeLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The break picker opens at the current break value, and its result arrives in
                // onBreakTimeSelected.
                timeView.showBreakTimePicker(ShiftCreateNormalFragment.this,
                    getCreateShift().status);
            }
        });

        salarySettingView = (ShiftSalarySettingView) fragmentView.findViewById(
            R.id.shift_create_normal_salary_setting_view);
        // 給料設定
        salarySettingView.getSettingSalaryLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Until salarySet is true (from a group salary or the error fallback), tapping the
                // salary row does nothing.
                if (salarySet) {
                    salarySettingView.showSalaryPicker(ShiftCreateNormalFragment.this, getCreateShift().salary,
                        v.getId());
                }
            }
        });

        // メモ
        memoView = (ShiftMemoView) fragmentView.findViewById(R.id.shift_create_normal_memo_view);

        // 完了ボタン
        completeButton = (Button) fragmentView.findViewById(R.id.shift_complete_button);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Disabling the button for 1000 ms blocks a double tap from starting two saves.
                DialogHelper.disableViewTemporarily(v, 1000);
                // When the helper reports that end is more than one day after start, a dialog is
                // shown and saving continues only from its button listener.
                if (ShiftEditHelper.isMoreThanOneDayAfter(getCreateShift().endTime, getCreateShift().updatedAt)) {
                    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            resetPrefs();
                        }
                    };
                    ShiftEditHelper.showInvalidInputTime24HourDialog(baseActivity, listener);
                    return;
                }
                // Spans within a day go straight to saving.
                resetPrefs();

            }
        });

        // 初めてのシフト登録時にチュートリアルを表示
        if (PreferenceHelper.getBooleanPreference(getContext(), "SHOW_BALLOON3")) {
            // tutorialView is assigned only on this path and stays null when the flag is off.
            tutorialView = fragmentView.findViewById(R.id.shift_create_tutorial_for_select_shop);
            final AlphaAnimation animation = createTutorialAnimation();
            tutorialView.startAnimation(animation);
            tutorialView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The id check only lets a tap on the tutorial container hide it.
                    switch (v.getId()) {
                    case R.id.shift_create_tutorial_for_select_shop:
                        hideTutorial();
                        break;

                    default:
                        break;
                    }
                }
            });
        }
    }

    @Override
    protected void resetPrefs() {
        // Validation covers title, store id, both times, break time and memo; on failure nothing
        // is saved.
        final String title = storeView.getTitle();
        if (!ShiftEditHelper.validateShiftInput(getActivity(), title, getCreateShift().storeId,
            getCreateShift().endTime, getCreateShift().updatedAt, getCreateShift().status, memoView.getMemo())) {
            return;
        }

        // シフトデータ作成
        final ShiftData shift = new ShiftData();
        // The group id comes from the DTO's shiftTitle field.
        shift.status = ShiftType.NORMAL.getCode();
        shift.groupId = getCreateShift().shiftTitle;

        // shopName
        if (!getString(R.string.shift_detail_title_nothing).equals(getCreateShift().memo)
            && getCreateShift().memo != null) {
            shift.shopName = getCreateShift().memo;
        } else {
            shift.shopName = null;
        }

        // shiftName
        if (TextUtils.isEmpty(title)) {
            if (TextUtils.isEmpty(shift.shopName)) {
                shift.shiftName = getString(R.string.empty_shift_name);
            } else {
                shift.shiftName = shift.shopName;
            }
        } else {
            shift.shiftName = title;
        }

        // Start, end and break are copied from endTime, updatedAt and status, matching how the
        // pickers stored them.
        shift.startTime = getCreateShift().endTime;
        shift.endTime = getCreateShift().updatedAt;
        shift.breakTime = getCreateShift().status;
        shift.memo = memoView.getMemo();
        // null, "" and "0" all become a null salary, so picking 0 means no per-shift salary.
        shift.shiftSalary = TextUtils.isEmpty(getCreateShift().salary)
            || "0".equals(getCreateShift().salary) ? null : getCreateShift().salary;
        shift.recalcFlag = getCreateShift().recalcFlag;
        shift.sendStatus = "0";

        // If the machine-dependent text dialog is shown, the save stops and the user must edit the
        // text.
        if (MachineDependentTextChecker.showMachineDependentDialog(getActivity(), shift)) {
            return;
        }

        // The button stays disabled during the asynchronous insert; after success the activity
        // finishes, so it is not re-enabled here.
        completeButton.setEnabled(false);
        CalendarSyncHelper.insertShift(getActivity(), mainHandler, shift, "3", new CalendarSyncHelper.Callback() {

            @Override
            public void onDone() {
                // On completion, the parent's resetPrefs runs, two events are tracked and the
                // widget is refreshed. The result is set before finish so the caller receives the
                // ShiftData under its class's canonical name.
                ShiftCreateNormalFragment.super.resetPrefs();
                AnalyticsTracker.trackFragmentEvent(ShiftCreateNormalFragment.this,
                        AnalyticsTracker.TrackingEvents.shiftRegistrationAddNewNormal);
                AnalyticsTracker.trackFragmentEvent(ShiftCreateNormalFragment.this,
                        AnalyticsTracker.TrackingEvents.shiftAddNewTouch);
                refreshWidget();
                Intent resultIntent = new Intent();
                resultIntent.putExtra(ShiftData.class.getCanonicalName(), shift);
                getActivity().setResult(Activity.RESULT_OK, resultIntent);
                getActivity().finish();
            }
        });

        // Adjust用
        AdjustTracker.trackEvent("ndblny", PreferenceHelper.getStringPreference(getActivity(),
            "SFT_USER_ID"));
        // The Adjust events are sent as soon as the insert is started, without waiting for onDone;
        // the first-shift event fires once, because its flag is cleared right after.
        if (PreferenceHelper.getBooleanPreference(getActivity(), "ADJUST_LOG_CREATE_FIRST_SHIFT")) {
            AdjustTracker.trackEvent("ky5z2j", PreferenceHelper.getStringPreference(
                getActivity(), "SFT_USER_ID"));
            PreferenceHelper.putBooleanPreference(getActivity(), "ADJUST_LOG_CREATE_FIRST_SHIFT", false);
        }

    }

    @Override
    protected void populateViews() {
        // 店舗選択
        storeView.bindStoreName(TextUtils.isEmpty(getCreateShift().memo)
            ? getString(R.string.shift_detail_title_nothing) : getCreateShift().memo, getCreateShift().colorCode);

        // 開始時間
        // 終了時間
        // 休憩時間
        timeView.bindTimes(getCreateShift().endTime, getCreateShift().updatedAt,
            DateUtils.formatBreakTime(getActivity(), getCreateShift().status, false));

        // 給与設定
        final String noSetText = getString(R.string.shift_detail_init_value);
        // Both salary labels start at "not set" before the group lookup may change them.
        salarySettingView.setSalaryTexts(noSetText, noSetText);

        // メモ
        memoView.setMemo(getCreateShift().staffId);

        // 給与設定
        // グループIDが設定されていればグループ詳細を取得する
        if (!TextUtils.isEmpty(getCreateShift().shiftTitle) && !"GROUP_ID_NONE".equals(getCreateShift().shiftTitle)) {
            // The group detail is fetched only for a non-empty group id other than the
            // "GROUP_ID_NONE" sentinel; otherwise salarySet keeps its value and the salary picker
            // stays closed unless it was enabled earlier.
            loadGroupDetail(getCreateShift().shiftTitle);
        }
    }
}
