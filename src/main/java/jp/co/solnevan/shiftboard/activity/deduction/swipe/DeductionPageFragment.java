/*
 * Shows one question of the deduction check inside a pager, choosing one of six layouts from the
 * page position passed to newInstance, and keeps the answer as a string in selectedValue. Answers
 * arrive three ways: the age picker calls onGoalSelected, the job picker dialog calls
 * onButtonClick, and the yes, no and not-student buttons go through onClick to updateSelection.
 * Each path stores the answer and reports it with the page number to the attached listener. null
 * and "-1" both count as unanswered; they keep the result button disabled at creation and lead to
 * default values and automatic pickers. The answer survives recreation through the saved state
 * bundle, and result and privacy-policy clicks are handed on to the hosting context.
 */
package jp.co.solnevan.shiftboard.activity.deduction.swipe;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.deduction.DeductionTaxCheckActivity;
import jp.co.solnevan.shiftboard.dto.view.SBViewPagerDto;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.util.ViewHelper;
import jp.co.solnevan.shiftboard.view.CustomJobPickerDialogFragment;
import jp.co.solnevan.shiftboard.view.picker.SBSalaryGoalPicker;

/**
 * 控除チェックの質問ページフラグメント
 */
public class DeductionPageFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener, SBSalaryGoalPicker.OnSalaryGoalPickerListener, DialogHelper2.DialogButtonListener {

    /**
     * Callback the host context implements to receive each answer; onAttach picks it up only when
     * the context implements it, and otherwise answers are not reported anywhere.
     */
    public interface OnValueChangedListener {
        /**
         * 現在表示中の質問と回答を返す
         *
         * @param page  質問ページ
         * @param value 回答
         */
        void onValueChanged(int page, String value);
    }

    /**
     * Both listeners stay null unless the attaching context implements the matching interface, so
     * every use below is null-checked.
     */
    private OnValueChangedListener listener;
    private View.OnClickListener externalClickListener;

    /**
     * ページ番号
     */
    private int pageType;
    /**
     * 選択済みの値
     */
    private String selectedValue;

    /**
     * Positive ボタン
     */
    private Button positiveButton;

    /**
     * Negative ボタン
     */
    private Button negativeButton;

    /**
     * Not Student ボタン
     */
    private Button notStudentButton;

    /**
     * 結果表示ボタン
     */
    private Button resultButton;

    /**
     * ページ番号と選択済みの値を指定してインスタンスを生成する
     *
     * @param type  ページ番号
     * @param value 選択済みの値
     */
    public static DeductionPageFragment newInstance(int type, String value) {
        // The page position travels inside the parcelable dto and the previous answer as a plain
        // string; both are read back in onCreateView, and arguments survive fragment recreation
        // where constructor fields would not.
        DeductionPageFragment fragment = new DeductionPageFragment();
        Bundle arguments = new Bundle();
        SBViewPagerDto dto = new SBViewPagerDto(type);
        arguments.putParcelable(SBViewPagerDto.class.getCanonicalName(), dto);
        arguments.putString("selectedValue", value);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * ボタンの選択状態を更新する
     */
    private void updateSelection(int buttonId) {
        // Colors are looked up through getContext(), so this must run while the fragment is
        // attached, as it does when called from click handling.
        int primaryColor = androidx.core.content.ContextCompat.getColor(getContext(), R.color.primary_primary);
        int whiteColor = androidx.core.content.ContextCompat.getColor(getContext(), R.color.white);

        // The pressed button gets white text and the others the primary color. An unknown id falls
        // into the default branch shared with the negative case, so it records "いいえ". Buttons
        // missing from the current layout are null and are skipped.
        switch(buttonId){
            case R.id.fragment_deduction_button_positive:
                selectedValue = "はい";
                if (positiveButton != null) {
                    positiveButton.setSelected(true);
                    positiveButton.setTextColor(whiteColor);
                }
                if (negativeButton != null) {
                    negativeButton.setSelected(false);
                    negativeButton.setTextColor(primaryColor);
                }
                if (notStudentButton != null) {
                    notStudentButton.setSelected(false);
                    notStudentButton.setTextColor(primaryColor);
                }
                break;
            case R.id.fragment_deduction_button_negative:
            default:
                selectedValue = "いいえ";
                if (positiveButton != null) {
                    positiveButton.setSelected(false);
                    positiveButton.setTextColor(primaryColor);
                }
                if (negativeButton != null) {
                    negativeButton.setSelected(true);
                    negativeButton.setTextColor(whiteColor);
                }
                if (notStudentButton != null){
                    notStudentButton.setSelected(false);
                    notStudentButton.setTextColor(primaryColor);
                }
                break;
            case R.id.fragment_deduction_button_not_student:
                selectedValue = "学生ではない";
                if (positiveButton != null) {
                    positiveButton.setSelected(false);
                    positiveButton.setTextColor(primaryColor);
                }
                if (negativeButton != null) {
                    negativeButton.setSelected(false);
                    negativeButton.setTextColor(primaryColor);
                }
                if (notStudentButton != null){
                    notStudentButton.setSelected(true);
                    notStudentButton.setTextColor(whiteColor);
                }
                break;
        }

        // The result button is only ever enabled here, never disabled, since every branch above
        // stores a non-null answer other than "-1".
        if (resultButton != null) {
            if (selectedValue != null && !"-1".equals(selectedValue)) {
                resultButton.setEnabled(true);
                resultButton.setOnClickListener(this);
            }
        }

        // 選択した値を通知
        if (listener != null) {
            listener.onValueChanged(pageType, selectedValue);
        }
    }

    /**
     * 選択中のButton系の設定をする
     *
     * @param selectedValue       選択中の値
     * @param primaryColor        プライマリカラー
     * @param whiteColor          ホワイトカラー
     */
    private void setButtonStates(String selectedValue, int primaryColor, int whiteColor) {
        // A null answer leaves both buttons as inflated. Any value other than "はい" or "いいえ",
        // including "学生ではない", clears both; the not-student button is not touched here, so
        // onCreateView sets its look before calling this.
        if (selectedValue != null) {
            switch (selectedValue) {
                case "はい":
                    if (positiveButton != null) {
                        positiveButton.setSelected(true);
                        positiveButton.setTextColor(whiteColor);
                    }
                    if (negativeButton != null) {
                        negativeButton.setSelected(false);
                        negativeButton.setTextColor(primaryColor);
                    }
                    break;
                case "いいえ":
                    if (positiveButton != null) {
                        positiveButton.setSelected(false);
                        positiveButton.setTextColor(primaryColor);
                    }
                    if (negativeButton != null) {
                        negativeButton.setSelected(true);
                        negativeButton.setTextColor(whiteColor);
                    }
                    break;
                default:
                    if (positiveButton != null) {
                        positiveButton.setSelected(false);
                        positiveButton.setTextColor(primaryColor);
                    }
                    if (negativeButton != null) {
                        negativeButton.setSelected(false);
                        negativeButton.setTextColor(primaryColor);
                    }
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 個別指定したcontextがリスナー実装するようにする
        if(context instanceof OnValueChangedListener) {
            listener = (OnValueChangedListener)context;
        }

        // 他にクリックイベントで使う場合
        if(context instanceof View.OnClickListener) {
            externalClickListener = (View.OnClickListener)context;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key as the argument so onCreateView can prefer it after recreation;
        // without it, a choice made after creation would fall back to the argument value.
        outState.putString("selectedValue", selectedValue);
    }

    @Override
    public void onGoalSelected(long selectedGoal, int viewID) {
        // The picker returns a long, stored as its decimal string, e.g. 35 becomes "35". viewID is
        // not used; every picker opened in this class is for the age row.
        this.selectedValue = String.valueOf(selectedGoal);

        // 値表示
        ViewHelper.setChildText(getView(), R.id.fragment_deduction_age_text, this.selectedValue);

        if (listener != null) {
            listener.onValueChanged(pageType, selectedValue);
        }
    }

    // -----
    // 以下、Fragmentとして枠組み的なメソッド
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Argument取得
        Bundle arguments = getArguments();
        // Arguments must be present; newInstance always sets them.
        selectedValue = arguments.getString("selectedValue");
        // Once the key exists the saved value wins, even when it is null.
        if (savedInstanceState != null && savedInstanceState.containsKey("selectedValue")) {
            selectedValue = savedInstanceState.getString("selectedValue");
        }

        SBViewPagerDto viewPagerDto = arguments.getParcelable(SBViewPagerDto.class.getCanonicalName());
        // Layouts run one ahead of positions: position 0, or any value outside 1 to 5, uses page1,
        // and 1 through 5 use page2 through page6, e.g. position 3 inflates page4. pageType keeps
        // the raw position and stays 0 when the dto is missing.
        int layoutId = R.layout.fragment_deduction_page1;
        if (viewPagerDto != null) {
            pageType = viewPagerDto.position;
            switch (viewPagerDto.position) {
                case 1:
                    layoutId = R.layout.fragment_deduction_page2;
                    break;
                case 2:
                    layoutId = R.layout.fragment_deduction_page3;
                    break;
                case 3:
                    layoutId = R.layout.fragment_deduction_page4;
                    break;
                case 4:
                    layoutId = R.layout.fragment_deduction_page5;
                    break;
                case 5:
                    layoutId = R.layout.fragment_deduction_page6;
                    break;
                default:
                    break;
            }
        }
        // inflate
        View view = inflater.inflate(layoutId, container, false);

        positiveButton = (Button) view.findViewById(R.id.fragment_deduction_button_positive);
        if(positiveButton != null) {
            positiveButton.setOnClickListener(this);
        }
        negativeButton = (Button) view.findViewById(R.id.fragment_deduction_button_negative);
        if (negativeButton != null) {
            negativeButton.setOnClickListener(this);
        }
        // 色の反映
        int primaryColor = androidx.core.content.ContextCompat.getColor(view.getContext(), R.color.primary_primary);
        int whiteColor = androidx.core.content.ContextCompat.getColor(view.getContext(), R.color.white);

        switch(layoutId){
            case R.layout.fragment_deduction_page1:
                // 年齢
                ViewHelper.setOnClick(view.findViewById(R.id.fragment_deduction_age_layout), this);
                // An unanswered age page is set to 20 and opens the picker preset to 20 at once;
                // the tag lookup skips this when a dialog with the shared tag already exists in
                // the child fragment manager. The default is not reported to the listener until
                // the picker returns.
                if(selectedValue == null || "-1".equals(selectedValue)){
                    selectedValue = "20";
                    if (getChildFragmentManager().findFragmentByTag(androidx.fragment.app.DialogFragment.class.getCanonicalName()) == null) {
                        SBSalaryGoalPicker.newInstance(R.id.fragment_deduction_age_layout, 3, 1, getString(R.string.deduction_result_question_1), Long.valueOf("20")).show(getChildFragmentManager(), androidx.fragment.app.DialogFragment.class.getCanonicalName());
                    }
                }
                ViewHelper.setChildText(view, R.id.fragment_deduction_age_text, selectedValue);
                break;
            case R.layout.fragment_deduction_page2:
                // 職業の選択
                ViewHelper.setOnClick(view.findViewById(R.id.tv_type), this);
                // The job row shows the stored answer; tapping it opens the job picker in onClick.
                ViewHelper.setChildText(view, R.id.tv_type, selectedValue);
                break;
            case R.layout.fragment_deduction_page3:
            case R.layout.fragment_deduction_page4:
            case R.layout.fragment_deduction_page5:
            case R.layout.fragment_deduction_page6:
                // ボタン形式の質問の共通処理
                if(layoutId == R.layout.fragment_deduction_page3){
                    // Only page3 carries the not-student choice, and its selected look is applied
                    // here because setButtonStates handles only the positive and negative buttons.
                    notStudentButton = (Button) view.findViewById(R.id.fragment_deduction_button_not_student);
                    if (notStudentButton != null){
                        notStudentButton.setOnClickListener(this);
                        if ("学生ではない".equals(selectedValue)) {
                            notStudentButton.setSelected(true);
                            notStudentButton.setTextColor(whiteColor);
                        }
                    }
                }
                // 選択中の状態を反映
                setButtonStates(selectedValue, primaryColor, whiteColor);
                break;
            default:
                break;
        }

        // 結果を見るボタン
        resultButton = (Button) view.findViewById(R.id.fragment_deduction_button_result);
        // Disabled at creation while unanswered; later only updateSelection enables it, as the
        // picker callbacks leave it unchanged.
        if (resultButton != null) {
            if (selectedValue != null && !"-1".equals(selectedValue)) {
                resultButton.setEnabled(true);
                resultButton.setOnClickListener(this);
            } else {
                resultButton.setEnabled(false);
            }
        }

        // プライバシーポリシー
        TextView privacyPolicy = (TextView) view.findViewById(R.id.fragment_deduction_privacy_policy);
        // Pages without a privacy-policy link simply return null here.
        if (privacyPolicy != null) {
            privacyPolicy.setOnClickListener(this);
            // 下線を追加
            privacyPolicy.setPaintFlags(privacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        return view;
    }

    /**
     * onClick
     *
     * @param view View
     */
    @Override
    public void onClick(View view) {
        // Every clickable view in this fragment routes here by id; each picker branch first checks
        // the shared tag so no new picker is shown while one with that tag exists.
        switch (view.getId()) {
            case R.id.fragment_deduction_age_layout:
                // The picker is preset from the stored answer: "-1" becomes 20, while "35" stays
                // 35.
                if (getChildFragmentManager().findFragmentByTag(androidx.fragment.app.DialogFragment.class.getCanonicalName()) == null) {
                    // 未選択の場合は20を初期値にする
                    SBSalaryGoalPicker.newInstance(view.getId(), 3, 1, getString(R.string.deduction_result_question_1), Long.valueOf("-1".equals(selectedValue) ? "20" : selectedValue)).show(getChildFragmentManager(), androidx.fragment.app.DialogFragment.class.getCanonicalName());
                }
                break;
            case R.id.fragment_deduction_button_positive:
            case R.id.fragment_deduction_button_negative:
            case R.id.fragment_deduction_button_not_student:
                updateSelection(view.getId());
                break;
            case R.id.tv_type:
                if (getChildFragmentManager().findFragmentByTag(androidx.fragment.app.DialogFragment.class.getCanonicalName()) == null) {
                    // The picker gets a fresh copy of CHOICE_LABEL_LIST each time; the chosen job comes
                    // back through onButtonClick.
                    CustomJobPickerDialogFragment.newInstance(new ArrayList<>(DeductionTaxCheckActivity.CHOICE_LABEL_LIST), false, "職業を選択して下さい").show(getChildFragmentManager(), androidx.fragment.app.DialogFragment.class.getCanonicalName());
                }
                break;
            case R.id.fragment_deduction_button_result:
                // 親要素のclickListenerに移す
                if (externalClickListener != null) {
                    externalClickListener.onClick(view);
                }
                break;
            // Privacy-policy taps go to the host the same way as the result button; this fragment
            // handles neither itself.
            case R.id.fragment_deduction_privacy_policy:
                if (externalClickListener != null) {
                    externalClickListener.onClick(view);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /**
     * 職業選択ダイアログのボタン押下時
     *
     * @param dialog     Dialog
     * @param which      which
     * @param selectItem 値
     */
    @Override
    public void onButtonClick(DialogInterface dialog, int which, Object selectItem) {
        // A non-string item keeps the previous answer, yet the dialog is still dismissed and the
        // unchanged value is still reported.
        if (selectItem instanceof String) {
            selectedValue = (String) selectItem;
            ViewHelper.setChildText(getView(), R.id.tv_type, selectedValue);
        }
        dialog.dismiss();

        if (listener != null) {
            listener.onValueChanged(pageType, selectedValue);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // 選択しているposの分けてダイアログを表示させる
        switch (position) {
            case 0:
                // 未選択の場合
                if (selectedValue == null || "-1".equals(selectedValue)) {
                    // The default is stored and shown but not sent to the listener; only a pick
                    // from the dialog reports it through onGoalSelected.
                    selectedValue = "20";

                    if (getChildFragmentManager().findFragmentByTag(androidx.fragment.app.DialogFragment.class.getCanonicalName()) == null) {
                        SBSalaryGoalPicker.newInstance(R.id.fragment_deduction_age_layout, 3, 1, getString(R.string.deduction_result_question_1), Long.valueOf(selectedValue)).show(getChildFragmentManager(), androidx.fragment.app.DialogFragment.class.getCanonicalName());
                    }
                    ViewHelper.setChildText(getView(), R.id.fragment_deduction_age_text, selectedValue);
                }
                break;
            case 1:
                if(selectedValue == null || "-1".equals(selectedValue)){
                    // The prompt text is stored as the answer, shown on the job row and passed to
                    // the picker; since it is neither null nor "-1", this branch does not run
                    // again on a later call.
                    selectedValue = "職業を選択して下さい";

                    if (getChildFragmentManager().findFragmentByTag(androidx.fragment.app.DialogFragment.class.getCanonicalName()) == null) {
                        CustomJobPickerDialogFragment.newInstance(
                                new ArrayList<>(DeductionTaxCheckActivity.CHOICE_LABEL_LIST),
                                false,
                                selectedValue
                        ).show(getChildFragmentManager(), androidx.fragment.app.DialogFragment.class.getCanonicalName());
                    }
                    ViewHelper.setChildText(getView(), R.id.tv_type, selectedValue);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}
}
