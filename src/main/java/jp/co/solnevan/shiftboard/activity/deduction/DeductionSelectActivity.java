/*
 * Shows the deduction summary screen for one selected year. Monthly income inputs and per-year
 * limit choices are kept in shared-preference lists, with index 0 standing for 2017. refreshViews
 * reads the saved question pattern to pick three result labels. It then sums the selected year's
 * twelve monthly inputs and subtracts them from the chosen limit times 10000 to show the remaining
 * amount. onCreate selects the current calendar year and migrates old-format input; each onResume
 * redraws the screen and retries pending server submissions. The year picker stores the new year
 * under SELECT_YEAR and redraws, so mSelectedYear and that preference move together.
 */
package jp.co.solnevan.shiftboard.activity.deduction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util.Pairs;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.YearLabels;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.deduction.swipe.DeductionWalkThroughDialogFragment;
import jp.co.solnevan.shiftboard.calendar.HtmlText;
import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupSalaryTotalDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.util.DisplayFormats;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ViewHelper;
import jp.co.solnevan.shiftboard.view.picker.SBTextPickerDialog;

public class DeductionSelectActivity extends BaseTabFragmentActivity implements View.OnClickListener, SBTextPickerDialog.SBTextPickerListener {
    /**
     * 2017 is the base year of every year-indexed list here; the year minus 2017 gives the list
     * slot.
     */
    private int mSelectedYear = 2017;
    /**
     * Read from the launching intent in onCreate and forwarded unchanged to the pace-check screen.
     */
    private GroupSalaryTotalDto mGroupSalaryTotalDto;

    /**
     * 壁/収入の調整で入力した値を新しいフォーマットに移行する
     */
    private void migrateQuestionInput(){
        //古いPreferenceデータがある場合は移行する
        if(PreferenceHelper.hasStoredKey(this, "KEY_DEDUCTION_QUESTION_INPUT_VALUE")){
            // The old value is one comma-separated string; it is migrated only when it splits into
            // exactly 12 parts, and a non-numeric part makes Long.parseLong throw.
            String inputValueString = PreferenceHelper.getStringPreference(this, "KEY_DEDUCTION_QUESTION_INPUT_VALUE");
            List<Object> inputList = new ArrayList<>();

            //12ヶ月分のデータを移行
            if(StringUtils.isNotBlank(inputValueString)) {
                String[] list = inputValueString.split(",");
                if (list.length == 12) {
                    for (int i = 0; i < list.length; i++) {
                        inputList.add(Long.parseLong(list[i]));
                    }
                }
            }
            //リストの足りない部分は適当な値で埋める (単純化のためここで一気に指定。リストサイズは16年=12か月*16=192)
            for(int i=0;i<192;i++){
                inputList.add((long)0);
            }
            PreferenceHelper.putPreferenceList(this, "INPUT_VALUE_LIST", inputList);

            // 古いデータは削除
            PreferenceHelper.removePreference(this, "KEY_DEDUCTION_QUESTION_INPUT_VALUE");
            PreferenceHelper.removePreference(this, "KEY_DEDUCTION_QUESTION_INPUT_PLAN_VALUE");
            PreferenceHelper.removePreference(this, "KEY_DEDUCTION_QUESTION_INPUT_TO_LIMIT_VALUE");
        }
    }

    private void sendQuestionAnswer(){
        List<String> resultList = new ArrayList<>();

        // 保存されている回答を取得する
        String answer = PreferenceHelper.getStringPreference(this, "KEY_DEDUCTION_QUESTION_ANSWER");
        // A blank or missing answer sends nothing and leaves all stored keys untouched.
        if(StringUtils.isNotBlank(answer)){
            String[] list = answer.split(",");

            for(int i=0;i<list.length;i++){
                // The first two answers are sent as stored; every later answer becomes "1" if it
                // equals the fixed literal and "0" otherwise.
                if(i > 1){
                    if("\u306f\u3044".equals(list[i])){
                        resultList.add("1");
                    }
                    else{
                        resultList.add("0");
                    }
                }
                else{
                    resultList.add(list[i]);
                }
            }

            // Exactly six values are required, one per request field; for example, a stored answer
            // with seven parts yields seven values and is reset instead of sent.
            if(resultList.size() != 6){
                // 不正な回答があったのでリセット
                PreferenceHelper.removePreference(this, "KEY_DEDUCTION_QUESTION_PATTERN");
                PreferenceHelper.removePreference(this, "KEY_DEDUCTION_QUESTION_ANSWER");
                PreferenceHelper.removePreference(this, "KEY_DEDUCTION_QUESTION_ANSWER_SEND");
            }
            else{
                List params = Pairs.newBuilder()
                        .add("age", resultList.get(0))
                        .add("job", resultList.get(1))
                        .add("aboutSchool", resultList.get(2))
                        .add("employPeriod", resultList.get(3))
                        .add("aveWorkHour", resultList.get(4))
                        .add("employNum", resultList.get(5))
                        .build();
                ApiRequests.requestResearchExemDepend(this, new FragmentApiTask.ResultListener<BaseWebServiceResponse>() {
                    @Override
                    public void onError(int statusCode, BaseWebServiceResponse result) {
                        // Clearing the sent flag on error lets the next onResume try again,
                        // because it sends only while that flag is blank.
                        PreferenceHelper.removePreference(DeductionSelectActivity.this, "KEY_DEDUCTION_QUESTION_ANSWER_SEND");
                    }

                    @Override
                    public void onSuccess(BaseWebServiceResponse result) {
                        // Storing "1" makes the flag non-blank, so onResume stops resending the
                        // same answer.
                        PreferenceHelper.putStringPreference(DeductionSelectActivity.this, "KEY_DEDUCTION_QUESTION_ANSWER_SEND", "1");
                    }

                    @Override
                    public void onCancelled() {
                    }
                }, params);
            }
        }
    }

    /**
     * 収入入力の結果をサーバーに送信する
     */
    private void submitInputValues(){
        // The request carries an empty parameter list.
        List params = Pairs.newBuilder().build();

        // On error or cancel, INPUT_VALUE_EDIT_FLG stays true, so the next onResume submits again.
        ApiRequests.requestRevenuePlanMod(this, new FragmentApiTask.ResultListener<BaseWebServiceResponse>() {
            @Override
            public void onError(int statusCode, BaseWebServiceResponse result) {
            }

            @Override
            public void onSuccess(BaseWebServiceResponse result) {
                // 送信に成功したら変更フラグをfalseにする
                PreferenceHelper.putBooleanPreference(DeductionSelectActivity.this, "INPUT_VALUE_EDIT_FLG", false);
            }

            @Override
            public void onCancelled() {
            }
        }, params, false);
    }

    /**
     * 現在の選択年に対応する上限額を返す
     */
    private int getSelectedLimit() {
        // Creates the 17-slot list covering 2017 through 2033 on first use, seeding only the 2017
        // slot from the stored check-salary value.
        if(!PreferenceHelper.hasStoredKey(this, "SELECT_LIMIT_VALUE_LIST")){
            List<Object> limitList = new ArrayList<>();
            // 扶養の103万、106万、130万もチェックする
            for(int i=0;i<17;i++){
                limitList.add(0);
            }
            limitList.set(0, PreferenceHelper.getIntPreference(this, "KEY_DEDUCTION_QUESTION_CHECK_SALARY"));
            PreferenceHelper.putPreferenceList(this, "SELECT_LIMIT_VALUE_LIST", limitList);
        }

        List<Object> pList = PreferenceHelper.getPreferenceList(this, "SELECT_LIMIT_VALUE_LIST");
        int selectLimit = 0;
        if(pList != null && pList.size() > 0){
            // The selected year's index must be below the list size; a year outside that range
            // makes get throw.
            selectLimit = (Integer)pList.get(getYearIndex());
        }
        // Any stored value other than 106 or 130, including the seeded 0, falls back to 103, so
        // only these three limits are ever returned.
        if (selectLimit != 106 && selectLimit != 130) {
            selectLimit = 103;
        }

        return selectLimit;
    }

    /**
     * 指定された年の入力合計を返す
     */
    private Long sumInputForYear(int year) {
        long result = 0;
        List<Object> pList = PreferenceHelper.getPreferenceList(this, "INPUT_VALUE_LIST");
        // Each year occupies twelve consecutive slots; for 2019, start is 24 and end is 36, so
        // indices 24 to 35 are summed.
        int start = (year - 2017) * 12;
        int end = (year - 2016) * 12;
        for (int i = start; i < end; i++) {
            // If the list is missing or too short for any month, the whole year reports 0, which
            // refreshViews shows as not set.
            if (pList != null && pList.size() > i) {
                // Entries are cast to Integer as they are read.
                result += (Integer) pList.get(i);
            } else return 0L;
        }

        return result;
    }

    /** パターンに対応する結果ラベルを返す */
    public static String[] getPatternResultLabels(Context context, int pattern) {
        // Patterns outside 1 to 6, including 0, fall through the switch and return three empty
        // strings.
        String[] result = new String[]{"", "", ""};
        switch (pattern) {
            case 1:
                result[0] = context.getString(R.string.deduction_result_103_patten1);
                result[1] = context.getString(R.string.deduction_result_106_patten1);
                result[2] = context.getString(R.string.deduction_result_130_patten1);
                break;
            case 2:
                result[0] = context.getString(R.string.deduction_result_103_patten2);
                result[1] = context.getString(R.string.deduction_result_106_patten2);
                result[2] = context.getString(R.string.deduction_result_130_patten2);
                break;
            case 3:
                result[0] = context.getString(R.string.deduction_result_103_patten3);
                result[1] = context.getString(R.string.deduction_result_106_patten3);
                result[2] = context.getString(R.string.deduction_result_130_patten3);
                break;
            case 4:
                result[0] = context.getString(R.string.deduction_result_103_patten4);
                result[1] = context.getString(R.string.deduction_result_106_patten4);
                result[2] = context.getString(R.string.deduction_result_130_patten4);
                break;
            case 5:
                result[0] = context.getString(R.string.deduction_result_103_patten5);
                result[1] = context.getString(R.string.deduction_result_106_patten5);
                result[2] = context.getString(R.string.deduction_result_130_patten5);
                break;
            case 6:
                result[0] = context.getString(R.string.deduction_result_103_patten6);
                result[1] = context.getString(R.string.deduction_result_106_patten6);
                result[2] = context.getString(R.string.deduction_result_130_patten6);
                break;
        }

        return result;
    }

    /**
     * 現在選択中の年のインデックスを返す
     */
    private int getYearIndex(){
        // For example, 2020 gives index 3, which picks slots 36 to 47 of the monthly list and slot
        // 3 of the limit list.
        return mSelectedYear - 2017;
    }

    /**
     *  指定された入力合計から、残りの調整可能額を計算して返す
     */
    private Long calcRemaining(Long inputSum){
        int limit = getSelectedLimit();
        // The limit is multiplied by 10000 before subtracting; with limit 103 and a sum of 900000,
        // 1030000 minus 900000 leaves 130000, while a sum of 1100000 gives -70000.
        return (limit * 10000) - inputSum;
    }

    /**
     * Viewを更新する
     */
    private void refreshViews() {
        // Click listeners are attached on every refresh; setOnClickListener replaces the previous
        // one, so repeated calls do not stack.
        Button startButton = (Button) findViewById(R.id.activity_deduction_select_button_start);
        startButton.setOnClickListener(this);
        Button restartButton = (Button) findViewById(R.id.activity_deduction_select_button_restart);
        restartButton.setOnClickListener(this);
        Button detailButton = (Button) findViewById(R.id.activity_deduction_select_button_detail);
        detailButton.setOnClickListener(this);
        Button paceCheckButton = (Button) findViewById(R.id.activity_deduction_select_button_pace_check);
        paceCheckButton.setOnClickListener(this);

        TextView deductionResultTextView0 = (TextView) findViewById(R.id.activity_deduction_answer_103);
        TextView deductionResultTextView2 = (TextView) findViewById(R.id.activity_deduction_answer_106);
        TextView deductionResultTextView3 = (TextView) findViewById(R.id.activity_deduction_answer_130);
        TextView deductionResultLimitTitle = (TextView) findViewById(R.id.activity_deduction_answer_limit_title);
        TextView deductionResultLimitTextView = (TextView) findViewById(R.id.activity_deduction_answer_limit_text);
        TextView deductionAnswerYearTextView = (TextView) findViewById(R.id.activity_deduction_answer_year);

        // A pattern of 0, the value when no question result is stored, selects the start-only
        // layout with placeholder texts.
        int mPatternCode = PreferenceHelper.getIntPreference(this, "KEY_DEDUCTION_QUESTION_PATTERN");
        if (mPatternCode != 0) {
            startButton.setVisibility(View.GONE);
            restartButton.setVisibility(View.VISIBLE);
            detailButton.setVisibility(View.VISIBLE);

            float textSize = getResources().getDimension(R.dimen.large);
            int primaryColor = ContextCompat.getColor(this, R.color.primary_primary);
            deductionResultTextView0.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            deductionResultTextView0.setTextColor(primaryColor);
            deductionResultTextView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            deductionResultTextView2.setTextColor(primaryColor);
            deductionResultTextView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            deductionResultTextView3.setTextColor(primaryColor);

            // Each index feeds one view in a fixed order: 0 to the 103 view, 1 to 106, 2 to 130.
            String[] txt = getPatternResultLabels(this, mPatternCode);
            deductionResultTextView0.setText(txt[0]);
            deductionResultTextView2.setText(txt[1]);
            deductionResultTextView3.setText(txt[2]);
        } else {
            float textSize = getResources().getDimension(R.dimen.large2);
            int blackColor = ContextCompat.getColor(this, R.color.text_color_gray3);
            startButton.setVisibility(View.VISIBLE);
            restartButton.setVisibility(View.GONE);
            detailButton.setVisibility(View.GONE);
            String none = getString(R.string.deduction_answer_none);
            deductionResultTextView0.setText(none);
            deductionResultTextView0.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            deductionResultTextView0.setTextColor(blackColor);
            deductionResultTextView2.setText(none);
            deductionResultTextView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            deductionResultTextView2.setTextColor(blackColor);
            deductionResultTextView3.setText(none);
            deductionResultTextView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            deductionResultTextView3.setTextColor(blackColor);
        }

        // The year is reloaded before the figures are computed, so figures and labels agree.
        mSelectedYear = PreferenceHelper.getIntWithDefault(this, "SELECT_YEAR", 2017);

        // The limit is fetched once here and reused below for the title, so the figures and the
        // title always use the same limit.
        int limit = getSelectedLimit();
        Long sum = sumInputForYear(mSelectedYear);
        Long remaining = calcRemaining(sum);

        // Both figures are formatted before the checks below, which may replace their text or
        // colour.
        HtmlText remainingText = DisplayFormats.formatYenBig(this, remaining);
        HtmlText totalText = DisplayFormats.formatYenBig(this, sum);
        deductionResultLimitTextView.setText(remainingText.getSpanned());
        deductionAnswerYearTextView.setText(totalText.getSpanned());
        float textSize = getResources().getDimension(R.dimen.large5);
        int primaryColor = ContextCompat.getColor(this, R.color.primary_primary);
        deductionResultLimitTextView.setTextColor(primaryColor);
        deductionResultLimitTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        deductionAnswerYearTextView.setTextColor(primaryColor);
        deductionAnswerYearTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // タイトル修正
        switch (limit) {
            case 103:
                deductionResultLimitTitle.setText(getString(R.string.deduction_select_103_2));
                break;
            case 106:
                deductionResultLimitTitle.setText(getString(R.string.deduction_select_106_2));
                break;
            case 130:
                deductionResultLimitTitle.setText(getString(R.string.deduction_select_130_2));
                break;
            default:
                deductionResultLimitTitle.setText(getString(R.string.deduction_select_103_2));
                break;
        }

        // 未設定時表記
        if(sum == 0){
            // A zero sum also covers a missing or short input list, because sumInputForYear
            // returns 0 in those cases.
            int textColor = ContextCompat.getColor(this, R.color.text_color_gray3);

            deductionResultLimitTextView.setText(getString(R.string.deduction_setting_none));
            deductionResultLimitTextView.setTextColor(textColor);
            deductionAnswerYearTextView.setText(getString(R.string.deduction_setting_none));
            deductionAnswerYearTextView.setTextColor(textColor);
        }

        // 上限を超えている場合は赤色表示
        if(remaining < 0){
            // When the sum is 0, remaining equals the positive limit times 10000, so the red
            // colour never overrides the not-set grey.
            deductionResultLimitTextView.setTextColor(ContextCompat.getColor(this, R.color.red));
        }

        // The labels below use the year reloaded before the figures were computed.

        ViewHelper.setTextById(this, R.id.deduction_select_year, mSelectedYear + getString(R.string.year));
        ViewHelper.setTextById(this, R.id.deduction_check_salary_for_select_year, getString(R.string.deduction_salary_check_select_year, mSelectedYear));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deduction_select);

        // The same extra key is used when forwarding the DTO to DeductionSalaryCheckActivity.
        mGroupSalaryTotalDto = getIntent().getParcelableExtra("jp.co.solnevan.shiftboard.activity.deduction.INTENT_KEY_SALARY");
        if (mGroupSalaryTotalDto == null) {
            // 取得に失敗したらエラー
            FirebaseCrashlytics.getInstance().log("mGroupSalaryTotalDto is null");
            // The early return skips the dialog, year setup and migration, but onResume still runs
            // and redraws using the stored SELECT_YEAR.
            return;
        }

        // 未だダイアログを表示したことがなければ表示
        if(!PreferenceHelper.getBooleanPreference(this, "DEDUCTION_DIALOG_DISPLAYED")){
            DeductionWalkThroughDialogFragment fragment = new DeductionWalkThroughDialogFragment();
            fragment.show(getSupportFragmentManager(), "");
            // The flag is stored right after show, so the walkthrough appears only on the first
            // creation that reaches this point.
            PreferenceHelper.putBooleanPreference(this, "DEDUCTION_DIALOG_DISPLAYED", true);
        }

        // 初期選択は現在の年
        Calendar c = Calendar.getInstance();
        // Overwriting SELECT_YEAR here means each new instance starts on the current year rather
        // than the last picked one.
        mSelectedYear = c.get(Calendar.YEAR);
        PreferenceHelper.putIntPreference(this, "SELECT_YEAR", mSelectedYear);
        // refreshViews sets both year labels again from SELECT_YEAR when onResume runs.
        ViewHelper.setTextById(this, R.id.deduction_check_salary_for_select_year, getString(R.string.deduction_salary_check_select_year, mSelectedYear));
        ViewHelper.setTextById(this, R.id.deduction_select_year, mSelectedYear + getString(R.string.year));
        ViewHelper.setOnClickById(this, R.id.deduction_select_year_layout, this);

        // 古いフォーマットのデータがあれば新しいフォーマットに移行する
        migrateQuestionInput();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Viewを更新する
        refreshViews();

        // 所得調整画面での回答をサーバに送信する
        String answer = PreferenceHelper.getStringPreference(this, "KEY_DEDUCTION_QUESTION_ANSWER");
        String answerSend = PreferenceHelper.getStringPreference(this, "KEY_DEDUCTION_QUESTION_ANSWER_SEND");
        // Sends only when an answer exists and no success marker has been stored.
        if(StringUtils.isNotBlank(answer) && StringUtils.isBlank(answerSend)){
            sendQuestionAnswer();
        }

        // 収入入力画面のデータをサーバーに送信する
        boolean edit = PreferenceHelper.getBooleanPreference(this, "INPUT_VALUE_EDIT_FLG");
        // The flag stays true until submitInputValues succeeds.
        if(edit){
            submitInputValues();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.deduction_select_year_layout:
            {
                // The initial position mSelectedYear - 2017 assumes YearLabels.years starts at
                // 2017, matching the idx + 2017 conversion in onTextPicked.
                SBTextPickerDialog dialog = SBTextPickerDialog.newInstance(v.getId(), YearLabels.years, null, null, mSelectedYear - 2017, Boolean.FALSE);
                dialog.show(getSupportFragmentManager(), androidx.fragment.app.DialogFragment.class.getCanonicalName());

                break;
            }

            // Both buttons open the same disclaimer screen; refreshViews shows only one of them at
            // a time.
            case R.id.activity_deduction_select_button_restart:
            case R.id.activity_deduction_select_button_start:
                intent = new Intent(this, DeductionDisclaimerActivity.class);
                startActivity(intent);

                break;

            // 概算結果を表示
            case R.id.activity_deduction_select_button_detail:
                intent = new Intent(this, DeductionTaxCheckResultActivity.class);

                int startMode = 0;
                // START_MODE is always 0 from this screen.
                intent.putExtra("jp.co.solnevan.shiftboard.activity.deduction.START_MODE", startMode);

                startActivity(intent);
                break;

            // ペースチェックシート
            case R.id.activity_deduction_select_button_pace_check:
                intent = new Intent(this, DeductionSalaryCheckActivity.class);

                // 給与集計データを渡す
                intent.putExtra("jp.co.solnevan.shiftboard.activity.deduction.INTENT_KEY_SALARY", mGroupSalaryTotalDto);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onTextPicked(int id, int idx) {
        // Picker positions map directly to years; for example, idx 3 becomes 2020.
        mSelectedYear = idx + 2017;
        // Storing the year before refreshViews matters because refreshViews reloads mSelectedYear
        // from SELECT_YEAR.
        PreferenceHelper.putIntPreference(this, "SELECT_YEAR", mSelectedYear);

        refreshViews();
    }
}
