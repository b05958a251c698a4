/*
 * Shows the disclaimer for the take-home pay calculation and forwards the answers chosen on the
 * earlier screen to the tax check screen. onCreate reads the optional answer array from the
 * launching intent into selectedAnswers, and the start button's click handler passes that same
 * array on under the same extra key.
 */
package jp.co.solnevan.shiftboard.activity.deduction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.util.ViewHelper;

/**
 * 手取り計算の免責事項画面
 */
public class DeductionDisclaimerActivity extends BaseTabFragmentActivity
    implements View.OnClickListener
{
    /**
     * 選んだ選択肢
     */
    private String[] selectedAnswers = null;

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.activity_deduction_select_button_start:
                // 前の画面から選んだ選択肢のデータを渡す
                Intent intent = new Intent(this, DeductionTaxCheckActivity.class);
                // selectedAnswers stays null when the launching intent carried no such extra, so
                // null is what gets forwarded then.
                intent.putExtra("jp.co.solnevan.shiftboard.activity.deduction.INTENT_ANSWER_SELECTED", selectedAnswers);
                startActivity(intent);

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deduction_disclaimer);

        // 選んだ選択肢を取得
        Intent intent = getIntent();
        if (intent.hasExtra("jp.co.solnevan.shiftboard.activity.deduction.INTENT_ANSWER_SELECTED")) {
            selectedAnswers = intent.getStringArrayExtra("jp.co.solnevan.shiftboard.activity.deduction.INTENT_ANSWER_SELECTED");
        }

        // スタートボタンを押したら、税金チェック画面に遷移します
        ViewHelper.setOnClickById(this, R.id.activity_deduction_select_button_start, this);
    }

}
