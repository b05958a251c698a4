/*
 * Shows a twelve-month salary table for one year, pairing each month's aggregated salary from the
 * passed group salary summary with an editable planned value, and compares the planned total with
 * a chosen annual limit of 1,030,000, 1,060,000 or 1,300,000 yen. monthlyInputs is the shared
 * working state: loadInputValues fills it, the picker callback and the reset dialog change it,
 * refreshSalaryTable redraws the table and then the limit tabs, and saveInputValues writes it back
 * on pause. Per-year data lives in preference lists indexed from 2017, and the planned total and
 * limit difference are stored or cleared in preferences each time a limit is applied.
 */
package jp.co.solnevan.shiftboard.activity.deduction;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupSalaryTotalDto;
import jp.co.solnevan.shiftboard.dto.ws.salary.SalarySumYearListDto;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.DisplayFormats;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ViewHelper;
import jp.co.solnevan.shiftboard.view.picker.SBSalaryGoalPicker;

/**
 * 年間の給与チェック画面
 */
public class DeductionSalaryCheckActivity extends BaseTabFragmentActivity
    implements SBSalaryGoalPicker.OnSalaryGoalPickerListener, View.OnClickListener
{
    /**
     * この年の給与集計結果
     */
    private SalarySumYearListDto salarySumYear;

    /**
     * Salary summary taken from the launching intent; when it is null the screen sets no
     * listeners, never fills the table, and onPause and onResume do nothing.
     */
    private GroupSalaryTotalDto groupSalaryTotal;

    /**
     * Callback for the reset confirmation dialog opened by the detail button; only the OK button
     * acts, marking the inputs as edited and refilling the table with setDefault true so every
     * planned month is overwritten with its aggregated value.
     */
    DialogHelper2.DialogButtonListener confirmListener = new DialogHelper2.DialogButtonListener()
    {
        @Override
        public void onButtonClick(DialogInterface dialog, int ok_dialogIndex, Object args)
        {
            if (ok_dialogIndex == R.string.dialog_button_ok) {
                PreferenceHelper.putBooleanPreference(DeductionSalaryCheckActivity.this, "INPUT_VALUE_EDIT_FLG", true);
                refreshSalaryTable(true);
            }
        }
    };

    /**
     * 合計表示の上限値
     */
    private final Long maxTotalAmount = 9999999L;

    /**
     * 行ID
     */
    private int[] rowIds = new int[] {
        R.id.activity_deduction_salary_table_row_1 ,
        R.id.activity_deduction_salary_table_row_2 ,
        R.id.activity_deduction_salary_table_row_3 ,
        R.id.activity_deduction_salary_table_row_4 ,
        R.id.activity_deduction_salary_table_row_5 ,
        R.id.activity_deduction_salary_table_row_6 ,
        R.id.activity_deduction_salary_table_row_7 ,
        R.id.activity_deduction_salary_table_row_8 ,
        R.id.activity_deduction_salary_table_row_9 ,
        R.id.activity_deduction_salary_table_row_10,
        R.id.activity_deduction_salary_table_row_11,
        R.id.activity_deduction_salary_table_row_12
    };
    /**
     * 表で入力していた１２か月の月給試算値を保持する事
     */
    private Long[] monthlyInputs = new Long[] {
            0L, 0L, 0L, 0L, 0L, 0L, 
            0L, 0L, 0L, 0L, 0L, 0L
    };
    /**
     * Replaced in onCreate by the stored year; the year minus 2017 is the index into the per-year
     * preference lists, so 2019 uses limit slot 2 and input slots 24 to 35.
     */
    private int selectedYear = 2017;

    /**
     * Dispatches the three limit tabs, the reset button, and taps on a month's planned-value cell,
     * whose tag holds the month index 0 to 11 set in fillSalaryTable.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.activity_deduction_salary_tab_103:
                updateLimitSelection(103);
                break;
            case R.id.activity_deduction_salary_tab_106:
                updateLimitSelection(106);
                break;
            case R.id.activity_deduction_salary_tab_130:
                updateLimitSelection(130);
                break;
            case R.id.activity_deduction_select_button_detail:
                // GAイベント送信
                AnalyticsTracker.trackActivityEvent(DeductionSalaryCheckActivity.this, AnalyticsTracker.TrackingEvents.salaryComputationTouch);
                DialogHelper.showTwoButtonDialog(DeductionSalaryCheckActivity.this, getString(R.string.deduction_salary_dialog_title)
                    , getString(R.string.deduction_salary_dialog_message), confirmListener, R.string.dialog_button_ok, R.string.dialog_button_cancel, null);

                break;
            case R.id.include_deduction_salary_table_month_input_value:
                // ピッカーが表示中でない場合のみ表示
                if (getSupportFragmentManager().findFragmentByTag(DialogFragment.class.getCanonicalName()) == null) {
                    // The picker is shown under a fixed tag, so a second tap while it is open
                    // finds that fragment and opens nothing; the picker starts at the month's
                    // current planned value and reports back through onGoalSelected.
                    int position = (Integer) v.getTag();
                    SBSalaryGoalPicker.newInstance(position, 6, 0, null, monthlyInputs[position]).show(getSupportFragmentManager(), DialogFragment.class.getCanonicalName());
                }

                break;
        }
    }

    /**
     * タブを選択した時
     */
    private void updateLimitSelection(int ButtonId)
    {
        // Marks inputs as edited and, if the per-year limit list already exists, records this
        // limit for the selected year; on a first run restoreLimitSelection creates and stores the
        // list before calling here.
        PreferenceHelper.putBooleanPreference(this, "INPUT_VALUE_EDIT_FLG", true);
        List<Object> preferenceList = PreferenceHelper.getPreferenceList(this
            ,"SELECT_LIMIT_VALUE_LIST");
        if (null != preferenceList && preferenceList.size() > 0) {
            preferenceList.set(getSelectedYearIndex(), ButtonId);
            PreferenceHelper.putPreferenceList(this, "SELECT_LIMIT_VALUE_LIST", preferenceList);
        }
        TextView limitTitle = (TextView) findViewById(R.id.activity_deduction_salary_limit);
        Button button103 = (Button) findViewById(R.id.activity_deduction_salary_tab_103);
        Button button106 = (Button) findViewById(R.id.activity_deduction_salary_tab_106);
        Button button130 = (Button) findViewById(R.id.activity_deduction_salary_tab_130);
        int colorPrimary = ContextCompat.getColor(this, R.color.primary_primary);
        int colorWhite = ContextCompat.getColor(this, R.color.white);

        // 一旦,3つボタン全部白色でリセット
        button103.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_rounded_corners_left_white));
        button130.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_rounded_corners_right_white));
        button106.setBackgroundColor(colorWhite);
        button103.setTextColor(colorPrimary);
        button106.setTextColor(colorPrimary);
        button130.setTextColor(colorPrimary);

        TextView limitDiff = (TextView) findViewById(R.id.activity_deduction_salary_limit_text);
        TextView inputTotal = (TextView) findViewById(R.id.activity_deduction_salary_plan_text);
        // 合計値
        Long inputsValue = 0L;
        // The planned total is summed from the working array and capped at 9,999,999 for display
        // and storage, so the limit difference is computed from the capped value.
        for (int i = 0; i < 12; i++) {
            inputsValue += monthlyInputs[i];
        }
        if (inputsValue > maxTotalAmount) {
            inputsValue = maxTotalAmount;
        }
        inputTotal.setText(DisplayFormats.formatYenBig(this, inputsValue).getSpanned());
        Long diffAmount;
        // Any value other than 106 or 130 falls to the 1,030,000 yen limit; for example a planned
        // total of 900,000 gives a difference of 130,000 under 103 and 400,000 under 130.
        switch (ButtonId) {
            case 103:
            default:
                limitTitle.setText(getString(R.string.deduction_salary_title_103));
                button103.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_rounded_corners_left_green));
                button103.setTextColor(colorWhite);
                diffAmount = 1030000L - inputsValue;

                break;

            case 106:
                limitTitle.setText(getString(R.string.deduction_salary_title_106));
                button106.setBackgroundColor(colorPrimary);
                button106.setTextColor(colorWhite);
                diffAmount = 1060000L - inputsValue;

                break;

            case 130:
                limitTitle.setText(getString(R.string.deduction_salary_title_130));
                button130.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_rounded_corners_right_green));
                button130.setTextColor(colorWhite);
                diffAmount = 1300000L - inputsValue;

                break;
        }
        limitDiff.setText(DisplayFormats.formatYenBig(this, diffAmount).getSpanned());
        // A negative difference means the plan exceeds the limit and is shown in red; with a total
        // of 1,100,000 under 103 the difference is -70,000.
        if (diffAmount < 0) {
            limitDiff.setTextColor(ContextCompat.getColor(this, R.color.red));
        }
        else {
            limitDiff.setTextColor(ContextCompat.getColor(this, R.color.primary_primary));
        }
        // 合計が0の場合は入力情報を所持しない
        if (inputsValue == 0L) {
            // A zero total removes both stored values, so no plan or difference stays stored for
            // an empty table.
            PreferenceHelper.removePreference(this, "KEY_DEDUCTION_QUESTION_INPUT_PLAN_VALUE");
            PreferenceHelper.removePreference(this, "KEY_DEDUCTION_QUESTION_INPUT_TO_LIMIT_VALUE");
        }
        else {
            // 集計・差分の情報を保持
            PreferenceHelper.putLongPreference(this, "KEY_DEDUCTION_QUESTION_INPUT_PLAN_VALUE", inputsValue);
            PreferenceHelper.putLongPreference(this, "KEY_DEDUCTION_QUESTION_INPUT_TO_LIMIT_VALUE", diffAmount);
        }
    }

    /**
     * リフレッシュ
     */
    private void refreshSalaryTable(boolean setDefault)
    {
        // The table must be filled first because restoreLimitSelection ends in
        // updateLimitSelection, which totals monthlyInputs as updated by fillSalaryTable.
        fillSalaryTable(setDefault);
        restoreLimitSelection();
    }

    /**
     * 表に給与を入れます
     */
    private void fillSalaryTable(boolean setDefault)
    {
        Long largeAutomaticSumAmount = 0L;
        Long largeInputDataSum = 0L;
        Long salaryAutomaticAmount = 0L;
        // This year's summary is re-read on every refresh; when it is null every automatic cell
        // shows 0 because salaryAutomaticAmount keeps its initial zero.
        salarySumYear = groupSalaryTotal.getSalaryYear(selectedYear);
        // 月ループ
        for (int i = 0; i < 12; i++) {
            // 行を取得
            LinearLayout row = (LinearLayout) findViewById(rowIds[i]);
            String monthName = String.valueOf(i + 1) + getString(R.string.deduction_salary_table_title_month);

            TextView tableHead = (TextView) row.findViewById(R.id.include_deduction_salary_table_month_name);
            tableHead.setText(monthName);

            // 月の合計給与
            if (salarySumYear != null) {
                // 集計値
                salaryAutomaticAmount = Long.parseLong(salarySumYear.salarySumMonthList.get(i).salarySumMonth);
                // 給与明細で999999を超える場合は計算上９９９９９９
                if (salaryAutomaticAmount > 999999) {
                    // Capping happens before the value is added to the yearly automatic total and
                    // before it can be copied into monthlyInputs on a reset, so a month of
                    // 1,200,000 counts as 999,999 in both.
                    salaryAutomaticAmount = 999999L;
                }
                // 集計値の合計
                largeAutomaticSumAmount += salaryAutomaticAmount;
            }
            TextView salaryAutomaticTxt = (TextView) row.findViewById(R.id.include_deduction_salary_table_month_auto_value);
            salaryAutomaticTxt.setText(DisplayFormats.formatYenBig(this, salaryAutomaticAmount).getSpanned());

            // 入力がデフォルトの場合、同じに表記
            TextView salaryInputTxt = (TextView) row.findViewById(R.id.include_deduction_salary_table_month_input_value);
            Long largeInputDataAmount;
            // With setDefault the planned value is replaced by the capped automatic value;
            // otherwise the value already in monthlyInputs is shown.
            if (setDefault) {
                // monthlyInputsの作成
                monthlyInputs[i] = salaryAutomaticAmount;
                largeInputDataAmount = salaryAutomaticAmount;
            }
            else {
                // 保持している入力値
                largeInputDataAmount = monthlyInputs[i];
            }
            // 入力用TextView
            salaryInputTxt.setText(DisplayFormats.formatYenBig(this, largeInputDataAmount).getSpanned());
            // The tag carries the month index that onClick passes to the picker and that
            // onGoalSelected later uses to update monthlyInputs.
            salaryInputTxt.setOnClickListener(this);
            salaryInputTxt.setTag(i);
        }

        // 集計表記
        TextView txtAutomaticSum = (TextView) findViewById(R.id.include_deduction_salary_table_month_auto_value_sum);
        if (largeAutomaticSumAmount > maxTotalAmount) {
            largeAutomaticSumAmount = maxTotalAmount;
        }
        txtAutomaticSum.setText(DisplayFormats.formatYenBig(this, largeAutomaticSumAmount).getSpanned());
        // 合計表記
        TextView largeInputDataSumTxt = (TextView) findViewById(R.id.include_deduction_salary_table_month_input_value_sum);
        // On a reset the planned sum equals the already capped automatic sum; otherwise it is
        // summed from monthlyInputs and capped at 9,999,999 the same way.
        if (setDefault) {
            largeInputDataSum = largeAutomaticSumAmount;
            if (largeInputDataSum > maxTotalAmount) {
                largeInputDataSum = maxTotalAmount;
            }
        }
        else {
            for (int i = 0; i < 12; i++) {
                largeInputDataSum += monthlyInputs[i];
            }
            if (largeInputDataSum > maxTotalAmount) {
                largeInputDataSum = maxTotalAmount;
            }
        }
        largeInputDataSumTxt.setText(DisplayFormats.formatYenBig(this, largeInputDataSum).getSpanned());
    }

    /**
     * 保存した選択を戻します
     */
    private void restoreLimitSelection()
    {
        // 保存値（上限値またはタブID）から上限値を決定、それ以外は103
        int buttonId = PreferenceHelper.getIntPreference(this, "KEY_DEDUCTION_QUESTION_CHECK_SALARY");
        int limitValue;
        // The stored value may be either a tab view ID or the limit number itself, and both map to
        // the same limit; any other value yields 103.
        switch (buttonId) {
            case R.id.activity_deduction_salary_tab_103:
            default:
                limitValue = 103;
                break;
            case 106:
            case R.id.activity_deduction_salary_tab_106:
                limitValue = 106;
                break;
            case 130:
            case R.id.activity_deduction_salary_tab_130:
                limitValue = 130;
                break;
        }
        // selectedYearをもとに、indexを取得
        int index = getSelectedYearIndex();
        List<Object> buttonIds = PreferenceHelper.getPreferenceList(this, "SELECT_LIMIT_VALUE_LIST");
        // When no per-year list is stored, a 17-entry list is created with one entry per year from
        // 2017: the first entry takes the limit derived above and the rest default to 103, and the
        // list is saved before the selection is applied.
        if (null == buttonIds || buttonIds.size() == 0) {
            buttonIds = new ArrayList<Object>();
            buttonIds.add(limitValue);
            for (int i = 1; i < 17; i++) {
                buttonIds.add(103);
            }
        }
        // The selected year's stored limit, not limitValue, decides the tab, so limitValue only
        // matters when the list is first created.
        int selectedButton = (Integer) buttonIds.get(index);
        PreferenceHelper.putPreferenceList(this, "SELECT_LIMIT_VALUE_LIST", buttonIds);
        updateLimitSelection(selectedButton);
    }

    /**
     * 年をもとに、indexを取得
     */
    private int getSelectedYearIndex()
    {
        // Index 0 is 2017; the same offset, times twelve, locates a year's months in the input
        // list.
        return selectedYear - 2017;
    }

    private void loadInputValues()
    {
        // A comma-separated string of twelve values under this key takes priority over the
        // per-year list; it is read once and removed, and a string with a different count leaves
        // monthlyInputs unchanged but is still removed.
        if (PreferenceHelper.hasStoredKey(this, "KEY_DEDUCTION_QUESTION_INPUT_VALUE")) {
            String values = PreferenceHelper.getStringPreference(this, "KEY_DEDUCTION_QUESTION_INPUT_VALUE");
            if (StringUtils.isNotBlank(values)) {
                String[] monthlyInputsTemp = values.split(",");
                if (monthlyInputsTemp.length == 12) {
                    int k = 0;
                    for (; k < 12; k++) {
                        monthlyInputs[k] = Long.parseLong(monthlyInputsTemp[k]);
                    }
                }
            }
            // 読み込んだKeyを削除
            PreferenceHelper.removePreference(this, "KEY_DEDUCTION_QUESTION_INPUT_VALUE");
        }
        else {
            // 未保存の場合は初期化
            if (!PreferenceHelper.hasStoredKey(this, "INPUT_VALUE_LIST")) {
                // On first use a list of 204 zeros is stored, twelve months for each of 17 years
                // from 2017.
                List<Object> inputValuesList = new ArrayList<Object>();
                int k = 0;
                for (; k < 204; k++) {
                    inputValuesList.add(0L);
                }
                PreferenceHelper.putPreferenceList(this, "INPUT_VALUE_LIST", inputValuesList);
            }
            // 選択年の入力値を取得
            List<Object> inputValuesList = PreferenceHelper.getPreferenceList(this, "INPUT_VALUE_LIST");
            int k = 0;
            // Copies the selected year's twelve slots into monthlyInputs; for 2018 these are list
            // positions 12 to 23.
            int l = (selectedYear - 2017) * 12;
            for (; l < (selectedYear - 2017) * 12 + 12; l++) {
                int value = (Integer) inputValuesList.get(l);
                monthlyInputs[k] = (long) value;
                k++;
            }
        }
    }

    private void saveInputValues()
    {
        List<Object> inputValuesList = PreferenceHelper.getPreferenceList(this, "INPUT_VALUE_LIST");
        // Writes the twelve working values back into the selected year's slots of the shared list,
        // leaving other years untouched, and stores the whole list again.
        int k = (selectedYear - 2017) * 12;
        for (; k < (selectedYear - 2017) * 12 + 12; k++) {
            inputValuesList.set(k, monthlyInputs[k - (selectedYear - 2017) * 12]);
        }
        PreferenceHelper.putPreferenceList(this, "INPUT_VALUE_LIST", inputValuesList);
    }

    /**
     * 画面の初期設定をします
     */
    private void setupScreen()
    {
        // 画面タイトル
        ViewHelper.setTextById(this, R.id.activity_common_header_title_text
            , getString(R.string.deduction_salary_check_title, selectedYear));
        // Inputs must be loaded before the first refresh so the table shows stored planned values
        // rather than zeros.
        loadInputValues();
        // 初期表示
        refreshSalaryTable(false);

    }

    @Override
    public void onGoalSelected(long salary, int position)
    {
        // Stores the picked amount in the month given by the cell's tag and redraws without
        // setDefault so the other edited months are kept.
        PreferenceHelper.putBooleanPreference(this, "INPUT_VALUE_EDIT_FLG", true);
        // 集計集合に保持
        monthlyInputs[position] = salary;
        refreshSalaryTable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deduction_salary);

        // 選んだ年
        selectedYear = PreferenceHelper.getIntWithDefault(this, "SELECT_YEAR", 2017);

        // グループの給与サマリーDataを引渡
        Intent intent = getIntent();
        // The salary summary arrives as a parcelable extra; everything else in onCreate depends on
        // it being present.
        groupSalaryTotal = (GroupSalaryTotalDto) intent.getParcelableExtra("jp.co.solnevan.shiftboard.activity.deduction.INTENT_KEY_SALARY");
        if (groupSalaryTotal != null) {
            // この年の給与集計結果を取得
            salarySumYear = groupSalaryTotal.getSalaryYear(selectedYear);

            // タブを設定
            ViewHelper.setOnClick(findViewById(R.id.activity_deduction_salary_tab_103), this);
            ViewHelper.setOnClick(findViewById(R.id.activity_deduction_salary_tab_106), this);
            ViewHelper.setOnClick(findViewById(R.id.activity_deduction_salary_tab_130), this);
            ViewHelper.setOnClickById(this, R.id.activity_deduction_select_button_detail, this);

            setupScreen();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (groupSalaryTotal != null) {
            // Saving here keeps edits made on this screen in the per-year list, which onResume
            // reloads.
            saveInputValues();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (groupSalaryTotal == null) {
            return;
        }
        // Reloads from preferences and redraws on each return to the screen, so monthlyInputs
        // reflects what is stored; after onCreate this runs right after setupScreen's own load.
        loadInputValues();
        refreshSalaryTable(false);
    }

}
