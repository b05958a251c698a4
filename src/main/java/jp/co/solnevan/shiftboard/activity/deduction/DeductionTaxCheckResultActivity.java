/*
 * Shows the result screen of a deduction questionnaire. It reads a pattern number and
 * comma-separated answers from preferences, fills three result sections (103, 106 and 130) with
 * string resources chosen by that pattern, and lists the answers. When the launching intent asks
 * for it, the stored answers are first posted to the server, and the outcome is recorded in a send
 * flag in preferences. Each section header toggles its detail layout open or closed, using one
 * boolean per section. The back key and the header back button return to DeductionSelectActivity.
 * The restart button opens DeductionDisclaimerActivity and finishes this screen.
 */
package jp.co.solnevan.shiftboard.activity.deduction;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.Pairs;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ViewHelper;

/**
 * Acts as its own click listener, so every clickable view set up in setupViews routes into the
 * single onClick switch.
 */
public class DeductionTaxCheckResultActivity extends BaseTabFragmentActivity implements View.OnClickListener {

    /**
     * Whether the detail layout of the 103 section is currently open; onClick flips it together
     * with the layout visibility and the arrow image.
     */
    private boolean expanded103;
    /**
     * Same open or closed state for the 106 section, toggled only by a tap on its header.
     */
    private boolean expanded106;
    /**
     * Same open or closed state for the 130 section.
     */
    private boolean expanded130;

    /**
     * All three sections start in the closed state, so the first tap on any header takes the open
     * branch in onClick.
     */
    public DeductionTaxCheckResultActivity(){
        super();
        expanded103 = false;
        expanded106 = false;
        expanded130 = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_deduction_result);

        // The launching intent must carry extras, because getExtras() is dereferenced directly;
        // getInt returns 0 when the key is absent, so a missing mode simply skips sending.
        int startMode = getIntent().getExtras().getInt("jp.co.solnevan.shiftboard.activity.deduction.START_MODE");
        // Sending happens before the views are built, but setupViews does not wait for the server;
        // the result only arrives later through the listener callbacks.
        if(startMode == 1) {
            //Preferenceに保存されている回答をサーバに送信する。
            sendAnswers();
        }

        // Runs after sendAnswers, so if sendAnswers cleared the stored answers for having the
        // wrong count, the views are built from the emptied preferences.
        setupViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true, so the default finish does not run. CLEAR_TOP
        // with SINGLE_TOP reuses an existing DeductionSelectActivity in the task and closes the
        // activities above it, including this one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, DeductionSelectActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return true;
        }
        // Every other key keeps the framework's default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Preferenceに保存されている回答をサーバに送信する。
     */
    private void sendAnswers(){
        // Collects exactly one converted value per split part, which is why the size check below
        // can detect a malformed stored string.
        List<String> answers = new ArrayList<String>();
        // Reads the answers another screen saved under this key; if it is blank, nothing is sent
        // and no preference is touched.
        String answerString = PreferenceHelper.getStringPreference(this, "KEY_DEDUCTION_QUESTION_ANSWER");
        //回答がある場合だけサーバに送信する
        if (StringUtils.isNotBlank(answerString)) {
            // String.split drops trailing empty strings. For example, "20,学生,はい,いいえ,," gives only
            // four parts, which later fails the six-count check and resets the stored answers.
            String[] answerParts = answerString.split(",");
            // Only the first two parts are copied as is. Every later part becomes "1" only when it
            // equals "はい" exactly. For example, "20,学生,はい,いいえ,はい,いいえ" becomes [20, 学生, 1, 0, 1,
            // 0].
            for(int i = 0; i < answerParts.length; i++) {
                //最初の2つの回答はそのまま、その他は「はい」なら「1」それ以外なら「0」
                if(i <= 1) {
                    // The first two parts are passed through unchanged because they are sent as
                    // the age and job parameters rather than as yes/no flags.
                    answers.add(answerParts[i]);
                }else if("はい".equals(answerParts[i])){
                    answers.add("1");
                }else{
                    answers.add("0");
                }
            }

            //paramのリストがおかしい場合は回答をリセットして終了
            if(answers.size() != 6) {
                PreferenceHelper.removePreference(this, "KEY_DEDUCTION_QUESTION_PATTERN");
                PreferenceHelper.removePreference(this, "KEY_DEDUCTION_QUESTION_ANSWER");
                //サーバに送信したかのフラグが立っている場合は消しておく
                PreferenceHelper.removePreference(this, "KEY_DEDUCTION_QUESTION_ANSWER_SEND");
                return;
            }

            //送信
            List params = Pairs.newBuilder()
                    .add("age", answers.get(0))
                    .add("job", answers.get(1))
                    .add("aboutSchool", answers.get(2))
                    .add("employPeriod", answers.get(3))
                    .add("aveWorkHour", answers.get(4))
                    .add("employNum", answers.get(5))
                    .build();

            // The send flag is only written from these callbacks, so until one of them runs the
            // flag keeps whatever value it had before.
            ApiRequests.requestResearchExemDepend(this,
                    new FragmentApiTask.ResultListener<BaseWebServiceResponse>() {

                        // The flag is set to "1" only on a successful response, so other code
                        // reading it can tell that these answers reached the server.
                        @Override
                        public void onSuccess(BaseWebServiceResponse response) {
                            //成功時のみ送信したフラグが立つ
                            PreferenceHelper.putStringPreference(DeductionTaxCheckResultActivity.this,
                                    "KEY_DEDUCTION_QUESTION_ANSWER_SEND",
                                    "1");
                        }

                        // On an error status, any earlier "1" is removed, so a previous success is
                        // not taken to cover the current answers.
                        @Override
                        public void onError(int status, BaseWebServiceResponse result) {
                            //フラグをたてない、削除しておく。
                            PreferenceHelper.removePreference(DeductionTaxCheckResultActivity.this,
                                    "KEY_DEDUCTION_QUESTION_ANSWER_SEND");
                        }

                        // Cancellation leaves the send flag untouched.
                        @Override
                        public void onCancelled() {
                        }
                    },
                    params);
        }
    }

    /**
     * Returns ten strings in a fixed order: catch, title, tax1, tax2, insuranceFee1,
     * insuranceFee2, other, cation, catchTitle, title. fillResultTable reads them by these
     * indexes. Returns null for any pattern outside 1 to 6.
     */
    private String[] get103Texts(int pattern){
        // The section catch title and heading do not depend on the pattern, so they are loaded
        // before the switch, even when the pattern turns out to be invalid.
        String catchTitle = getString(R.string.deduction_catch_title_103);
        String title = getString(R.string.deduction_103_title);
        String catchText;
        String titleText;
        String tax1Text;
        String tax2Text;
        String insuranceFee1Text;
        String insuranceFee2Text;
        String otherText;
        String cationText;
        // Each case loads the resource set with the matching pattern suffix; for example, pattern
        // 3 reads every string ending in patten3.
        switch (pattern){
            case 1:
                catchText = getString(R.string.deduction_catch_103_patten1);
                titleText = getString(R.string.deduction_title_103_patten1);
                tax1Text = getString(R.string.deduction_tax1_103_patten1);
                tax2Text = getString(R.string.deduction_tax2_103_patten1);
                insuranceFee1Text = getString(R.string.deduction_insurance_fee1_103_patten1);
                insuranceFee2Text = getString(R.string.deduction_insurance_fee2_103_patten1);
                otherText = getString(R.string.deduction_other_103_patten1);
                cationText = getString(R.string.deduction_cation_103_patten1);
                break;
            case 2:
                catchText = getString(R.string.deduction_catch_103_patten2);
                titleText = getString(R.string.deduction_title_103_patten2);
                tax1Text = getString(R.string.deduction_tax1_103_patten2);
                tax2Text = getString(R.string.deduction_tax2_103_patten2);
                insuranceFee1Text = getString(R.string.deduction_insurance_fee1_103_patten2);
                insuranceFee2Text = getString(R.string.deduction_insurance_fee2_103_patten2);
                otherText = getString(R.string.deduction_other_103_patten2);
                cationText = getString(R.string.deduction_cation_103_patten2);
                break;
            case 3:
                catchText = getString(R.string.deduction_catch_103_patten3);
                titleText = getString(R.string.deduction_title_103_patten3);
                tax1Text = getString(R.string.deduction_tax1_103_patten3);
                tax2Text = getString(R.string.deduction_tax2_103_patten3);
                insuranceFee1Text = getString(R.string.deduction_insurance_fee1_103_patten3);
                insuranceFee2Text = getString(R.string.deduction_insurance_fee2_103_patten3);
                otherText = getString(R.string.deduction_other_103_patten3);
                cationText = getString(R.string.deduction_cation_103_patten3);
                break;
            case 4:
                catchText = getString(R.string.deduction_catch_103_patten4);
                titleText = getString(R.string.deduction_title_103_patten4);
                tax1Text = getString(R.string.deduction_tax1_103_patten4);
                tax2Text = getString(R.string.deduction_tax2_103_patten4);
                insuranceFee1Text = getString(R.string.deduction_insurance_fee1_103_patten4);
                insuranceFee2Text = getString(R.string.deduction_insurance_fee2_103_patten4);
                otherText = getString(R.string.deduction_other_103_patten4);
                cationText = getString(R.string.deduction_cation_103_patten4);
                break;
            case 5:
                catchText = getString(R.string.deduction_catch_103_patten5);
                titleText = getString(R.string.deduction_title_103_patten5);
                tax1Text = getString(R.string.deduction_tax1_103_patten5);
                tax2Text = getString(R.string.deduction_tax2_103_patten5);
                insuranceFee1Text = getString(R.string.deduction_insurance_fee1_103_patten5);
                insuranceFee2Text = getString(R.string.deduction_insurance_fee2_103_patten5);
                otherText = getString(R.string.deduction_other_103_patten5);
                cationText = getString(R.string.deduction_cation_103_patten5);
                break;
            case 6:
                catchText = getString(R.string.deduction_catch_103_patten6);
                titleText = getString(R.string.deduction_title_103_patten6);
                tax1Text = getString(R.string.deduction_tax1_103_patten6);
                tax2Text = getString(R.string.deduction_tax2_103_patten6);
                insuranceFee1Text = getString(R.string.deduction_insurance_fee1_103_patten6);
                insuranceFee2Text = getString(R.string.deduction_insurance_fee2_103_patten6);
                otherText = getString(R.string.deduction_other_103_patten6);
                cationText = getString(R.string.deduction_cation_103_patten6);
                break;
            // The null result makes fillResultTable leave this table exactly as the layout defines
            // it.
            default:
                return null;
        }
        // The two pattern-independent strings go last, at indexes 8 and 9, after the eight
        // pattern-specific ones.
        return new String[]{catchText, titleText, tax1Text, tax2Text, insuranceFee1Text, insuranceFee2Text, otherText, cationText, catchTitle, title};
    }

    /**
     * Same ten-element contract as get103Texts, using the 106 resource set; a pattern outside 1 to
     * 6 again gives null.
     */
    private String[] get106Texts(int pattern){
        String catchTitle = getString(R.string.deduction_catch_title_106);
        String title = getString(R.string.deduction_106_title);
        String catchText;
        String titleText;
        String tax1Text;
        String tax2Text;
        String insuranceFee1Text;
        String insuranceFee2Text;
        String otherText;
        String cationText;
        switch (pattern){
            case 1:
                catchText = getString(R.string.deduction_catch_106_patten1);
                titleText = getString(R.string.deduction_title_106_patten1);
                tax1Text = getString(R.string.deduction_tax1_106_patten1);
                tax2Text = getString(R.string.deduction_tax2_106_patten1);
                insuranceFee1Text = getString(R.string.deduction_insurance_fee1_106_patten1);
                insuranceFee2Text = getString(R.string.deduction_insurance_fee2_106_patten1);
                otherText = getString(R.string.deduction_other_106_patten1);
                cationText = getString(R.string.deduction_cation_106_patten1);
                break;
            case 2:
                catchText = getString(R.string.deduction_catch_106_patten2);
                titleText = getString(R.string.deduction_title_106_patten2);
                tax1Text = getString(R.string.deduction_tax1_106_patten2);
                tax2Text = getString(R.string.deduction_tax2_106_patten2);
                insuranceFee1Text = getString(R.string.deduction_insurance_fee1_106_patten2);
                insuranceFee2Text = getString(R.string.deduction_insurance_fee2_106_patten2);
                otherText = getString(R.string.deduction_other_106_patten2);
                cationText = getString(R.string.deduction_cation_106_patten2);
                break;
            case 3:
                catchText = getString(R.string.deduction_catch_106_patten3);
                titleText = getString(R.string.deduction_title_106_patten3);
                tax1Text = getString(R.string.deduction_tax1_106_patten3);
                tax2Text = getString(R.string.deduction_tax2_106_patten3);
                insuranceFee1Text = getString(R.string.deduction_insurance_fee1_106_patten3);
                insuranceFee2Text = getString(R.string.deduction_insurance_fee2_106_patten3);
                otherText = getString(R.string.deduction_other_106_patten3);
                cationText = getString(R.string.deduction_cation_106_patten3);
                break;
            case 4:
                catchText = getString(R.string.deduction_catch_106_patten4);
                titleText = getString(R.string.deduction_title_106_patten4);
                tax1Text = getString(R.string.deduction_tax1_106_patten4);
                tax2Text = getString(R.string.deduction_tax2_106_patten4);
                insuranceFee1Text = getString(R.string.deduction_insurance_fee1_106_patten4);
                insuranceFee2Text = getString(R.string.deduction_insurance_fee2_106_patten4);
                otherText = getString(R.string.deduction_other_106_patten4);
                cationText = getString(R.string.deduction_cation_106_patten4);
                break;
            case 5:
                catchText = getString(R.string.deduction_catch_106_patten5);
                titleText = getString(R.string.deduction_title_106_patten5);
                tax1Text = getString(R.string.deduction_tax1_106_patten5);
                tax2Text = getString(R.string.deduction_tax2_106_patten5);
                insuranceFee1Text = getString(R.string.deduction_insurance_fee1_106_patten5);
                insuranceFee2Text = getString(R.string.deduction_insurance_fee2_106_patten5);
                otherText = getString(R.string.deduction_other_106_patten5);
                cationText = getString(R.string.deduction_cation_106_patten5);
                break;
            case 6:
                catchText = getString(R.string.deduction_catch_106_patten6);
                titleText = getString(R.string.deduction_title_106_patten6);
                tax1Text = getString(R.string.deduction_tax1_106_patten6);
                tax2Text = getString(R.string.deduction_tax2_106_patten6);
                insuranceFee1Text = getString(R.string.deduction_insurance_fee1_106_patten6);
                insuranceFee2Text = getString(R.string.deduction_insurance_fee2_106_patten6);
                otherText = getString(R.string.deduction_other_106_patten6);
                cationText = getString(R.string.deduction_cation_106_patten6);
                break;
            default:
                return null;
        }
        // Index order must stay identical to get103Texts, because fillResultTable reads all three
        // sections with the same indexes.
        return new String[]{catchText, titleText, tax1Text, tax2Text, insuranceFee1Text, insuranceFee2Text, otherText, cationText, catchTitle, title};
    }

    /**
     * Same ten-element contract for the 130 resource set; a pattern outside 1 to 6 gives null.
     */
    private String[] get130Texts(int pattern){
        String catchTitle = getString(R.string.deduction_catch_title_130);
        String title = getString(R.string.deduction_130_title);
        String catchText;
        String titleText;
        String tax1Text;
        String tax2Text;
        String insuranceFee1Text;
        String insuranceFee2Text;
        String otherText;
        String cationText;
        switch (pattern){
            case 1:
                catchText = getString(R.string.deduction_catch_130_patten1);
                titleText = getString(R.string.deduction_title_130_patten1);
                tax1Text = getString(R.string.deduction_tax1_130_patten1);
                tax2Text = getString(R.string.deduction_tax2_130_patten1);
                insuranceFee1Text = getString(R.string.deduction_insurance_fee1_130_patten1);
                insuranceFee2Text = getString(R.string.deduction_insurance_fee2_130_patten1);
                otherText = getString(R.string.deduction_other_130_patten1);
                cationText = getString(R.string.deduction_cation_130_patten1);
                break;
            case 2:
                catchText = getString(R.string.deduction_catch_130_patten2);
                titleText = getString(R.string.deduction_title_130_patten2);
                tax1Text = getString(R.string.deduction_tax1_130_patten2);
                tax2Text = getString(R.string.deduction_tax2_130_patten2);
                insuranceFee1Text = getString(R.string.deduction_insurance_fee1_130_patten2);
                insuranceFee2Text = getString(R.string.deduction_insurance_fee2_130_patten2);
                otherText = getString(R.string.deduction_other_130_patten2);
                cationText = getString(R.string.deduction_cation_130_patten2);
                break;
            case 3:
                catchText = getString(R.string.deduction_catch_130_patten3);
                titleText = getString(R.string.deduction_title_130_patten3);
                tax1Text = getString(R.string.deduction_tax1_130_patten3);
                tax2Text = getString(R.string.deduction_tax2_130_patten3);
                insuranceFee1Text = getString(R.string.deduction_insurance_fee1_130_patten3);
                insuranceFee2Text = getString(R.string.deduction_insurance_fee2_130_patten3);
                otherText = getString(R.string.deduction_other_130_patten3);
                cationText = getString(R.string.deduction_cation_130_patten3);
                break;
            case 4:
                catchText = getString(R.string.deduction_catch_130_patten4);
                titleText = getString(R.string.deduction_title_130_patten4);
                tax1Text = getString(R.string.deduction_tax1_130_patten4);
                tax2Text = getString(R.string.deduction_tax2_130_patten4);
                insuranceFee1Text = getString(R.string.deduction_insurance_fee1_130_patten4);
                insuranceFee2Text = getString(R.string.deduction_insurance_fee2_130_patten4);
                otherText = getString(R.string.deduction_other_130_patten4);
                cationText = getString(R.string.deduction_cation_130_patten4);
                break;
            case 5:
                catchText = getString(R.string.deduction_catch_130_patten5);
                titleText = getString(R.string.deduction_title_130_patten5);
                tax1Text = getString(R.string.deduction_tax1_130_patten5);
                tax2Text = getString(R.string.deduction_tax2_130_patten5);
                insuranceFee1Text = getString(R.string.deduction_insurance_fee1_130_patten5);
                insuranceFee2Text = getString(R.string.deduction_insurance_fee2_130_patten5);
                otherText = getString(R.string.deduction_other_130_patten5);
                cationText = getString(R.string.deduction_cation_130_patten5);
                break;
            case 6:
                catchText = getString(R.string.deduction_catch_130_patten6);
                titleText = getString(R.string.deduction_title_130_patten6);
                tax1Text = getString(R.string.deduction_tax1_130_patten6);
                tax2Text = getString(R.string.deduction_tax2_130_patten6);
                insuranceFee1Text = getString(R.string.deduction_insurance_fee1_130_patten6);
                insuranceFee2Text = getString(R.string.deduction_insurance_fee2_130_patten6);
                otherText = getString(R.string.deduction_other_130_patten6);
                cationText = getString(R.string.deduction_cation_130_patten6);
                break;
            default:
                return null;
        }
        // Keeps the shared order so that fillResultTable can fill the 130 table with the same code
        // path.
        return new String[]{catchText, titleText, tax1Text, tax2Text, insuranceFee1Text, insuranceFee2Text, otherText, cationText, catchTitle, title};
    }

    /**
     * Wires the click targets, shows the three summary labels, fills the three detail tables and
     * lists the six stored answers. It reads only preferences, so it works whether or not
     * sendAnswers ran.
     */
    private void setupViews(){
        //headerに戻るボタンをつける
        ViewHelper.setOnClickById(this, R.id.activity_common_header_back_button, this);
        //最初からボタン
        ViewHelper.setOnClick(findViewById(R.id.fragment_deduction_button_restart), this);

        // The pattern drives both the summary labels and the table texts; a value outside 1 to 6
        // leaves the tables unfilled.
        int pattern = PreferenceHelper.getIntPreference(this, "KEY_DEDUCTION_QUESTION_PATTERN");
        // Indexes 0 to 2 are read below, so getPatternResultLabels must return at least three
        // labels for the stored pattern.
        String[] resultLabels = DeductionSelectActivity.getPatternResultLabels(this, pattern);

        //計算結果のつくろー
        TextView tax103Result = (TextView)findViewById(R.id.activity_deduction_answer_103);
        TextView tax106Result = (TextView)findViewById(R.id.activity_deduction_answer_106);
        TextView tax130Result = (TextView)findViewById(R.id.activity_deduction_answer_130);

        //結果の文字色とサイズ
        int result_red = ContextCompat.getColor(this, R.color.primary_primary);
        // getDimension returns pixels, so the sizes below are set with COMPLEX_UNIT_PX; the plain
        // setTextSize(float) would treat the value as sp and scale it again.
        float fontSize = getResources().getDimension(R.dimen.medium);
        tax103Result.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        tax103Result.setTextColor(result_red);
        tax106Result.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        tax106Result.setTextColor(result_red);
        tax130Result.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        tax130Result.setTextColor(result_red);

        tax103Result.setText(resultLabels[0]);
        tax106Result.setText(resultLabels[1]);
        tax130Result.setText(resultLabels[2]);

        //103、106、130のtableを埋める
        fillResultTable(R.id.deduction_table103, pattern);
        fillResultTable(R.id.deduction_table106, pattern);
        fillResultTable(R.id.deduction_table130, pattern);

        //103タップしたら
        ViewHelper.setOnClick(
                findViewById(R.id.fragment_deduction_result_103), this);

        //106
        ViewHelper.setOnClick(
                findViewById(R.id.fragment_deduction_result_106), this);

        //130
        ViewHelper.setOnClick(
                findViewById(R.id.fragment_deduction_result_130), this);

        // Blank defaults are kept when nothing is stored, so each answer row then shows an empty
        // value, and the age row shows only "歳".
        String question_1 = "";
        String question_2 = "";
        String question_3 = "";
        String question_4 = "";
        String question_5 = "";
        String question_6 = "";
        String preference = PreferenceHelper.getStringPreference(this, "KEY_DEDUCTION_QUESTION_ANSWER");
        // Only a null check is made here, not a blank check. The stored string is expected to hold
        // at least six parts, the same count sendAnswers checks.
        if(preference != null){
            // The raw saved answers are shown, including the original yes or no text, not the "1"
            // and "0" values sent to the server.
            String[] questions = preference.split(",");
            question_1 = questions[0];
            question_2 = questions[1];
            question_3 = questions[2];
            question_4 = questions[3];
            question_5 = questions[4];
            question_6 = questions[5];
        }

        //質問に対する回答を表示
        ViewHelper.setTextById(this, R.id.deduction_answer_1, question_1 + "歳");
        ViewHelper.setTextById(this, R.id.deduction_answer_2, question_2);
        ViewHelper.setTextById(this, R.id.deduction_answer_3, question_3);
        ViewHelper.setTextById(this, R.id.deduction_answer_4, question_4);
        ViewHelper.setTextById(this, R.id.deduction_answer_5, question_5);
        ViewHelper.setTextById(this, R.id.deduction_answer_6, question_6);
    }

    /**
     * Picks the text source from the layout id, fills the table's child views by the fixed indexes
     * and colors the values that differ from the baseline string. An unknown layout id falls back
     * to the 103 texts.
     */
    private void fillResultTable(int layoutId, int pattern){
        String[] resultTexts;
        switch (layoutId){
            case R.id.deduction_table103:
                resultTexts = get103Texts(pattern);
                break;
            case R.id.deduction_table106:
                resultTexts = get106Texts(pattern);
                break;
            case R.id.deduction_table130:
                resultTexts = get130Texts(pattern);
                break;
            default:
                resultTexts = get103Texts(pattern);
        }

        // Invalid patterns stop here, before any view lookup, so the table keeps its layout
        // defaults.
        if(resultTexts == null){
            return;
        }

        // The child views below are searched inside this layout, not in the whole activity, which
        // keeps the three tables separate despite their shared ids.
        LinearLayout layout = (LinearLayout)findViewById(layoutId);
        //基準になる文字列
        String basicText = getString(R.string.deduction_insurance_fee1_103_patten1);
        //赤字
        int text_red = ContextCompat.getColor(this, R.color.red);

        // Pixel size again, matching the COMPLEX_UNIT_PX calls below.
        float fontSize = getResources().getDimension(R.dimen.large3);

        ((TextView) layout.findViewById(R.id.deduction_table_catch)).setText(resultTexts[0]);
        TextView title = (TextView)layout.findViewById(R.id.deduction_table_title);
        title.setText(resultTexts[1]);
        TextView tax1 = (TextView)layout.findViewById(R.id.deduction_table_tax1_text);
        tax1.setText(resultTexts[2]);
        tax1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        // Calling equals on the baseline means a cell equal to it keeps the layout's own color.
        // For example, if tax1 differs from the baseline but tax2 matches it, only tax1 is drawn
        // in red.
        if(!basicText.equals(resultTexts[2])){
            //色を変える
            tax1.setTextColor(text_red);
        }
        TextView tax2 = (TextView)layout.findViewById(R.id.deduction_table_tax2_text);
        tax2.setText(resultTexts[3]);
        tax2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        if(!basicText.equals(resultTexts[3])){
            //色を変える
            tax2.setTextColor(text_red);
        }
        TextView insuranceFee1 = (TextView)layout.findViewById(R.id.deduction_table_insurance_fee1_text);
        insuranceFee1.setText(resultTexts[4]);
        insuranceFee1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        if(!basicText.equals(resultTexts[4])){
            //色を変える
            insuranceFee1.setTextColor(text_red);
        }
        TextView insuranceFee2 = (TextView)layout.findViewById(R.id.deduction_table_insurance_fee2_text);
        insuranceFee2.setText(resultTexts[5]);
        insuranceFee2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        if(!basicText.equals(resultTexts[5])){
            //色を変える
            insuranceFee2.setTextColor(text_red);
        }
        // The other cell has no baseline comparison and is always drawn in red.
        TextView other = (TextView)layout.findViewById(R.id.deduction_table_other_text);
        other.setText(resultTexts[6]);
        other.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        other.setTextColor(text_red);
        ((TextView) layout.findViewById(R.id.deduction_table_cation_text)).setText(resultTexts[7]);

        ((TextView) layout.findViewById(R.id.deduction_table_catch_title)).setText(resultTexts[8]);
        // Kept in a variable, unlike the catch-title view, because it may be hidden below.
        TextView layout_title = (TextView)layout.findViewById(R.id.deduction_layout_title);
        layout_title.setText(resultTexts[9]);

        //キャッチ文が「なし」の時はtitleと表を消す
        if(resultTexts[0].equals("なし")){
            ((TableLayout)layout.findViewById(R.id.deduction_table)).setVisibility(View.GONE);
            layout_title.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            ((LinearLayout)layout.findViewById(R.id.deduction_catch_layout)).setVisibility(View.GONE);
        }
    }

    /**
     * Reacts only to request code 1010. Any result other than RESULT_OK, including a plain back
     * press in the child, finishes this screen too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1010) {
            if (resultCode != RESULT_OK) {
                //子activity側からのfinishされたらfinish
                finish();
            }
        }
    }

    /**
     * Handles the three section headers, the back button and the restart button. Only the header
     * taps change state, and that state is the open flags.
     */
    @Override
    public void onClick(View v) {
        ImageView arrow;
        switch (v.getId()) {
            case R.id.activity_common_header_back_button:
                // Same CLEAR_TOP with SINGLE_TOP navigation as the back key, so both ways back
                // behave alike.
                Intent intent = new Intent(this, DeductionSelectActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case R.id.fragment_deduction_button_restart:
                //最初から　preferenceの情報は消さずにactivityだけ立ち上げ直す
                startActivity(new Intent(this, DeductionDisclaimerActivity.class));
                // finish removes this result screen, so it is not left beneath the restarted flow.
                finish();
                break;
            // Toggles the 103 section. On the first tap the flag is false, so the layout becomes
            // VISIBLE with arrow_up and the flag turns true; the next tap reverses all three.
            case R.id.fragment_deduction_result_103:
                //103の時の処理
                arrow = (ImageView)findViewById(R.id.activity_deduction_answer_103_arrow);
                // The flag, not the view's actual visibility, decides the branch, so the flag and
                // the layout must stay changed together.
                if(expanded103){
                    //表を閉じる
                    ViewHelper.setVisibilityById(this, R.id.fragment_deduction_result_103_layout, View.GONE);
                    arrow.setImageResource(R.drawable.arrow_down);
                    expanded103 = false;
                }else{
                    //表を開く
                    ViewHelper.setVisibilityById(this, R.id.fragment_deduction_result_103_layout, View.VISIBLE);
                    arrow.setImageResource(R.drawable.arrow_up);
                    expanded103 = true;
                }
                break;
            // Same toggle for the 106 section, using its own layout, arrow and flag.
            case R.id.fragment_deduction_result_106:
                //106の処理
                arrow = (ImageView)findViewById(R.id.activity_deduction_answer_106_arrow);
                if(expanded106){
                    //表を閉じる
                    ViewHelper.setVisibilityById(this, R.id.fragment_deduction_result_106_layout, View.GONE);
                    arrow.setImageResource(R.drawable.arrow_down);
                    expanded106 = false;
                }else{
                    //表を開く
                    ViewHelper.setVisibilityById(this, R.id.fragment_deduction_result_106_layout, View.VISIBLE);
                    arrow.setImageResource(R.drawable.arrow_up);
                    expanded106 = true;
                }
                break;
            // Same toggle for the 130 section; any other clicked id falls through the switch with
            // no action.
            case R.id.fragment_deduction_result_130:
                //130の処理
                arrow = (ImageView)findViewById(R.id.activity_deduction_answer_130_arrow);
                if(expanded130){
                    //表を閉じる
                    ViewHelper.setVisibilityById(this, R.id.fragment_deduction_result_130_layout, View.GONE);
                    arrow.setImageResource(R.drawable.arrow_down);
                    expanded130 = false;
                }else{
                    //表を開く
                    ViewHelper.setVisibilityById(this, R.id.fragment_deduction_result_130_layout, View.VISIBLE);
                    arrow.setImageResource(R.drawable.arrow_up);
                    expanded130 = true;
                }
                break;
        }
    }
}
