/*
 * Edits one salary section of a group (holiday pay, night pay, holiday-night pay or overtime
 * allowance), chosen by salarySettingDetail.salaryType, and hands the edited GroupDto back to the
 * caller. onCreate reads the group and option extras from the launching intent. showSalarySection
 * then shows the matching section and binds its text views; unless groupType is "3", it also
 * builds the on/off toggle and registers row click listeners. Each tap opens a picker dialog or
 * the week selection screen, passing the tapped row's view id. The picker callbacks branch on that
 * id, write the value into the shared group object and refresh the matching text. onBackPressed
 * clears the section's fields when its toggle is off and returns the group as the result.
 */
package jp.co.solnevan.shiftboard.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.utils.WeekSelectionActivity;
import jp.co.solnevan.shiftboard.request.SwitchPanelController;
import jp.co.solnevan.shiftboard.dto.common.CommonDataDto;
import jp.co.solnevan.shiftboard.dto.setting.SalarySettingDetailDto;
import jp.co.solnevan.shiftboard.dto.utils.WeekSelectionDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import jp.co.solnevan.shiftboard.util.DisplayFormats;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent2;
import jp.co.solnevan.shiftboard.util.ViewHelper;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.util.WorkTimeItem;
import jp.co.solnevan.shiftboard.view.picker.SBNumberPickerDialog;
import jp.co.solnevan.shiftboard.view.picker.SBPercentPickerDialog;
import jp.co.solnevan.shiftboard.view.picker.SBTextPickerDialog;
import jp.co.solnevan.shiftboard.view.picker.SBTimePickerDialog;

/**
 * Acts as the listener for every picker dialog it opens and for the allowance kind dialog, so
 * callbacks arrive here and are told apart by the view id or resource id they carry.
 */
public class SalarySettingDetailActivity extends BaseTabFragmentActivity
        implements View.OnClickListener
        , SBNumberPickerDialog.OnSBNumberPickerListener
        , SBTimePickerDialog.SBTimePickerListener
        , SBTextPickerDialog.SBTextPickerListener
        , DialogInterface.OnClickListener
        , SBPercentPickerDialog.OnSBPercentPickerListener {
	
    /** 更新されたグループ情報 */
    private GroupDto                  group;
    /** 表示項目 */
    private SalarySettingDetailDto    salarySettingDetail;
    /** 初期化情報 */
    private CommonDataDto             commonData;
    /** 表示切り替え制御 */
    private SwitchPanelController     sectionToggler;
    
    /**
     * Last allowance value entered while the kind was "0", kept so switching the kind away and
     * back restores it; null until seeded by rememberAllowance.
     */
    private String yenAllowance;
    /**
     * Last allowance value entered while the kind was "1", the counterpart of yenAllowance; null
     * until the kind has been "1" and rememberAllowance has stored a value for it.
     */
    private String percentAllowance;
    
    /** 休日設定 */
    private LinearLayout holidaySalaryLayout;
    /** 深夜設定 */
    private LinearLayout nightSalaryLayout;
    /** 休日深夜設定 */
    private LinearLayout holidayNightSalaryLayout;
    /** 残業手当設定 */
    private LinearLayout overtimeSalaryLayout;
    
    /** 休日給 */
    private TextView holidaySalaryText;
    /** 休日曜日 */
    private TextView holidayWeekText;
    /** 深夜給 */
    private TextView nightSalaryText;
    /** 深夜開始時間 */
    private TextView nightStartText;
    /** 深夜終了時間 */
    private TextView nightEndText;
    /** 休日深夜給 */
    private TextView holidayNightSalaryText;
    /** 休日深夜開始時間 */
    private TextView holidayNightStartText;
    /** 休日深夜終了時間 */
    private TextView holidayNightEndText;
    /** 残業手当設定有効時間 */
    private TextView overtimeWorkTimeText;
    /** 残業手当手当 */
    private TextView overtimeAllowanceText;
    
    /** 種別（"0":円, "1":%）ごとに保持している手当額を返す */
    private String allowanceForKind(String allowanceKind) {
        // Counterpart of rememberAllowance: the kind string picks which cached value to read back,
        // so both methods must agree on "0" and "1".
        if (allowanceKind.equals("0")) {
            return yenAllowance;
        } else if (allowanceKind.equals("1")) {
            return percentAllowance;
        } else {
            // Any kind other than "0" or "1" yields an empty string rather than a cached value.
            return "";
        }
    }
    
    /**
     * 種別に応じて表示項目を変える。
     */
    private void showSalarySection() {
        // 項目選択内容に応じて表示項目の設定
        int salaryType = salarySettingDetail.salaryType;
        // Values 1 to 4 each select one of the four sections; every branch hides the other three
        // layouts, so exactly one section is visible after this method runs.
        if (salaryType == 1) {
            setHeaderTitleText(getString(R.string.label_header_title_salary_setting_holiday));
            AnalyticsTracker.trackScreen("sb_set_003 休日給料設定");
            holidaySalaryLayout.setVisibility(View.VISIBLE);
            nightSalaryLayout.setVisibility(View.GONE);
            holidayNightSalaryLayout.setVisibility(View.GONE);
            overtimeSalaryLayout.setVisibility(View.GONE);
            
            // For groupType "3" the link_cancelled views are shown instead of the linked ones.
            // This branch creates no toggle and registers no click listeners, so the rows show
            // values but tapping them opens nothing, and sectionToggler stays null.
            if ("3".equals(group.groupType)) {
            	findViewById(R.id.include_holiday_salary_link_cancelled_layout).setVisibility(View.VISIBLE);
            	findViewById(R.id.include_holiday_salary_linked_layout).setVisibility(View.GONE);
            	holidaySalaryText = (TextView) findViewById(R.id.include_holiday_salary_link_cancelled_salary_text);
                holidayWeekText = (TextView) findViewById(R.id.include_holiday_salary_link_cancelled_week_text);
            } else {
            	findViewById(R.id.include_holiday_salary_link_cancelled_layout).setVisibility(View.GONE);
            	findViewById(R.id.include_holiday_salary_linked_layout).setVisibility(View.VISIBLE);
            
                // The toggle controller is given the scroll view, the content layout and the
                // open/close layout and toggle ids of this section; onBackPressed later reads its
                // on/off state through isOn.
                sectionToggler = new SwitchPanelController(
                		this, 
                		R.id.activity_salary_setting_detail_scroll,
                		R.id.activity_salary_setting_detail_layout,
                		R.id.include_holiday_salary_open_layout,
                		R.id.include_holiday_salary_open_toggle,
                		R.id.include_holiday_salary_close_layout,
                		R.id.include_holiday_salary_close_toggle);
                // The initial expanded state comes from the group's own flag for this section, so
                // a group that already has holiday pay opens with the section shown.
                sectionToggler.setExpanded(group.isHolidaySalary());
                
                // The listener only reports the new switch state to analytics as TRUE or FALSE;
                // the state itself is read from the controller when the screen is left.
                sectionToggler.setOnSwitchCheckedListener((buttonView, isChecked) -> {
					AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_003.getLabel(),
                            TrackingEvent.TOGGLE_HOLIDAY_SALARY_SETTING.getValue(),
                            NotificationEvent.TOUCH.getValue(),
                            isChecked ? TrackingEvent2.TRUE.getValue() : TrackingEvent2.FALSE.getValue());
				});
                
                // The text fields are bound only after the branch decides which layout variant is
                // visible, because the two variants use different view ids for the same values.
                holidaySalaryText = (TextView) findViewById(R.id.include_holiday_salary_payment_text);    // 休日給
                holidayWeekText = (TextView) findViewById(R.id.include_holiday_salary_week_text);    // 休日曜日                
                
                // リスナー設定
                ViewHelper.setOnClickById(this, R.id.include_holiday_salary_payment_layout, this);
                // Both rows route to this activity's onClick, which tells them apart by view id.
                ViewHelper.setOnClickById(this, R.id.include_holiday_salary_week_layout, this);
            }
            
            // Reached in both branches, so the fields bound above must be non-null here; the same
            // setters refresh these texts later from the picker callbacks.
            holidaySalaryText.setText(group.getDetailDisplayHolidaySalary(this));
            holidayWeekText.setText(group.getDetailDisplayHolidayWeek(this));
            
        } else if (salaryType == 2) {
            setHeaderTitleText(getString(R.string.label_header_title_salary_setting_night));
            AnalyticsTracker.trackScreen("sb_set_004 深夜給料設定");
            holidaySalaryLayout.setVisibility(View.GONE);
            nightSalaryLayout.setVisibility(View.VISIBLE);
            holidayNightSalaryLayout.setVisibility(View.GONE);
            overtimeSalaryLayout.setVisibility(View.GONE);
            
            // Same split as the holiday section: groupType "3" shows the link_cancelled night
            // views without a toggle or click listeners.
            if ("3".equals(group.groupType)) {
            	ViewHelper.setVisibilityById(this, R.id.include_night_salary_linked_layout, View.GONE);
            	ViewHelper.setVisibilityById(this, R.id.include_night_salary_link_cancelled_layout, View.VISIBLE);
            	nightSalaryText = (TextView) findViewById(R.id.include_night_salary_link_cancelled_payment_text);       // 深夜給
                nightStartText = (TextView) findViewById(R.id.include_night_salary_link_cancelled_start_time_text);    // 深夜開始時間
                nightEndText = (TextView) findViewById(R.id.include_night_salary_link_cancelled_end_time_text);      // 深夜終了時間
            } else {
            	ViewHelper.setVisibilityById(this, R.id.include_night_salary_linked_layout, View.VISIBLE);
            	ViewHelper.setVisibilityById(this, R.id.include_night_salary_link_cancelled_layout, View.GONE);
            	
                // Night section toggle, built with the same scroll and content ids as the other
                // sections but with the night open/close ids.
                sectionToggler = new SwitchPanelController(
                        this, 
                        R.id.activity_salary_setting_detail_scroll,
                        R.id.activity_salary_setting_detail_layout,
                        R.id.include_night_salary_open_layout,
                        R.id.include_night_salary_open_toggle,
                        R.id.include_night_salary_close_layout,
                        R.id.include_night_salary_close_toggle);
                // Expanded when the group already reports night pay as enabled.
                sectionToggler.setExpanded(group.isNightSalary());
                
                sectionToggler.setOnSwitchCheckedListener((buttonView, isChecked)
  					-> AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_004.getLabel(),
                            TrackingEvent.TOGGLE_NIGHT_SALARY_SETTING.getValue(),
                            NotificationEvent.TOUCH.getValue(),
                            isChecked ? TrackingEvent2.TRUE.getValue() : TrackingEvent2.FALSE.getValue())
  				);
                
                nightSalaryText = (TextView) findViewById(R.id.include_night_salary_payment_text);       // 深夜給
                nightStartText = (TextView) findViewById(R.id.include_night_salary_start_time_text);    // 深夜開始時間
                nightEndText = (TextView) findViewById(R.id.include_night_salary_end_time_text);      // 深夜終了時間
 
                // リスナー設定
                ViewHelper.setOnClickById(this, R.id.include_night_salary_payment_layout, this);
                ViewHelper.setOnClickById(this, R.id.include_night_salary_start_time_layout, this);
                ViewHelper.setOnClickById(this, R.id.include_night_salary_end_time_layout, this);
            }
            
            
            // Salary and the two times are shown through the group's display getters;
            // onNumberPicked and onTimeSet use the same getters, so the screen shows identical
            // formats before and after editing.
            nightSalaryText.setText(group.getDetailDisplayNightSalary(this));
            nightStartText.setText(group.getDetailDisplayNightWorkStart());
            nightEndText.setText(group.getDetailDisplayNightWorkEnd());
            
        } else if (salaryType == 3) {
            setHeaderTitleText(getString(R.string.label_header_title_salary_setting_holiday_night));
            AnalyticsTracker.trackScreen("sb_set_005 休日深夜給料設定");
            holidaySalaryLayout.setVisibility(View.GONE);
            nightSalaryLayout.setVisibility(View.GONE);
            holidayNightSalaryLayout.setVisibility(View.VISIBLE);
            overtimeSalaryLayout.setVisibility(View.GONE);
            
            // Same groupType "3" split for the holiday-night section.
            if ("3".equals(this.group.groupType)) {
            	ViewHelper.setVisibilityById(this, R.id.include_holiday_night_salary_link_cancelled_layout, View.VISIBLE);
            	ViewHelper.setVisibilityById(this, R.id.include_holiday_night_salary_linked_layout, View.GONE);
            	holidayNightSalaryText = (TextView) findViewById(R.id.include_holiday_night_salary_link_cancelled_salary_text);       // 休日深夜給
            	holidayNightStartText = (TextView) findViewById(R.id.include_holiday_night_salary_link_cancelled_start_time_text);    // 休日深夜開始時間
            	holidayNightEndText = (TextView) findViewById(R.id.include_holiday_night_salary_link_cancelled_end_time_text);      // 休日深夜終了時間
            } else {
            	ViewHelper.setVisibilityById(this, R.id.include_holiday_night_salary_link_cancelled_layout, View.GONE);
            	ViewHelper.setVisibilityById(this, R.id.include_holiday_night_salary_linked_layout, View.VISIBLE);
                // Holiday-night toggle; onBackPressed clears the three holNight fields when it is
                // off.
                sectionToggler = new SwitchPanelController(
                        this, 
                        R.id.activity_salary_setting_detail_scroll,
                        R.id.activity_salary_setting_detail_layout,
                        R.id.include_holiday_night_salary_open_layout,
                        R.id.include_holiday_night_salary_open_toggle,
                        R.id.include_holiday_night_salary_close_layout,
                        R.id.include_holiday_night_salary_close_toggle);
                sectionToggler.setExpanded(group.isHolidayNightSalary());
                
                sectionToggler.setOnSwitchCheckedListener((buttonView, isChecked) -> {
  					AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_005.getLabel(),
                            TrackingEvent.TOGGLE_HOLIDAY_NIGHT_SALARY_SETTING.getValue(),
                            NotificationEvent.TOUCH.getValue(),
                            isChecked ? TrackingEvent2.TRUE.getValue() : TrackingEvent2.FALSE.getValue());
  				});
                
                holidayNightSalaryText = (TextView) findViewById(R.id.include_holiday_night_salary_payment_text);       // 休日深夜給
                holidayNightStartText = (TextView) findViewById(R.id.include_holiday_night_salary_start_time_text);    // 休日深夜開始時間
                holidayNightEndText = (TextView) findViewById(R.id.include_holiday_night_salary_end_time_text);      // 休日深夜終了時間
            
                // リスナー設定
                ViewHelper.setOnClickById(this, R.id.include_holiday_night_salary_payment_layout, this);
                ViewHelper.setOnClickById(this, R.id.include_holiday_night_salary_start_time_layout, this);
                ViewHelper.setOnClickById(this, R.id.include_holiday_night_salary_end_time_layout, this);
            }
            
            // Fills the holiday-night texts from the group, using whichever views the branch above
            // bound.
            holidayNightSalaryText.setText(group.getDetailDisplayHolidayNightSalary(this));
            holidayNightStartText.setText(group.getDetailDisplayHolidayNightWorkStart());
            holidayNightEndText.setText(group.getDetailDisplayHolidayNightWorkEnd());
            
        } else if (salaryType == 4) {
            setHeaderTitleText(getString(R.string.label_header_title_salary_setting_overtime_allowance));
            AnalyticsTracker.trackScreen("sb_set_006 残業手当設定");
            holidaySalaryLayout.setVisibility(View.GONE);
            nightSalaryLayout.setVisibility(View.GONE);
            holidayNightSalaryLayout.setVisibility(View.GONE);
            overtimeSalaryLayout.setVisibility(View.VISIBLE);
            
            // Same groupType "3" split for the overtime section.
            if ("3".equals(this.group.groupType)) {
            	ViewHelper.setVisibilityById(this, R.id.include_overtime_allowance_link_cancelled_layout, View.VISIBLE);
            	ViewHelper.setVisibilityById(this, R.id.include_overtime_salary_linked_layout, View.GONE);
            	overtimeWorkTimeText  = (TextView) findViewById(R.id.include_overtime_allowance_link_cancelled_prescribed_work_time_text);    // 残業手当設定有効時間
            	overtimeAllowanceText  = (TextView) findViewById(R.id.include_overtime_allowance_link_cancelled_allowance_text);            // 残業手当手当
            } else {
            	ViewHelper.setVisibilityById(this, R.id.include_overtime_allowance_link_cancelled_layout, View.GONE);
            	ViewHelper.setVisibilityById(this, R.id.include_overtime_salary_linked_layout, View.VISIBLE);
                // Overtime toggle; when it is off on leaving, onBackPressed nulls allowance,
                // allowanceKind and presWorkTime.
                sectionToggler = new SwitchPanelController(
                        this, 
                        R.id.activity_salary_setting_detail_scroll,
                        R.id.activity_salary_setting_detail_layout,
                        R.id.include_overtime_allowance_open_layout,
                        R.id.include_overtime_allowance_open_toggle,
                        R.id.include_overtime_allowance_close_layout,
                        R.id.include_overtime_allowance_close_toggle);
                sectionToggler.setExpanded(group.isOvertimeAllowance());
                
                sectionToggler.setOnSwitchCheckedListener((buttonView, isChecked) -> {
  					AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_006.getLabel(),
                            TrackingEvent.TOGGLE_ALLOWANCE_SETTING.getValue(),
                            NotificationEvent.TOUCH.getValue(),
                            isChecked ? TrackingEvent2.TRUE.getValue() : TrackingEvent2.FALSE.getValue());
  				});
                
                
                overtimeAllowanceText = (TextView) findViewById(R.id.include_overtime_allowance_allowance_text);            // 残業手当手当
                overtimeWorkTimeText = (TextView) findViewById(R.id.include_overtime_allowance_prescribed_work_time_text);    // 残業手当設定有効時間
                
                // The kind label is set only in the editable branch; later changes go through the
                // kind dialog callback.
                ViewHelper.setTextById(this, R.id.include_overtime_allowance_allowance_kind_text, group.getDetailDisplayOvertimeAllowanceKind(this));
                // Seeds the per-kind cache with the group's starting value, so the first kind
                // switch can stash it. For example, a group with kind "0" and allowance "500"
                // stores "500" in yenAllowance here.
                this.rememberAllowance(group.allowance, group.allowanceKind);
                // リスナー設定
                ViewHelper.setOnClickById(this, R.id.include_overtime_allowance_prescribed_work_time_layout, this);
                ViewHelper.setOnClickById(this, R.id.include_overtime_allowance_allowance_kind_layout, this);
                ViewHelper.setOnClickById(this, R.id.include_overtime_allowance_allowance_layout, this);
            }
            
            
            // Both overtime texts are filled only when a kind is set; with no kind the views keep
            // whatever text the layout gives them.
            if (group.allowanceKind != null) {
                overtimeAllowanceText.setText(group.getDetailDisplayOvertimeAllowance(this));
                overtimeWorkTimeText.setText(group.getDetailDisplayOvertimeValidTime(this));
            }
            
        } else {
            // Any salaryType outside 1 to 4 closes the screen without showing a section and
            // returns before the header override below.
            this.finish();
            return;
        }
        
        // Runs after the branch so that a non-blank commonData.value replaces the title set by
        // setHeaderTitleText; when commonData is absent or its value is blank, the type's title
        // stays.
        if (commonData != null) {
            // ヘッダー
            if (app.util.StringUtils.isNotBlank(commonData.value)) {
                ((TextView) findViewById(R.id.activity_common_header_title_text)).setText(commonData.value);
            }
        }
    }
    
    /**
     * Stores allowance in the cache slot for its kind. A kind other than "0" or "1" changes
     * nothing, so the cache only ever holds values for those two kinds.
     */
    private void rememberAllowance(String allowance, String allowanceKind) {
        if (allowanceKind.equals("0")) {
            this.yenAllowance = allowance;
        } else if (allowanceKind.equals("1")) {
            this.percentAllowance = allowance;
        }
    }
    
    /**
     * The choice order yen then percent matters: the preselected index is taken straight from the
     * kind string.
     */
    private void showAllowanceKindDialog() {
        List<Integer> choices = new ArrayList<Integer>();
        choices.add(R.string.dialog_allowance_kind_yen);
        choices.add(R.string.dialog_allowance_kind_percent);
        
        // Kind "0" checks index 0 (yen) and kind "1" checks index 1 (percent), which relies on the
        // list order built above.
        int checkedItem = Integer.parseInt(group.allowanceKind);
        // The activity is passed as the DialogInterface listener, so the selection arrives in
        // onClick(DialogInterface, int).
        DialogHelper2.showSingleChoiceDialogWithTitle(
                this,
                R.string.button_salary_setting_detail_overtime_allowance_allowance_kind,
                choices.toArray(new Integer[0]),
                checkedItem,
                this);
    }

    /**
     * Callback of the prescribed work time text picker, the only text picker this screen opens, so
     * viewId is not checked.
     */
    @Override
    public void onTextPicked(int value, int viewId) {
        // value is the index picked in the label list from WorkTimeItem.getLabels; getCodeAt turns
        // it back into the stored code, the reverse of the indexOfCode call that preselected the
        // row.
        group.presWorkTime = WorkTimeItem.getCodeAt(value);
        overtimeWorkTimeText.setText(group.getDetailDisplayOvertimeValidTime(this));
    }

    /**
     * Every number picker was created with the tapped row's view id, so that id decides which
     * group field receives the number.
     */
    @Override
    public void onNumberPicked(long number, int viewId) {
        // Salary values are stored as decimal strings, for example 1200 becomes "1200".
        if(viewId == R.id.include_holiday_salary_payment_layout) {
            group.holSalary = String.valueOf(number);
            holidaySalaryText.setText(group.getDetailDisplayHolidaySalary(this));
        } else if(viewId == R.id.include_night_salary_payment_layout) {
            group.nightSalary = String.valueOf(number);
            nightSalaryText.setText(group.getDetailDisplayNightSalary(this));
        } else if(viewId == R.id.include_holiday_night_salary_payment_layout) {
            group.holNightSalary = String.valueOf(number);
            holidayNightSalaryText.setText(group.getDetailDisplayHolidayNightSalary(this));
        } else if (viewId == R.id.include_overtime_allowance_allowance_layout) {
            // A percent allowance is capped at 100. With kind "1" a pick of 150 is stored as
            // "100", while with kind "0" any value is kept.
            if (group.allowanceKind.equals("1") && number > 100) {
                number = 100;
            }
            group.allowance = String.valueOf(number);
            // Keeps the cache for the current kind in step with the new value so a later kind
            // switch restores it.
            this.rememberAllowance(group.allowance, group.allowanceKind);
            overtimeAllowanceText.setText(group.getDetailDisplayOvertimeAllowance(this));
        }
    }

    /**
     * Receives the week selection screen's answer, started with request code 1000 from onClick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // A cancelled or data-less return leaves holidaySetupF and the week text unchanged.
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            // The result is read under the same canonical-name key used when the selection was
            // sent out, and its weeks field replaces the group's holiday weeks.
            WeekSelectionDto weeks = data.getParcelableExtra(WeekSelectionDto.class.getCanonicalName());
            group.holidaySetupF = weeks.weeks;
            holidayWeekText.setText(group.getDetailDisplayHolidayWeek(this));
        }
    }
    
    /**
     * Builds the activity result before the default back handling finishes the screen; setResult
     * must come first so the result is in place when the activity closes.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Without a group there is nothing to return, so the caller receives RESULT_CANCELED.
        if (group == null) {
            setResult(RESULT_CANCELED);
        } else {
            // For groupType "3" no result is set. sectionToggler is never created in that case, so
            // this check also keeps isOn from being called on null.
            if (!"3".equals(group.groupType)) {
                // Only the section being edited is cleared, and only when its toggle is off; a
                // group left with holiday pay switched off returns with its holiday fields emptied
                // through clearHoliday.
                if (!sectionToggler.isOn()) {
                    int salaryType = salarySettingDetail.salaryType;
                    if (salaryType == 1) {
                        group.clearHoliday();
                    } else if (salaryType == 2) {
                        group.nightSalary = null;
                        group.nightWorkStart = null;
                        group.nightWorkEnd = null;
                    } else if (salaryType == 3) {
                        group.holNightSalary = null;
                        group.holNightWorkStart = null;
                        group.holNightWorkEnd = null;
                    } else if (salaryType == 4) {
                        group.allowance    = null;
                        group.allowanceKind  = null;
                        group.presWorkTime = null;
                    }
                }
                // The whole group, including edits made by the pickers, goes back under its
                // class's canonical name with RESULT_OK.
                intent.putExtra(GroupDto.class.getCanonicalName(), group);
                setResult(RESULT_OK, intent);
            }
        }
        // Default back handling, reached on every path after the result has been chosen.
        super.onBackPressed();
    }

    /**
     * Each branch matches one row's view id; rows that had no listener registered (the groupType
     * "3" views) never reach this method.
     */
    @Override
    public void onClick(View v) {
    	int viewId = v.getId();
    	// Sends the current holiday weeks and the group to the week selection screen; the answer
    	// comes back through onActivityResult with request code 1000.
    	if(viewId == R.id.include_holiday_salary_week_layout){
    	    AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_003.getLabel(), TrackingEvent.GOTO_SELECT_HOLIDAY.getValue(), NotificationEvent.TOUCH.getValue(), null);
    	    
    	    Intent intent = new Intent(this, WeekSelectionActivity.class);
    	    // The group's holidaySetupF list is wrapped with WeekSelectionDto.fromList so the
    	    // selection screen starts from the current weeks.
    	    intent.putExtra(WeekSelectionDto.class.getCanonicalName(), WeekSelectionDto.fromList(group.holidaySetupF));
    	    intent.putExtra(GroupDto.class.getCanonicalName(), group);
            // Request code 1000 must match the check in onActivityResult or the selected weeks are
            // ignored.
            ActivityUtil.startActivityForResultTop(this, intent, 1000);
            
    	} else if (viewId == R.id.include_overtime_allowance_allowance_kind_layout) {
            // The kind row is disabled for 500 ms and re-enabled by a delayed post on a Handler
            // tied to the current thread's looper, so a quick double tap cannot open the kind
            // dialog twice.
            v.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 500);
            
            // Opens the yen/percent chooser; the choice is handled in onClick(DialogInterface,
            // int).
            showAllowanceKindDialog();
    	} else if (viewId == R.id.include_holiday_salary_payment_layout) {
            // Every picker on this screen is shown under the same tag, so while any picker
            // fragment is attached this lookup is non-null and a second tap opens nothing.
            if (getSupportFragmentManager().findFragmentByTag(DialogFragment.class.getCanonicalName()) == null) {
                AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_003.getLabel(), TrackingEvent.INPUT_HOLIDAY_SALARY.getValue(), NotificationEvent.TOUCH.getValue(), null);
                
                // The picker gets the row's view id so onNumberPicked can route the answer, and
                // starts at the group's current holiday salary as a long.
                SBNumberPickerDialog newInstance = SBNumberPickerDialog.newInstance(viewId, group.getDisplayColumnHolidaySalary(), (long) group.getHolidaySalaryInt(), false);
                newInstance.show(getSupportFragmentManager(), DialogFragment.class.getCanonicalName());
            }
    		
    	} else if (viewId == R.id.include_night_salary_payment_layout) {
            if (getSupportFragmentManager().findFragmentByTag(DialogFragment.class.getCanonicalName()) == null) {
                AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_004.getLabel(), TrackingEvent.INPUT_NIGHT_SALARY.getValue(), NotificationEvent.TOUCH.getValue(), null);
                
                SBNumberPickerDialog newInstance = SBNumberPickerDialog.newInstance(viewId, group.getDisplayColumnNightSalary(), (long) group.getNightSalaryInt(), false);
                newInstance.show(getSupportFragmentManager(), DialogFragment.class.getCanonicalName());
            }
    		
    	} else if(viewId == R.id.include_night_salary_start_time_layout) {
            if (getSupportFragmentManager().findFragmentByTag(DialogFragment.class.getCanonicalName()) == null) {
                AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_004.getLabel(), TrackingEvent.INPUT_NIGHT_SALARY_START_TIME.getValue(), NotificationEvent.TOUCH.getValue(), null);
                
                // Starts the time picker at the group's current night start hour and minute;
                // onTimeSet stores the answer by this view id.
                SBTimePickerDialog setTime = SBTimePickerDialog.newInstance(viewId, group.getNightWorkStartHour(), group.getNightWorkStartMinute());
                setTime.show(getSupportFragmentManager(), DialogFragment.class.getCanonicalName());
            }
            
    	} else if(viewId == R.id.include_night_salary_end_time_layout) {
            if (getSupportFragmentManager().findFragmentByTag(DialogFragment.class.getCanonicalName()) == null) {
                AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_004.getLabel(), TrackingEvent.INPUT_NIGHT_SALARY_END_TIME.getValue(), NotificationEvent.TOUCH.getValue(), null);
                
                // Same as the start time, but the end hour getter takes the context.
                SBTimePickerDialog setTime = SBTimePickerDialog.newInstance(viewId, group.getNightWorkEndHour(this), group.getNightWorkEndMinute());
                setTime.show(getSupportFragmentManager(), DialogFragment.class.getCanonicalName());
            }
            
    	} else if(viewId == R.id.include_holiday_night_salary_payment_layout) {
	        if (getSupportFragmentManager().findFragmentByTag(DialogFragment.class.getCanonicalName()) == null) {
	            AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_005.getLabel(), TrackingEvent.INPUT_HOLIDAY_NIGHT_SALARY.getValue(), NotificationEvent.TOUCH.getValue(), null);
	            
	            SBNumberPickerDialog newInstance= SBNumberPickerDialog.newInstance(viewId, group.getDisplayColumnHolidayNightSalary(), (long) group.getHolidayNightSalaryInt(), false);
	            newInstance.show(getSupportFragmentManager(), DialogFragment.class.getCanonicalName());
	        }
    		
    	} else if(viewId == R.id.include_holiday_night_salary_start_time_layout) {
            if (getSupportFragmentManager().findFragmentByTag(DialogFragment.class.getCanonicalName()) == null) {
                AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_005.getLabel(), TrackingEvent.INPUT_HOLIDAY_NIGHT_SALARY_START_TIME.getValue(), NotificationEvent.TOUCH.getValue(), null);
                
                SBTimePickerDialog setTime = SBTimePickerDialog.newInstance(viewId, group.getHolidayNightWorkStartHour(), group.getHolidayNightWorkStartMinute());
                setTime.show(getSupportFragmentManager(), DialogFragment.class.getCanonicalName());
            }
            
    	} else if(viewId == R.id.include_holiday_night_salary_end_time_layout) {
            if (getSupportFragmentManager().findFragmentByTag(DialogFragment.class.getCanonicalName()) == null) {
                AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_005.getLabel(), TrackingEvent.INPUT_HOLIDAY_NIGHT_SALARY_END_TIME.getValue(), NotificationEvent.TOUCH.getValue(), null);
                
                SBTimePickerDialog setTime = SBTimePickerDialog.newInstance(viewId, group.getHolidayNightWorkEndHour(), group.getHolidayNightWorkEndMinute());
                setTime.show(getSupportFragmentManager(), DialogFragment.class.getCanonicalName());
            }
            
    	} else if(viewId == R.id.include_overtime_allowance_prescribed_work_time_layout) {
            if (getSupportFragmentManager().findFragmentByTag(DialogFragment.class.getCanonicalName()) == null) {
                AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_006.getLabel(), TrackingEvent.INPUT_PRES_WORK_TIME.getValue(), NotificationEvent.TOUCH.getValue(), null);
                
                // Offers the WorkTimeItem labels and preselects the index of the current
                // presWorkTime code; the picked index comes back to onTextPicked.
                SBTextPickerDialog newInstance = SBTextPickerDialog.newInstance(viewId,
                        WorkTimeItem.getLabels(), null, null,
                        WorkTimeItem.indexOfCode(group.presWorkTime),
                        false);
                newInstance.show(getSupportFragmentManager(), DialogFragment.class.getCanonicalName());
            }
    	} else if(viewId == R.id.include_overtime_allowance_allowance_layout) {
            if (getSupportFragmentManager().findFragmentByTag(DialogFragment.class.getCanonicalName()) == null) {
                AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_006.getLabel(), TrackingEvent.INPUT_ALLOWANCE.getValue(), NotificationEvent.TOUCH.getValue(), null);
                
                // Kind "1" opens the percent picker, answered in onPercentSelected; any other kind
                // opens the number picker, answered in onNumberPicked. Both pickers start from the
                // group's current allowance as a long.
                if (group.allowanceKind.equals("1")) {
                    SBPercentPickerDialog newInstance = SBPercentPickerDialog.newInstance(viewId, (long) group.getOvertimeAllowanceInt());
                    newInstance.show(getSupportFragmentManager(), DialogFragment.class.getCanonicalName());
                } else {
                    // Unlike the salary pickers, the yen allowance picker is given the fixed value
                    // 4 instead of a value taken from the group.
                    SBNumberPickerDialog newInstance = SBNumberPickerDialog.newInstance(viewId, 4, (long) group.getOvertimeAllowanceInt(), false);
                    newInstance.show(getSupportFragmentManager(), DialogFragment.class.getCanonicalName());
                }
            }
    	}
    }

	/**
	 * Setup order matters: the layout must be set before any findViewById, and the section layouts
	 * must be bound before showSalarySection changes their visibility.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salary_setting_detail);
        
        // 共通処理
        Intent intent = getIntent();
        // All three extras are read under their class's canonical name, the same key convention
        // used when results are sent back.
        group = intent.getParcelableExtra(GroupDto.class.getCanonicalName());
        salarySettingDetail = intent.getParcelableExtra(SalarySettingDetailDto.class.getCanonicalName());
        commonData = intent.getParcelableExtra(CommonDataDto.class.getCanonicalName());
        
        // Without a group every later step would have nothing to show or edit, so the screen
        // closes at once.
        if (group == null) {
            finish();
            return;
        }
        
        // section
        holidaySalaryLayout   = (LinearLayout) findViewById(R.id.include_holiday_salary_layout);
        // The four section containers are looked up once here and only have their visibility
        // switched by showSalarySection.
        nightSalaryLayout     = (LinearLayout) findViewById(R.id.include_night_salary_layout);
        holidayNightSalaryLayout = (LinearLayout) findViewById(R.id.include_holiday_night_salary_layout);
        overtimeSalaryLayout  = (LinearLayout) findViewById(R.id.include_overtime_salary_layout);
        
        // Fills in the section for salaryType; it may itself finish the activity when the type is
        // not 1 to 4.
        showSalarySection();
    }

    /**
     * Callback of the percent allowance picker; viewId is not checked because this is the only
     * percent picker opened.
     */
    @Override
    public void onPercentSelected(long percent, int viewId) {
        // Stores the percent as a string with no cap here, unlike the number picker path, so any
        // range limit rests with the percent picker.
        group.allowance = String.valueOf(percent);
        this.rememberAllowance(group.allowance, group.allowanceKind);
        // Looks the allowance text up by id rather than through overtimeAllowanceText.
        ViewHelper.setTextById(this, R.id.include_overtime_allowance_allowance_text, group.getDetailDisplayOvertimeAllowance(this));
    }

    /**
     * Routes each picked time to the field of the row that opened the picker, using the view id
     * passed at creation.
     */
    @Override
    public void onTimeSet(int hourOfDay, int minute, int viewId) {
        if (viewId == R.id.include_night_salary_start_time_layout) {
            // Stores the time as the hour padded to two digits followed by the minute padded to
            // two digits, with no separator; the display getter formats it for the text view.
            group.nightWorkStart = DisplayFormats.padZeros(hourOfDay, 2) + DisplayFormats.padZeros(minute , 2);
            nightStartText.setText(group.getDetailDisplayNightWorkStart());
        } else if (viewId == R.id.include_night_salary_end_time_layout) {
            group.nightWorkEnd = DisplayFormats.padZeros(hourOfDay, 2) + DisplayFormats.padZeros(minute , 2);
            nightEndText.setText(group.getDetailDisplayNightWorkEnd());
        } else if (viewId == R.id.include_holiday_night_salary_start_time_layout) {
            group.holNightWorkStart = DisplayFormats.padZeros(hourOfDay, 2) + DisplayFormats.padZeros(minute , 2);
            holidayNightStartText.setText(group.getDetailDisplayHolidayNightWorkStart());
        } else if (viewId == R.id.include_holiday_night_salary_end_time_layout) {
            group.holNightWorkEnd = DisplayFormats.padZeros(hourOfDay, 2) + DisplayFormats.padZeros(minute , 2);
            holidayNightEndText.setText(group.getDetailDisplayHolidayNightWorkEnd());
        }
    }

    /**
     * which is compared with the string resource ids offered as choices, not with list positions;
     * any other value leaves the group unchanged.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == R.string.dialog_allowance_kind_yen) {
            AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_006.getLabel(), TrackingEvent.SELECT_ALLOWANCE_UNIT.getValue(), NotificationEvent.TOUCH.getValue(), TrackingEvent2.YEN.getValue());
            // Order matters: the current value is first stashed under the old kind, then the kind
            // changes, then the value cached for the new kind is loaded. For example, with kind
            // "0" and allowance "500", picking percent stores "500" as yenAllowance and sets
            // allowance to percentAllowance.
            this.rememberAllowance(group.allowance, group.allowanceKind);
            group.allowanceKind = "0";
            group.allowance = this.allowanceForKind(group.allowanceKind);
            // The kind label is set from the chosen string resource, and the allowance text is
            // refreshed to show the value restored for the new kind.
            ViewHelper.setStringResById(this, R.id.include_overtime_allowance_allowance_kind_text, which);
            ViewHelper.setTextById(this, R.id.include_overtime_allowance_allowance_text, group.getDetailDisplayOvertimeAllowance(this));
        } else if (which == R.string.dialog_allowance_kind_percent) {
            AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_006.getLabel(), TrackingEvent.SELECT_ALLOWANCE_UNIT.getValue(), NotificationEvent.TOUCH.getValue(), TrackingEvent2.PERCENT.getValue());
            // Mirror of the yen branch. Picking yen later restores the stashed yen value, for
            // example "500" from the example above.
            this.rememberAllowance(group.allowance, group.allowanceKind);
            group.allowanceKind = "1";
            group.allowance = this.allowanceForKind(group.allowanceKind);
            ViewHelper.setStringResById(this, R.id.include_overtime_allowance_allowance_kind_text, which);
            ViewHelper.setTextById(this, R.id.include_overtime_allowance_allowance_text, group.getDetailDisplayOvertimeAllowance(this));
        }
    }
}
