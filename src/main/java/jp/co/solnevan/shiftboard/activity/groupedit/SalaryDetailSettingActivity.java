/*
 * Lets a user add, edit or delete one salary term for a group or staff entry, and reports the
 * outcome to the calling screen through setResult. onCreate reads the group and an optional term
 * from the intent, takes a snapshot of the term, builds parallel lists of term labels and yyyyMMdd
 * start dates, then has updateTermText choose the term to show and refreshSalaryViews lay out the
 * salary rows. Picker dialogs and the detail screen write into the shared salaryTerm, and each
 * picker callback updates the matching row text. Save and delete go through ApiRequests with
 * listeners that clear the saving flag and finish on status "000". A group with neither groupId
 * nor staffId is handed back to the caller without any request.
 */
package jp.co.solnevan.shiftboard.activity.groupedit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util.Pair;
import lib.http.param.RequestParam;
import lib.http.param.RequestParams;
import lib.http.param.Text;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.SalarySettingBaseActivity;
import jp.co.solnevan.shiftboard.activity.setting.SalarySettingDetailActivity;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.dto.common.CommonDataDto;
import jp.co.solnevan.shiftboard.dto.setting.SalarySettingDetailDto;
import jp.co.solnevan.shiftboard.dto.ws.ResponseDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupSalaryTermDto;
import jp.co.solnevan.shiftboard.dto.ws.salary.SalaryModDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.request.SwitchPanelController;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.util.ViewHelper;
import jp.co.solnevan.shiftboard.view.CustomJobPickerDialogFragment;
import jp.co.solnevan.shiftboard.view.picker.SBNumberPickerDialog;
import jp.co.solnevan.shiftboard.view.picker.SalaryCustomDialog;
import jp.co.solnevan.shiftboard.view.picker.TransportationSettingDialog;

/**
 * The activity is the click listener for every editable row and the callback target for each
 * picker dialog; most picker results come back through these interface methods and are matched by
 * layout id.
 */
public class SalaryDetailSettingActivity extends SalarySettingBaseActivity implements View.OnClickListener,
        SalaryCustomDialog.SalaryDialogCallback, SBNumberPickerDialog.OnSBNumberPickerListener,
        TransportationSettingDialog.OnTransportationSettingDialogListener,
        DialogHelper2.DialogButtonListener, SwitchPanelController.OnSwitchCheckedListener {

    // ダイアログ表示用のタグ
    private static final String TAG_SALARY_TERM_DIALOG = androidx.fragment.app.DialogFragment.class.getCanonicalName();

    /**
     * Group being edited; it supplies ids, groupType, payday and cutoff date, and onActivityResult
     * replaces it with the GroupDto returned from the detail screen.
     */
    private GroupDto group;
    /**
     * Working term that every picker and the detail screen write into; buildGroupDto and
     * submitSalary read from it when saving.
     */
    private GroupSalaryTermDto salaryTerm;
    /**
     * Snapshot for isSalaryUnchanged; it stays null when adding a new term, and that makes back
     * press leave without a prompt.
     */
    private GroupSalaryTermDto originalSalaryTerm;

    /**
     * Passed unchanged to the detail screen; onCreate sets it to a new empty CommonDataDto.
     */
    private CommonDataDto commonData;

    // 対象期間
    private TextView termText;
    // 対象期間を変更できない場合true
    private boolean termLinkedFixed = false;

    // レスポンスまでタップ無効にするフラグ
    private boolean saving = false;
    // 新規追加フラグ
    private boolean addingNew = false;

    // 基本給・時給
    private TextView salaryText;
    // 時給の項目
    // 深夜時給
    private TextView nightSalaryText;
    // 休日時給
    private TextView holidaySalaryText;
    // 休日深夜時給
    private TextView holidayNightSalaryText;
    /**
     * Transport cost row text; onCreate points it at the link-cancelled view or the editable view
     * depending on groupType.
     */
    private TextView transportationCostText;
    // 保存ボタン
    private View saveButton;
    // 残業手当
    private TextView overtimeAllowanceText;
    // 対象期間欄
    private FrameLayout termLayout;

    // 入力フォームで選択された開始日付保存用フィールド
    private String salaryStartDate = "";

    /**
     * Date string from the intent that is inserted into the delete confirmation message.
     */
    private String nextTermDate = "";

    /**
     * Labels shown in the term picker; index i matches termStartDates index i, because
     * buildTermList and buildTermLabel fill both lists at the same index.
     */
    private List<String> termLabels = new ArrayList<>();
    /**
     * yyyyMMdd start date for each label, e.g. "20240526"; the chosen entry is copied into
     * salaryStartDate and sent as the salaryStartDate parameter.
     */
    private List<String> termStartDates = new ArrayList<>();

    /**
     * Save result handler; the error and cancel paths clear saving so taps work again, and only
     * status "000" returns the group or staff id and closes the screen.
     */
    private final FragmentApiTask.ResultListener<SalaryModDto> salarySaveCallback = new FragmentApiTask.ResultListener<SalaryModDto>() {
        @Override
        public void onError(int responseCode, SalaryModDto errorRes) {
            // A parsed error body is shown with its own message; without a body, only the response
            // code goes into a system error dialog.
            if (errorRes != null) {
                DialogHelper.showDefaultErrorDialog(SalaryDetailSettingActivity.this, errorRes);
                saving = false;
                // Response code 800 reports RESULT_CANCELED and other errors report RESULT_OK,
                // while the screen stays open for another try.
                if (800 == responseCode) {
                    setResult(RESULT_CANCELED);
                } else {
                    setResult(RESULT_OK);
                }
            } else {
                DialogHelper.showSystemErrorDialog(SalaryDetailSettingActivity.this, responseCode);
                saving = false;
                setResult(RESULT_OK);
            }
        }

        @Override
        public void onSuccess(SalaryModDto successRes) {
            // Only status "000" completes the save here; a success body with another status code
            // takes no action.
            if ("000".equals(successRes.statusCd)) {
                saving = false;

                Intent returnIntent = new Intent();
                // groupType "4" returns groupId under this key; every other type returns staffId.
                returnIntent.putExtra("shiftboard.KEY_GROUP_ID",
                        "4".equals(SalaryDetailSettingActivity.this.group.groupType) ?
                                    SalaryDetailSettingActivity.this.group.groupId :
                                    SalaryDetailSettingActivity.this.group.staffId);
                setResult(RESULT_OK, returnIntent);

                // The event name follows addingNew, so analytics separates new entries from edits.
                if (addingNew) {
                    AnalyticsTracker.trackEvent("sb_set_013 新しい給料情報の追加入力",
                            AnalyticsTracker.TrackingEvents.salarySettingRegistrationTouch);
                } else {
                    AnalyticsTracker.trackEvent("sb_set_014 給与情報の編集",
                            AnalyticsTracker.TrackingEvents.salarySettingEditTouch);
                }

                finish();
            }
        }

        @Override
        public void onCancelled() {
            saving = false;
            setResult(RESULT_OK);
        }

    };

    /**
     * Delete result handler; it reports RESULT_OK on every error and cancel path, so the caller
     * sees a result even when the deletion fails.
     */
    private FragmentApiTask.ResultListener<ResponseDto> salaryDeleteCallback = new FragmentApiTask.ResultListener<ResponseDto>() {
        @Override
        public void onError(int responseCode, ResponseDto errorRes) {
            if (null != errorRes) {
                setResult(RESULT_OK);
                // Status "515" closes the screen without a dialog; other error statuses show the
                // server message and keep the screen open.
                if ("515".equals(errorRes.statusCd)) {
                    finish();
                } else {
                    DialogHelper.showDefaultErrorDialog(SalaryDetailSettingActivity.this, errorRes);
                }
            } else {
                setResult(RESULT_OK);
                DialogHelper.showSystemErrorDialog(SalaryDetailSettingActivity.this, responseCode);
            }
        }

        @Override
        public void onSuccess(ResponseDto successRes) {
            // As with saving, only status "000" returns the id extra and finishes.
            if (successRes.statusCd.equals("000")) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("shiftboard.KEY_GROUP_ID",
                        "4".equals(SalaryDetailSettingActivity.this.group.groupType) ?
                                SalaryDetailSettingActivity.this.group.groupId :
                                SalaryDetailSettingActivity.this.group.staffId);
                setResult(RESULT_OK, returnIntent);
                AnalyticsTracker.trackEvent("sb_set_014 給与情報の編集",
                        AnalyticsTracker.TrackingEvents.salarySettingDeleteTouch);
                finish();
            }
        }

        @Override
        public void onCancelled() {
            setResult(RESULT_OK);
        }
    };

    /**
     * 給与情報の表示を更新する
     */
    private void refreshSalaryViews() {

        // The second argument passes true when the group has no groupId yet, as a flag for
        // getDisplaySalary.
        salaryText.setText(salaryTerm.getDisplaySalary(this, group.groupId == null));
        transportationCostText.setText(transportationText());

        // For groupType "3" with no holiday salary, the read-only link-cancelled row is shown and
        // holidaySalaryText is repointed to its text view; otherwise the editable row gets this
        // activity as its click listener.
        if (Text.isEmpty(salaryTerm.termHolSalary) && "3".equals(group.groupType)) {
            findViewById(R.id.activity_salary_setting_item_holiday_salary_linked_layout).setVisibility(View.GONE);
            findViewById(R.id.activity_salary_setting_item_holiday_salary_link_cancelled_layout).setVisibility(View.VISIBLE);
            this.holidaySalaryText = findViewById(R.id.activity_salary_setting_item_holiday_salary_link_cancelled_text);
        } else {
            findViewById(R.id.activity_salary_setting_item_holiday_salary_linked_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.activity_salary_setting_item_holiday_salary_link_cancelled_layout).setVisibility(View.GONE);
            ViewHelper.setOnClickById(this, R.id.activity_salary_setting_item_holiday_salary_layout, this);
        }

        // Runs after the branch, so the text lands in whichever view holidaySalaryText refers to
        // now.
        holidaySalaryText.setText(salaryTerm.getDisplayHolidaySalary(this));

        LinearLayout nightSalaryLayout = findViewById(R.id.activity_salary_setting_item_night_salary_layout);
        LinearLayout holidayNightSalaryLayout = findViewById(R.id.activity_salary_setting_item_holiday_night_salary_layout);
        LinearLayout overtimeLayout = findViewById(R.id.activity_salary_setting_item_overtime_allowance_layout);

        // Hourly terms show three extra rows, and each follows the same rule as the holiday row:
        // groupType "3" with an empty value gets the read-only variant, anything else the
        // clickable one.
        if (salaryTerm.isSalaryHour()) {

            nightSalaryLayout.setVisibility(View.VISIBLE);
            holidayNightSalaryLayout.setVisibility(View.VISIBLE);
            overtimeLayout.setVisibility(View.VISIBLE);

            // 深夜時給
            if (Text.isEmpty(salaryTerm.termNightSalary) && "3".equals(group.groupType)) {
                // Once repointed, this field keeps the link-cancelled view on later refreshes,
                // because the other branch does not reassign it.
                this.nightSalaryText = findViewById(R.id.activity_salary_setting_item_night_salary_link_cancelled_text);
                findViewById(R.id.activity_salary_setting_item_night_salary_linked_layout).setVisibility(View.GONE);
                findViewById(R.id.activity_salary_setting_item_night_salary_link_cancelled_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.activity_salary_setting_item_night_salary_linked_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.activity_salary_setting_item_night_salary_link_cancelled_layout).setVisibility(View.GONE);
                ViewHelper.setOnClickById(this, R.id.activity_salary_setting_item_night_salary_layout, this);
            }
            this.nightSalaryText.setText(salaryTerm.getDisplayNightSalary(this));

            // 休日出勤時給
            if (salaryTerm.isHolidaySalary()) {
                // The holiday night row appears only when the term has holiday salary; the VISIBLE
                // set a few lines above is overridden by the else branch.
                findViewById(R.id.activity_salary_setting_item_holiday_night_salary_layout).setVisibility(View.VISIBLE);

                // 休日深夜時給
                if ("3".equals(group.groupType) && Text.isEmpty(salaryTerm.termHolNightSalary)) {
                    findViewById(R.id.activity_salary_setting_item_holiday_night_salary_linked_layout).setVisibility(View.GONE);
                    findViewById(R.id.activity_salary_setting_item_holiday_night_salary_link_cancelled_layout).setVisibility(View.VISIBLE);
                    this.holidayNightSalaryText = findViewById(R.id.activity_salary_setting_item_holiday_night_salary_link_cancelled_text);
                } else {
                    findViewById(R.id.activity_salary_setting_item_holiday_night_salary_linked_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.activity_salary_setting_item_holiday_night_salary_link_cancelled_layout).setVisibility(View.GONE);
                    ViewHelper.setOnClickById(this, R.id.activity_salary_setting_item_holiday_night_salary_layout, this);
                }

                this.holidayNightSalaryText.setText(salaryTerm.getDisplayHolidayNightSalary(this));
            } else {
                findViewById(R.id.activity_salary_setting_item_holiday_night_salary_layout).setVisibility(View.GONE);
            }

            // 残業手当
            if ("3".equals(group.groupType) && Text.isEmpty(salaryTerm.termAllowance)) {
                findViewById(R.id.activity_salary_setting_item_overtime_allowance_link_cancelled_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.activity_salary_setting_item_overtime_allowance_linked_layout).setVisibility(View.GONE);
                this.overtimeAllowanceText = findViewById(R.id.activity_salary_setting_item_overtime_allowance_link_cancelled_text);
            } else {
                findViewById(R.id.activity_salary_setting_item_overtime_allowance_link_cancelled_layout).setVisibility(View.GONE);
                findViewById(R.id.activity_salary_setting_item_overtime_allowance_linked_layout).setVisibility(View.VISIBLE);
                ViewHelper.setOnClickById(this, R.id.activity_salary_setting_item_overtime_allowance_layout, this);
            }

            this.overtimeAllowanceText.setText(salaryTerm.getDisplayOvertimeAllowance(this));

        } else {
            // 時給制でない場合は深夜時給、休日深夜時給、残業手当の項目をクリアする
            salaryTerm.termNightSalary = null;
            // These writes change salaryTerm on every refresh. That includes the first refresh
            // from onCreate, after which originalSalaryTerm is copied again.
            salaryTerm.termHolNightSalary = null;
            // Non-hourly terms carry overtime allowance as "0" and both night salaries as null,
            // and submitSalary sends none of these for a non-hourly salary.
            salaryTerm.termAllowance = "0";

            nightSalaryLayout.setVisibility(View.GONE);
            holidayNightSalaryLayout.setVisibility(View.GONE);
            overtimeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 新しい給与情報を登録するためのdtoを用意する
     * 既存の給与情報があれば先頭のものを元にし、なければグループの給与情報をコピーする
     */
    private void initNewSalaryTerm() {

        // The fresh DTO is kept only in the else branch; when the group has terms, salaryTerm is
        // replaced by the first listed term.
        if (null == salaryTerm) {
            salaryTerm = new GroupSalaryTermDto();
        }

        // A null or empty list falls through to copying the group's own salary fields.
        if (group.groupSalaryTermList != null && group.groupSalaryTermList.size() > 0) {

            // The first listed term object itself becomes the working term. Blanking its start
            // date lets updateTermText pick a start from today's month, and blanking its id makes
            // submitSalary send no sftSalaryId.
            salaryTerm = group.groupSalaryTermList.get(0);
            salaryTerm.termSalaryStartDate = "";
            salaryTerm.termSftSalaryId = "";

        } else {

            // This field mapping mirrors copyGroupToTerm and buildGroupDto; keep these three and
            // the checks in isSalaryUnchanged in step when a salary field is added.
            salaryTerm.termSalCtgry = group.salCtgry;
            salaryTerm.termSalary = group.salary;
            salaryTerm.termTransp = group.transp;
            salaryTerm.termTranspCalcType = group.transpCalcType;
            salaryTerm.termHolSalary = group.holSalary;
            salaryTerm.termNightSalary = group.nightSalary;
            salaryTerm.termNightWorkStart = group.nightWorkStart;
            salaryTerm.termNightWorkEnd = group.nightWorkEnd;
            salaryTerm.termHolNightSalary = group.holNightSalary;
            salaryTerm.termHolNightWorkStart = group.holNightWorkStart;
            salaryTerm.termHolNightWorkEnd = group.holNightWorkEnd;
            salaryTerm.termPresWorkTime = group.presWorkTime;
            salaryTerm.termAllowanceKind = group.allowanceKind;
            salaryTerm.termAllowance = group.allowance;
            salaryTerm.termHolSalary = group.holSalary;
            salaryTerm.termHolidaySetupF = group.holidaySetupF;
        }
    }

    /**
     * Compares the snapshot with the working term field by field; any difference returns false and
     * makes onBackPressed ask before leaving. Objects.equals treats two nulls as equal and null
     * against "" as unequal.
     */
    private boolean isSalaryUnchanged() {
        if (null == originalSalaryTerm) {
            // 新規追加フローの場合
            return true;
        }

        // 全項目をチェック
        if (!Objects.equals(originalSalaryTerm.termSalaryStartDate, this.salaryStartDate)) {
            // The start date is compared with the selected salaryStartDate rather than the term's
            // own field, so picking another term in the dialog counts as a change.
            return false;
        }

        if (!Objects.equals(originalSalaryTerm.termSalary, this.salaryTerm.termSalary)) {
            return false;
        }

        if (!Objects.equals(originalSalaryTerm.termSalCtgry, this.salaryTerm.termSalCtgry)) {
            return false;
        }

        if (!Objects.equals(originalSalaryTerm.termTransp, this.salaryTerm.termTransp)) {
            return false;
        }

        if (!Objects.equals(originalSalaryTerm.termTranspCalcType, this.salaryTerm.termTranspCalcType)) {
            return false;
        }

        if (!Objects.equals(originalSalaryTerm.termHolSalary, this.salaryTerm.termHolSalary)) {
            return false;
        }

        if (!Objects.equals(originalSalaryTerm.termNightSalary, this.salaryTerm.termNightSalary)) {
            return false;
        }

        if (!Objects.equals(originalSalaryTerm.termNightWorkStart, this.salaryTerm.termNightWorkStart)) {
            return false;
        }

        if (!Objects.equals(originalSalaryTerm.termNightWorkEnd, this.salaryTerm.termNightWorkEnd)) {
            return false;
        }

        if (!Objects.equals(originalSalaryTerm.termHolNightSalary, this.salaryTerm.termHolNightSalary)) {
            return false;
        }

        if (!Objects.equals(originalSalaryTerm.termHolNightWorkStart, this.salaryTerm.termHolNightWorkStart)) {
            return false;
        }

        if (!Objects.equals(originalSalaryTerm.termHolNightWorkEnd, this.salaryTerm.termHolNightWorkEnd)) {
            return false;
        }

        if (!Objects.equals(originalSalaryTerm.termPresWorkTime, this.salaryTerm.termPresWorkTime)) {
            return false;
        }

        if (!Objects.equals(originalSalaryTerm.termAllowanceKind, this.salaryTerm.termAllowanceKind)) {
            return false;
        }

        if (!Objects.equals(originalSalaryTerm.termAllowance, this.salaryTerm.termAllowance)) {
            return false;
        }

        if (!Objects.equals(originalSalaryTerm.termHolidaySetupF, this.salaryTerm.termHolidaySetupF)) {
            return false;
        }

        // Reached only when all sixteen compared fields match.
        return true;
    }

    /**
     * 離脱確認ダイアログでOKがタップされたときの処理
     */
    private void onLeaveConfirmed(DialogInterface dialog, int which) {
        // 分析トラッキング
        AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_014.getLabel(), TrackingEvent.LEAVE_ALERT_OK_BTN.getValue(),
                NotificationEvent.TOUCH.getValue(), null);

        // Closes without saving; nothing is set here, so the caller receives the last value passed
        // to setResult, or RESULT_CANCELED if none was set.
        finish();
    }

    private void saveSalary() {
        // Rebuilt from the current edits on each save.
        GroupDto groupToSave = buildGroupDto();

        // グループの新規作成の場合にはAPIをコールせず呼び出し元に結果を返す
        if (groupToSave.groupId == null && groupToSave.staffId == null) {
            // With neither id present, the edited values go back to the caller under the GroupDto
            // canonical-name key; saving stays true, but the activity finishes right after.
            Intent returnIntent = new Intent();
            returnIntent.putExtra(GroupDto.class.getCanonicalName(), groupToSave);
            setResult(RESULT_OK, returnIntent);

            finish();
        } else {
            // それ以外の場合にはAPIのコールのみ行う
            submitSalary(groupToSave);
        }
    }

    private void showDeleteDialog() {

        String message;
        String title;
        title = getResources().getString(R.string.dialog_delete_salary_title);
        // The message template takes nextTermDate as its argument.
        message = getResources().getString(R.string.dialog_delete_salary_message, this.nextTermDate);

        // OK starts the delete request; the dialog still dismisses afterwards, and the dismiss
        // listener clears saving.
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteSalary();
            }
        };
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsTracker.trackEvent("sb_set_014 給与情報の編集",
                        AnalyticsTracker.TrackingEvents.raiseSalarySettingSalaryDeleteCancel);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(R.string.label_dialog_ok, positiveListener)
                .setNegativeButton(R.string.label_dialog_cancel, negativeListener)
                .setCancelable(true);

        Dialog dialog = builder.create();
        // The back key can cancel this dialog, but a tap outside it cannot.
        dialog.setCanceledOnTouchOutside(false);
        // Any kind of dismissal (OK, Cancel or back) clears saving.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                saving = false;
            }
        });

        dialog.show();

    }

    /**
     * 対象期間欄の表示内容を更新する
     * termLinkedFixedが立っている場合には対象期間欄を選択不可にする
     */
    private void updateTermText() {
        // Chooses the label for the term field and, when term changes are allowed, sets
        // salaryStartDate. buildTermList must run first: with an empty termLabels the next get
        // throws.
        String labelToShow;

        // 初期値は最後の対象期間
        // 現在の給与開始日より前の期間の給与情報を表示する場合は、APIから渡された開始日を表示する
        labelToShow = termLabels.get(termLabels.size() - 1);

        // A stored start date earlier than the first generated start in January 2012 has no entry
        // in the list, so the term's own display date is shown with the suffix instead.
        if (!TextUtils.isEmpty(salaryTerm.termSalaryStartDate)
                && DateUtils.parseDateWithPattern(salaryTerm.termSalaryStartDate, "yyyyMMdd")
                        .before(DateUtils.parseDateWithPattern(termStartDates.get(0), "yyyyMMdd"))) {
            labelToShow = salaryTerm.displayTermStartDate + getString(R.string.salary_setting_salary_info_term_suffix);
        }

        // termLinkedFixedフラグが立っている場合は対象期間は選択不能で、
        // 開始日〜終了日の形式で表示する。
        if (!termLinkedFixed) {
            // leap marks that this month has 28 days and the cutoff is 28, e.g. February 2023. The
            // search then uses March's yyyyMM, because buildTermLabel puts that February term's
            // start on "20230301".
            boolean leap = false;
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat yyyyMMFormat = new SimpleDateFormat("yyyyMM", Locale.getDefault());
            String yyyyMMToday = yyyyMMFormat.format(calendar.getTime());

            SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.getDefault());
            String monthToday = monthFormat.format(calendar.getTime());
            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
            String yearToday = yearFormat.format(calendar.getTime());

            // Days in the current month; only a 28-day month starts the shift to March below.
            int numDays = ShiftCalendar.daysInMonth(Integer.valueOf(yearToday), Integer.valueOf(monthToday), 1);
            if (numDays == 28 && group.getCutOffDate().equals("28")) {
                yyyyMMToday = yearToday + "03";
                leap = true;
            }

            // With no stored start date, the loop picks a default term from today; with one, it
            // looks for the exact matching start date and leaves salaryStartDate unchanged when
            // none matches.
            for (int i = 0; i < termStartDates.size(); i++) {
                if (Text.isEmpty(salaryTerm.termSalaryStartDate)) {
                    // contains matches the first key whose text includes this yyyyMM, which is
                    // normally that month's own term.
                    if (termStartDates.get(i).contains(yyyyMMToday)) {
                        // Cutoff "99" terms start on day 1, so the next month's term is chosen,
                        // e.g. today in May 2024 matches "20240501" and selects "20240601"; the
                        // December 2033 entry has no successor and selects itself.
                        if ("99".equals(group.getCutOffDate())) {
                            if (termLabels.size() > i + 1) {
                                labelToShow = termLabels.get(i + 1);
                                salaryStartDate = termStartDates.get(i + 1);
                            } else {
                                salaryStartDate = termStartDates.get(i);
                                labelToShow = termLabels.get(i);
                            }
                        } else {
                            // Day cutoffs keep the matched term, with one exception. Today
                            // 2023-03-10 with cutoff 28: the first key containing "202303" is
                            // February's "20230301", and February 2023 has 28 days with leap
                            // false, so j moves to March's "20230329".
                            int j = i;
                            String month = new SimpleDateFormat("MM", Locale.getDefault()).format(calendar.getTime());
                            // Looks at February of the current year; a 29-day February keeps j
                            // equal to i.
                            int numDaysFeb = ShiftCalendar.daysInMonth(Integer.valueOf(yearToday), 2, 1);
                            if (numDaysFeb == 29 || leap) {
                                j = i;
                            } else {
                                if (month.equals("03") && group.getCutOffDate().equals("28")) {
                                    j = i + 1;
                                }
                            }
                            labelToShow = termLabels.get(j);
                            salaryStartDate = termStartDates.get(j);
                        }
                        break;
                    }
                } else {
                    // Existing terms select the entry whose start date equals the stored one, e.g.
                    // "20240526".
                    if (termStartDates.get(i).equals(salaryTerm.termSalaryStartDate)) {
                        labelToShow = termLabels.get(i);
                        salaryStartDate = termStartDates.get(i);
                        break;
                    }
                }
            }
            termText.setText(labelToShow);
        } else {
            // Fixed terms show start〜end, or the end text alone when it is "全期間", and the row is
            // disabled so it cannot open the picker.
            String startText = salaryTerm.displayTermStartDate != null ? salaryTerm.displayTermStartDate : "";
            String endText = salaryTerm.displayTermEndDate != null ? salaryTerm.displayTermEndDate : "";
            // 対象期間の終了日が全期間の場合はそのまま表示
            if (!"全期間".equals(endText)) {
                endText = (startText + "\u301c" + endText);
            }
            termLayout.setEnabled(false);

            termText.setText(endText);
        }

        // 給与関連項目の表示も更新する
        refreshSalaryViews();

    }

    /**
     * type tells the detail screen which section to edit; onClick passes 1 for holiday, 2 for
     * night, 3 for holiday night and 4 for overtime.
     */
    private void openSalaryDetail(int type) {
        SalarySettingDetailDto salarySettingDetailDto = new SalarySettingDetailDto();
        salarySettingDetailDto.salaryType = type;
        // 給与の情報が入力された状態で給与設定の詳細画面に移動する
        GroupDto salaryToPass = buildGroupDto();

        // 「給与形態詳細」へ移る
        Intent intent = new Intent(this, SalarySettingDetailActivity.class);
        // Current unsaved edits go along through buildGroupDto, so the detail screen starts from
        // them.
        intent.putExtra(GroupDto.class.getCanonicalName(), salaryToPass);
        intent.putExtra(SalarySettingDetailDto.class.getCanonicalName(), salarySettingDetailDto);
        intent.putExtra(CommonDataDto.class.getCanonicalName(), commonData);

        // Request code 1000 is the only one onActivityResult accepts.
        ActivityUtil.startActivityForResultTop(this, intent, 1000);
    }

    /**
     * Reverse of the salary part of buildGroupDto: it pulls the group's salary fields into
     * salaryTerm and leaves the term's start date and id as they were.
     */
    private void copyGroupToTerm() {
        if (null == salaryTerm) {
            salaryTerm = new GroupSalaryTermDto();
        }
        salaryTerm.termSalCtgry = group.salCtgry;
        salaryTerm.termSalary = group.salary;
        salaryTerm.termTransp = group.transp;
        salaryTerm.termTranspCalcType = group.transpCalcType;
        salaryTerm.termHolSalary = group.holSalary;
        salaryTerm.termNightSalary = group.nightSalary;
        salaryTerm.termNightWorkStart = group.nightWorkStart;
        salaryTerm.termNightWorkEnd = group.nightWorkEnd;
        salaryTerm.termHolNightSalary = group.holNightSalary;
        salaryTerm.termHolNightWorkStart = group.holNightWorkStart;
        salaryTerm.termHolNightWorkEnd = group.holNightWorkEnd;
        salaryTerm.termPresWorkTime = group.presWorkTime;
        salaryTerm.termAllowanceKind = group.allowanceKind;
        salaryTerm.termAllowance = group.allowance;
        salaryTerm.termHolSalary = group.holSalary;
        salaryTerm.termHolidaySetupF = group.holidaySetupF;
    }

    /**
     * Combines the group's identity and location fields with the working term's salary fields into
     * a new GroupDto, used both for saving and for the detail screen.
     */
    private GroupDto buildGroupDto() {
        GroupDto groupDto = new GroupDto();
        groupDto.bizcndCd = this.group.bizcndCd;
        groupDto.bizcndNm = this.group.bizcndNm;
        groupDto.shopNm = this.group.shopNm;
        groupDto.groupNm = this.group.groupNm;
        groupDto.telNo = this.group.telNo;
        groupDto.locationPfeCd = this.group.locationPfeCd;
        groupDto.locationCd = this.group.locationCd;
        groupDto.locationNm = this.group.locationNm;
        groupDto.groupId = this.group.groupId;
        groupDto.staffId = this.group.staffId;
        groupDto.groupType = this.group.groupType;
        groupDto.sftGroupColorKbn = this.group.sftGroupColorKbn;

        // 給与情報
        groupDto.payday = group.getPayday();
        // Payday and cutoff come from group, because the term does not hold them.
        groupDto.cutOffDate = group.getCutOffDate();

        groupDto.salCtgry = salaryTerm.termSalCtgry;
        // Uses getSalary() rather than the raw termSalary field.
        groupDto.salary = salaryTerm.getSalary();
        groupDto.transp = salaryTerm.termTransp;
        groupDto.transpCalcType = salaryTerm.termTranspCalcType;
        groupDto.holSalary = salaryTerm.termHolSalary;
        groupDto.nightSalary = salaryTerm.termNightSalary;
        groupDto.nightWorkStart = salaryTerm.termNightWorkStart;
        groupDto.nightWorkEnd = salaryTerm.termNightWorkEnd;
        groupDto.holNightSalary = salaryTerm.termHolNightSalary;
        groupDto.holNightWorkStart = salaryTerm.termHolNightWorkStart;
        groupDto.holNightWorkEnd = salaryTerm.termHolNightWorkEnd;
        groupDto.presWorkTime = salaryTerm.termPresWorkTime;
        groupDto.allowanceKind = salaryTerm.termAllowanceKind;
        groupDto.allowance = salaryTerm.termAllowance;
        groupDto.holSalary = salaryTerm.termHolSalary;
        groupDto.holidaySetupF = salaryTerm.termHolidaySetupF;

        return groupDto;
    }

    /**
     * Identifies the term by sftSalaryId. groupType "1" deletes through the linked endpoint with
     * staffId; all other types use the group endpoint with groupId.
     */
    private void deleteSalary() {
        // グループか社員で処理を分岐
        List<Pair<String, String>> params = RequestParams.builder()
                .add("sftSalaryId", salaryTerm.termSftSalaryId)
                .build();

        if ("1".equals(group.groupType)) {
            params.add(new RequestParam("staffId", group.staffId));
            ApiRequests.requestLinkedGroupSalaryDelete(
                    this, salaryDeleteCallback, params);
        } else {
            params.add(new RequestParam("groupId", group.groupId));
            ApiRequests.requestGroupSalaryDelete(
                    this, salaryDeleteCallback, params);
        }
    }

    /**
     * Builds form pairs from groupToSave and salaryTerm and sends them; the result arrives in
     * salarySaveCallback.
     */
    private void submitSalary(GroupDto groupToSave) {
        // With no term, logs the case to Crashlytics and returns without a request.
        if (salaryTerm == null) {
            FirebaseCrashlytics.getInstance().log("mGroupSalaryTermDto is null");
            return;
        }

        List<Pair<String, String>> salaryParams = RequestParams.builder()
                .add("salCtgry", groupToSave.getSalaryCategory())
                .add("salary", groupToSave.getSalary())
                .add("payday", groupToSave.getPayday())
                .add("cutOffDate", groupToSave.getCutOffDate())
                .build();

        // 給与ID　※編集時のみ
        if (Text.isNotEmpty(salaryTerm.termSftSalaryId)) {
            // Present only when an existing term is being edited; a new term has an empty id.
            salaryParams.add(new RequestParam("sftSalaryId", salaryTerm.termSftSalaryId));
        }
        // 対象期間
        if (Text.isNotEmpty(salaryStartDate)) {
            // ユーザー選択の開始日から設定
            salaryParams.add(new RequestParam("salaryStartDate", salaryStartDate));
        } else if (Text.isNotEmpty(salaryTerm.termSalaryStartDate)) {
            // 既に設定済みの開始日を送る
            salaryParams.add(new RequestParam("salaryStartDate", salaryTerm.termSalaryStartDate));
        }

        // 基本給・時給
        if (Text.isNotEmpty(salaryTerm.termSalary)) {
            salaryParams.add(new RequestParam("salary", salaryTerm.termSalary));
        }
        // 交通費
        salaryParams.add(new RequestParam("transp", String.valueOf(groupToSave.getTransportationCostInt())));

        // 交通費計算基準
        if ("0".equals(groupToSave.transpCalcType)) {
            // Only "0" and "1" pass through; null or any other value, including "9", is sent as
            // "9".
            salaryParams.add(new RequestParam("transpCalcType", "0"));
        } else if ("1".equals(groupToSave.transpCalcType)) {
            salaryParams.add(new RequestParam("transpCalcType", "1"));
        } else {
            salaryParams.add(new RequestParam("transpCalcType", "9"));
        }

        // 休日出勤時給
        if (groupToSave.isHolidaySalary() && Text.isNotEmpty(groupToSave.holSalary)) {
            // holSalary is sent only when the holiday flag is on and a value exists.
            salaryParams.add(new RequestParam("holSalary", groupToSave.holSalary));
        }

        // Night, holiday night and overtime pairs are sent only for an hourly salary, and each
        // group is gated by its own flag on groupToSave.
        if (groupToSave.isSalaryHour()) {
            if (groupToSave.isNightSalary()) {
                salaryParams.add(new RequestParam("nightSalary", groupToSave.nightSalary));
                salaryParams.add(new RequestParam("nightWorkStart", groupToSave.nightWorkStart));
                salaryParams.add(new RequestParam("nightWorkEnd", groupToSave.nightWorkEnd));
            }

            if (groupToSave.isHolidayNightSalary()) {
                salaryParams.add(new RequestParam("holNightSalary", groupToSave.holNightSalary));
                salaryParams.add(new RequestParam("holNightWorkStart", groupToSave.holNightWorkStart));
                salaryParams.add(new RequestParam("holNightWorkEnd", groupToSave.holNightWorkEnd));
            }

            if (groupToSave.isOvertimeAllowance()) {
                salaryParams.add(new RequestParam("presWorkTime", groupToSave.presWorkTime));
                salaryParams.add(new RequestParam("allowanceKind", groupToSave.allowanceKind));
                salaryParams.add(new RequestParam("allowance", groupToSave.allowance));
            }
        }

        // 休日設定
        if (groupToSave.isHolidaySetupF()) {
            // Each selected day becomes its own holidaySetupF pair, e.g. two days give two pairs
            // with the same key; no days are sent without a holiday salary.
            if (Text.isNotEmpty(groupToSave.holSalary)) {
                for (String day : groupToSave.holidaySetupF) {
                    salaryParams.add(new RequestParam("holidaySetupF", day));
                }
            }
        }
        // 保存
        if ("1".equals(this.group.groupType)) {
            // groupType "1" saves through the linked endpoint with staffId; other types use
            // groupId.
            salaryParams.add(new RequestParam("staffId",
                    group.staffId));
            ApiRequests.requestLinkedGroupSalaryModify(
                    this, salarySaveCallback, salaryParams);
        } else {
            salaryParams.add(new RequestParam("groupId", group.groupId));
            ApiRequests.requestGroupSalaryModify(
                    this, salarySaveCallback, salaryParams);
        }

    }

    /**
     * 2012年1月から2033年12月までの対象期間選択肢を生成する
     */
    private void buildTermList() {
        // Clearing first lets the lists be rebuilt each time the picker opens without duplicating
        // entries; buildTermLabel fills termStartDates in the same pass.
        termLabels.clear();
        termStartDates.clear();

        int index = 0;

        // 22 years of 12 months give 264 entries: index 0 is January 2012 and index 263 is
        // December 2033.
        for (int year = 2012; year < 2034; year++) {
            for (int month = 1; month < 13; month++) {
                String label = buildTermLabel(index, year, month);
                // buildTermLabel returns a non-empty label in every case, so both lists stay the
                // same length.
                if (Text.isNotEmpty(label)) {
                    termLabels.add(index, label);
                }
                index++;
            }
        }
    }

    /**
     * 渡された年、月より対象期間表示文字列を生成する
     *
     * @param index 対象期間の位置
     * @param year 年
     * @param month 月
     * @return 対象期間表示文字列
     */
    private String buildTermLabel(int index, int year, int month) {
        String label = "";

        int numDays = ShiftCalendar.daysInMonth(year, month, 1);
        // A non-numeric cutoff string throws NumberFormatException here.
        int cutOffDate = Integer.valueOf(group.getCutOffDate());
        int startDateEvaluated = 1;

        // Cutoffs 1 to 28 start the term on the day after the cutoff; any other value, such as 99,
        // starts it on day 1. Example: cutoff 25 in May 2024 gives day 26 and key "20240526".
        if (cutOffDate >= 1 && cutOffDate <= 28) {
            // With cutoff 28, a 28-day month has no day 29, so the term starts on the 1st of the
            // next month instead, e.g. February 2023 gives "20230301".
            if (numDays == 28 && cutOffDate == 28) {
                if (month == 12) {
                    year += 1;
                    month = 1;
                    startDateEvaluated = 1;
                } else {
                    month += 1;
                    startDateEvaluated = 1;
                }
            } else if (numDays == 29 && cutOffDate == 28) {
                // A 29-day month with cutoff 28 starts on the 29th, e.g. February 2024 gives
                // "20240229".
                startDateEvaluated = 29;
            } else {
                startDateEvaluated = cutOffDate + 1;
            }
        }

        int yy = year;
        int mm = month;
        int dd = startDateEvaluated;

        label = yy + "年" + mm + "月" +
                dd + "日" + getString(R.string.salary_setting_salary_info_term_suffix);
        // The key is yyyyMMdd with month and day padded to two digits, e.g. 2023, 3, 1 gives
        // "20230301".
        String key = Integer.toString(yy) + String.format(Locale.getDefault(), "%02d", mm) + String.format(Locale.getDefault(), "%02d", dd);
        // Inserted at index so that it lines up with the label that buildTermList adds at the same
        // index.
        termStartDates.add(index, key);
        return label;
    }

    // "交通費 xxx円"のテキストを作る
    private String transportationText() {
        // "1" uses the per-month prefix; "0" and every other value, null included, use the per-day
        // prefix.
        if ("0".equals(salaryTerm.termTranspCalcType)) {
            return getString(R.string.transportation_par_day) + salaryTerm.getDisplayTransportationCost(this);
        } else if ("1".equals(salaryTerm.termTranspCalcType)) {
            return getString(R.string.transportation_par_month) + salaryTerm.getDisplayTransportationCost(this);
        } else {
            return getString(R.string.transportation_par_day) + salaryTerm.getDisplayTransportationCost(this);
        }
    }


    /**************************************************************************
     * Implements
     *
     **************************************************************************/
    /**
     * 基本給・時給の値入力後にピッカーから呼び出されるコールバック
     */
    @Override
    public void onSalarySet(int period, int calculationUnit, int amount, int layoutId) {
        // 基本給・時給欄からの入力のとき
        if (layoutId == R.id.activity_salary_setting_item_salary_layout) {
            // The amount is stored as text, and the category code comes from calculationUnit: 1
            // gives "02", any other value gives "01".
            salaryTerm.termSalary = String.valueOf(amount);
            String temp = calculationUnit == 1 ? "02" : "01";
            // calculationUnit 1 ; 月給, 0 ; 時給
            if (!temp.equals(salaryTerm.termSalCtgry)) {
                // A category change, e.g. from "01" to "02", clears the holiday, night, holiday
                // night and overtime settings made under the previous category.
                salaryTerm.clearHoliday();
                salaryTerm.clearNight();
                salaryTerm.clearHolidayNight();
                salaryTerm.clearOvertimeAllowance();
            }
            salaryTerm.termSalCtgry = temp;
            // The refresh decides again which hourly rows are visible for the new category.
            refreshSalaryViews();
        }
    }

    /**
     * 交通費の値入力後にピッカーから呼び出されるコールバック
     */
    @Override
    public void onTransportationSet(long mileage, Object arg, int calculationCriteria) {
        // arg carries the layout id that onClick passed to
        // TransportationSettingDialog.newInstance.
        if ((int) arg == R.id.activity_salary_setting_item_transportation_cost_layout) {
            salaryTerm.termTransp = String.valueOf(mileage);
            salaryTerm.termTranspCalcType = String.valueOf(calculationCriteria);
            transportationCostText.setText(salaryTerm.getDisplayTransportationCost(this));
            // The row ends up showing this text, which has the per-day or per-month prefix.
            transportationCostText.setText(transportationText());
        }
    }

    @Override
    public void onNumberPicked(long amount, int layoutId) {
        // Updates only the amount; the calculation type and the prefix in the row text are not
        // touched.
        if (layoutId == R.id.activity_salary_setting_item_transportation_cost_layout)
        {
            salaryTerm.termTransp = String.valueOf(amount);
            ViewHelper.setTextById(this, R.id.activity_salary_setting_item_transportation_cost_text, salaryTerm.getDisplayTransportationCost(this));
        }
    }


    @Override
    public void onButtonClick(DialogInterface dialogInterface, int position, Object obj) {
        // obj is the picked label and position is its index in termLabels, which is also its index
        // in termStartDates.
        if (obj instanceof String) {
            String name = (String) obj;
            termText.setText(name);
            salaryStartDate = termStartDates.get(position);
        }
        // Dismisses even when obj is not a String, so the picker closes in every case.
        dialogInterface.dismiss();
    }

    @Override
    public void onSwitchChanged(CompoundButton view, boolean isChecked) {
        // スイッチ切り替え時にフォーカスをベースレイアウトに移す
        findViewById(R.id.activity_edt_base_layout).requestFocus();
    }

    /***************************************************
     * Override methods
     ***************************************************/
    // インテントオブジェクトからユーザー選択情報を取り出して各フィールド値に反映させる
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is applied only for request code 1000 with RESULT_OK and a GroupDto extra;
        // any other result leaves the edits as they were.
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {

            if (data.hasExtra(GroupDto.class.getCanonicalName())) {
                // The returned group replaces this.group entirely, ids included.
                this.group = data.getParcelableExtra(GroupDto.class.getCanonicalName());
                // copyGroupToTerm moves the returned salary fields into salaryTerm before the rows
                // are redrawn.
                copyGroupToTerm();
                refreshSalaryViews();
            }

        }

    }

    /**
     * Leaves directly when nothing has changed or when adding a new term; otherwise asks before
     * leaving.
     */
    @Override
    public void onBackPressed() {
        // 給与情報が変更されていないかを確認する
        if (isSalaryUnchanged()) {
            // 変更がなければそのまま終了する
            finish();

        } else {
            String message;
            String title;

            title = getResources().getString(R.string.dialog_leave_salary_title);
            message = getResources().getString(R.string.dialog_leave_salary_message);

            DialogInterface.OnClickListener positiveListener = (dialog, which) -> {
                // 保存せずに編集画面を終了する
                onLeaveConfirmed(dialog, which);
            };

            // The Cancel button and a back-key cancel log the same cancel event, and both keep the
            // screen open.
            DialogInterface.OnClickListener negativeListener = (dialog, which) -> {
                // 「キャンセル」がタップされた時
                // 分析トラッキング
                AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_014.getLabel(), TrackingEvent.LEAVE_ALERT_CANCEL_BTN.getValue(),
                        NotificationEvent.TOUCH.getValue(), null);
            };

            final DialogInterface.OnCancelListener cancelListener = dialog -> {
                // ダイアログがキャンセルされた時
                // 分析トラッキング
                AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_014.getLabel(), TrackingEvent.LEAVE_ALERT_CANCEL_BTN.getValue(),
                        NotificationEvent.TOUCH.getValue(), null);
            };

            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this);
            builder.setTitle(title).setMessage(message)
                    .setPositiveButton(R.string.label_dialog_ok, positiveListener)
                    .setNegativeButton(R.string.label_dialog_cancel, negativeListener)
                    .setCancelable(true).setOnCancelListener(cancelListener);

            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            // The displayed event is sent after show, once for each back press that opens the
            // dialog.
            dialog.show();

            // 分析トラッキング
            AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_014.getLabel(), TrackingEvent.LEAVE_ALERT.getValue(),
                    NotificationEvent.DISPLAYED.getValue(), null);
        }
    }

    @Override
    public void onClick(View view) {
        // While a save is pending, all taps are ignored; the save callbacks and the delete
        // dialog's dismissal clear the flag.
        if (saving) return;

        // 入力中の項目からフォーカスを外す
        findViewById(R.id.activity_edt_base_layout).requestFocus();

        switch (view.getId()) {
            case R.id.btn_delete:
                showDeleteDialog();
                break;
            // saving is set before saveSalary so that a second tap cannot send another request.
            case R.id.btn_save:
                // 保存ボタンをタップしてからレスポンスを受け取るまで他のタップを無効にする
                saving = true;
                saveSalary();
                break;
            case R.id.activity_salary_detail_term_layout:
                // 対象期間選択タップ
                AnalyticsTracker2.sendEvent(
                        addingNew ? ScreenCode.SB_SET_013.getLabel() : ScreenCode.SB_SET_014.getLabel(),
                        TrackingEvent.INPUT_TERM.getValue(),
                        NotificationEvent.TOUCH.getValue(),
                        null);
                // Fixed terms never open the picker, even though updateTermText also disables the
                // row.
                if (!termLinkedFixed) {
                    // All pickers share TAG_SALARY_TERM_DIALOG, so one open picker keeps any other
                    // from opening.
                    if (getSupportFragmentManager().findFragmentByTag(TAG_SALARY_TERM_DIALOG) == null) {
                        // Rebuilt each time the picker opens, from the current cutoff date.
                        buildTermList();
                        String selected = termText.getText().toString();
                        // The current label's index preselects the picker; a label not in the
                        // list, such as one built from displayTermStartDate, gives -1.
                        int selectedIndex = termLabels.indexOf(selected);
                        CustomJobPickerDialogFragment dialog = CustomJobPickerDialogFragment.newInstanceWithType((ArrayList <String> ) termLabels,
                                false, "選択してください", selectedIndex, 1);
                        dialog.show(getSupportFragmentManager(), TAG_SALARY_TERM_DIALOG);
                    }
                }

                break;
            case R.id.activity_salary_setting_item_salary_layout:
                // 基本給タップ
                AnalyticsTracker2.sendEvent(
                        addingNew ? ScreenCode.SB_SET_013.getLabel() : ScreenCode.SB_SET_014.getLabel(),
                        TrackingEvent.INPUT_SALARY.getValue(),
                        NotificationEvent.TOUCH.getValue(),
                        null);
                if (getSupportFragmentManager().findFragmentByTag(TAG_SALARY_TERM_DIALOG) == null) {
                    // 0 opens the picker in hourly mode and 1 in monthly mode; a null group opens
                    // in monthly mode with no amount.
                    int calcType = (group != null && salaryTerm.isSalaryHour()) ? 0 : 1;   // 0:時給 1:月給
                    SalaryCustomDialog.newInstance(
                            view.getId(),
                            0,
                            calcType,
                            group != null ? salaryTerm.getSalaryInt() : null,
                            false
                    ).show(getSupportFragmentManager(), TAG_SALARY_TERM_DIALOG);
                }
                break;
            case R.id.activity_salary_setting_item_transportation_cost_layout:
                // 交通費タップ
                AnalyticsTracker2.sendEvent(
                        addingNew ? ScreenCode.SB_SET_013.getLabel() : ScreenCode.SB_SET_014.getLabel(),
                        TrackingEvent.INPUT_TRANSP.getValue(),
                        NotificationEvent.TOUCH.getValue(),
                        null);
                if (getSupportFragmentManager().findFragmentByTag(TAG_SALARY_TERM_DIALOG) == null) {
                    // Only "1" maps to 1; null, "0" and any other value map to 0.
                    int calType = salaryTerm.termTranspCalcType != null && "1".equals(salaryTerm.termTranspCalcType)
                            ? Integer.parseInt(salaryTerm.termTranspCalcType) : Integer.parseInt("0");
                    TransportationSettingDialog dialog =
                            TransportationSettingDialog.newInstance(view.getId(),
                                    salaryTerm.getDisplayColumnTransportationCost(),
                                    calType,
                                    salaryTerm.getTransportationCostInt());

                    dialog.show(getSupportFragmentManager(), TAG_SALARY_TERM_DIALOG);
                }
                break;
            case R.id.activity_salary_setting_item_holiday_salary_layout:
                // This case and the three after it each open the detail screen for their own
                // section.
                AnalyticsTracker2.sendEvent(
                        addingNew ? ScreenCode.SB_SET_013.getLabel() : ScreenCode.SB_SET_014.getLabel(),
                        TrackingEvent.GOTO_HOLIDAY_SALARY_SETTING.getValue(),
                        NotificationEvent.TOUCH.getValue(),
                        null);
                // 「給与形態詳細」へ移る
                openSalaryDetail(1);
                break;
            case R.id.activity_salary_setting_item_night_salary_layout:
                // 深夜時給タップ
                AnalyticsTracker2.sendEvent(
                        addingNew ? ScreenCode.SB_SET_013.getLabel() : ScreenCode.SB_SET_014.getLabel(),
                        TrackingEvent.GOTO_NIGHT_SALARY_SETTING.getValue(),
                        NotificationEvent.TOUCH.getValue(),
                        null);
                // 「給与形態詳細」へ移る
                openSalaryDetail(2);
                break;
            case R.id.activity_salary_setting_item_holiday_night_salary_layout:
                // 休日深夜時給タップ
                AnalyticsTracker2.sendEvent(
                        addingNew ? ScreenCode.SB_SET_013.getLabel() : ScreenCode.SB_SET_014.getLabel(),
                        TrackingEvent.GOTO_HOLIDAY_NIGHT_SALARY_SETTING.getValue(),
                        NotificationEvent.TOUCH.getValue(),
                        null);
                // 「給与形態詳細」へ移る
                openSalaryDetail(3);
                break;
            case R.id.activity_salary_setting_item_overtime_allowance_layout:
                // 残業手当タップ
                AnalyticsTracker2.sendEvent(
                        addingNew ? ScreenCode.SB_SET_013.getLabel() : ScreenCode.SB_SET_014.getLabel(),
                        TrackingEvent.GOTO_ALLOWANCE_SETTING.getValue(),
                        NotificationEvent.TOUCH.getValue(),
                        null);
                // 「給与形態詳細」へ移る
                openSalaryDetail(4);
                break;
        }
    }

    /***************************************************
     * Override lifecycle methods
     ***************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_salary_detail_setting);
        View deleteBtn = findViewById(R.id.btn_delete);
        // The delete listener is set here; the save listener is set later, together with the other
        // views.
        deleteBtn.setOnClickListener(this);

        // インテントから給与情報を取り出す
        group = getIntent().getParcelableExtra(GroupDto.class.getCanonicalName());

        // A term extra means an existing term is edited; without it a new term is added.
        salaryTerm = getIntent().getParcelableExtra(GroupSalaryTermDto.class.getCanonicalName());

        // 削除ダイアログのメッセージに表示する日付
        nextTermDate = getIntent().getStringExtra("jp.co.solnevan.shiftboard.fragment.groupedit.INTENT_KEY_NEXT_TERM");

        // An existing term with no start date locks the term field, and later hides the delete
        // button too.
        if (salaryTerm != null && Text.isEmpty(salaryTerm.termSalaryStartDate)) {
            // 開始日が未設定の給与情報の場合、
            // 対象期間を変更不能として取り扱う
            termLinkedFixed = true;
        }

        if (salaryTerm != null) {
            // 給与情報が登録済みの場合
            if ("9".equals(salaryTerm.termTranspCalcType)) {
                // "9" becomes "0" before the snapshot is taken, so this conversion does not count
                // as a user change.
                salaryTerm.termTranspCalcType = "0";
            }
            // 変更有無の判定用に編集開始時点のコピーをとっておく
            originalSalaryTerm = new GroupSalaryTermDto(salaryTerm);

            // ヘッダタイトルを対象期間に
            String startText = salaryTerm.displayTermStartDate != null ? salaryTerm.displayTermStartDate : "";
            String endText = salaryTerm.displayTermEndDate != null ? salaryTerm.displayTermEndDate : "";
            // 対象期間の終了日が全期間の場合はそのまま表示
            if (!"全期間".equals(endText)) {
                endText = (startText + "\u301c" + endText);
            }
            // The header shows the term range as start〜end, or just the end text when it is "全期間".
            setHeaderTitleText(endText);
            // 保存ボタンのテキストを保存に
            ((Button) findViewById(R.id.btn_save))
                    .setText(getString(R.string.button_save));

        } else {
            // 新規追加の場合
            addingNew = true;

            // ヘッダタイトルを給与追加入力に
            setHeaderTitleText(
                    getString(R.string.label_header_title_salary_add));
            // 削除ボタンを非表示に
            deleteBtn.setVisibility(View.GONE);
            // 新規登録用のdtoを用意する
            initNewSalaryTerm();
            // ヘッダのボタンを閉じるに
            ((ImageView) findViewById(R.id.activity_common_header_back_button)).setImageResource(R.drawable.button_close_white);
            // 保存ボタンのテキストを追加に
            ((Button) findViewById(R.id.btn_save))
                    .setText(getString(R.string.button_add));
        }

        commonData = new CommonDataDto();

        termLayout = findViewById(R.id.activity_salary_detail_term_layout);
        FrameLayout salaryLayout = findViewById(R.id.activity_salary_setting_item_salary_layout);
        LinearLayout transportationCostLayout = findViewById(R.id.activity_salary_setting_item_transportation_cost_layout);

        // groupType "3" gets read-only text views for term, salary and transport, hides the
        // editable rows and both buttons, and sets no click listeners on these rows.
        if ("3".equals(this.group.groupType)) {
            this.termText = findViewById(R.id.activity_salary_detail_term_link_cancelled_text);
            this.salaryText = findViewById(R.id.activity_salary_setting_item_salary_link_cancelled_text);
            this.transportationCostText = findViewById(R.id.activity_salary_setting_item_transportation_cost_link_cancelled_text);

            termLayout.setVisibility(View.GONE);
            findViewById(R.id.activity_salary_detail_term_link_cancelled_layout).setVisibility(View.VISIBLE);
            salaryLayout.setVisibility(View.GONE);
            findViewById(R.id.activity_salary_setting_item_salary_link_cancelled_layout).setVisibility(View.VISIBLE);
            transportationCostLayout.setVisibility(View.GONE);
            findViewById(R.id.activity_salary_setting_item_transportation_cost_link_cancelled_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_delete).setVisibility(View.GONE);
            findViewById(R.id.btn_save).setVisibility(View.GONE);
        } else {
            // Other types use the editable views, whose taps go to onClick.
            this.termText = findViewById(R.id.activity_salary_detail_term_text);
            this.salaryText = findViewById(R.id.activity_salary_setting_item_salary_text);
            this.transportationCostText = findViewById(R.id.activity_salary_setting_item_transportation_cost_text);

            termLayout.setOnClickListener(this);
            salaryLayout.setOnClickListener(this);
            transportationCostLayout.setOnClickListener(this);

            termLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.activity_salary_detail_term_link_cancelled_layout).setVisibility(View.GONE);
            salaryLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.activity_salary_setting_item_salary_link_cancelled_layout).setVisibility(View.GONE);
            transportationCostLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.activity_salary_setting_item_transportation_cost_link_cancelled_layout).setVisibility(View.GONE);
        }

        ViewHelper.setVisibilityById(this, R.id.activity_salary_setting_item_separate_layout, View.GONE);

        // Default text views for the detail rows; refreshSalaryViews may repoint them to
        // link-cancelled variants, so they must be assigned before updateTermText runs.
        this.holidaySalaryText = findViewById(R.id.activity_salary_setting_item_holiday_salary_text);
        this.nightSalaryText = findViewById(R.id.activity_salary_setting_item_night_salary_text);
        this.holidayNightSalaryText = findViewById(R.id.activity_salary_setting_item_holiday_night_salary_text);
        this.overtimeAllowanceText = findViewById(R.id.activity_salary_setting_item_overtime_allowance_text);

        // 保存ボタン
        saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);

        if (null != salaryTerm) {
            saveButton.setEnabled(true);
        } else {
            saveButton.setEnabled(false);
        }
        // Order matters: buildTermList fills the lists that updateTermText reads, and
        // updateTermText calls refreshSalaryViews, which can clear fields of salaryTerm.
        buildTermList();
        updateTermText();
        if (null != originalSalaryTerm) {
            // Taking the snapshot again after that refresh keeps the fields it cleared from
            // looking like edits to isSalaryUnchanged.
            originalSalaryTerm = new GroupSalaryTermDto(salaryTerm);
        }

        // Only an existing term with no start date reaches this, and that term cannot be deleted
        // from this screen.
        if (termLinkedFixed) {
            deleteBtn.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen name follows addingNew, matching the names used by the save callback's
        // events.
        if (addingNew) {
            AnalyticsTracker.trackScreen("sb_set_013 新しい給料情報の追加入力");
        } else {
            AnalyticsTracker.trackScreen("sb_set_014 給与情報の編集");
        }
    }
}
