/*
 * Runs a six-question survey on a ViewPager whose pages are revealed one at a time. Each
 * DeductionPageFragment reports its choice through onValueChanged, which records it in the shared
 * answers array and, for each question before the last, widens the adapter's page count and swipes
 * forward. The answers array comes from the launching intent, is replaced by saved state on
 * recreation, and is otherwise filled with "-1" per question. The result button first posts an
 * agreement record, and only when that request succeeds are the answers joined, classified into a
 * pattern number, saved to preferences and handed to the result screen before this activity
 * finishes.
 */
package jp.co.solnevan.shiftboard.activity.deduction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.deduction.swipe.DeductionPageFragment;
import jp.co.solnevan.shiftboard.api.ApiUtil;
import jp.co.solnevan.shiftboard.repository.AgreeRecord;
import jp.co.solnevan.shiftboard.repository.AgreeRecordRepository;
import jp.co.solnevan.shiftboard.result.ApiException;
import jp.co.solnevan.shiftboard.result.Result;
import jp.co.solnevan.shiftboard.utilx.PolicyLinks;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ViewHelper;

/**
 * 扶養にかかる自動計算のアンケート画面
 */
public class DeductionTaxCheckActivity extends BaseTabFragmentActivity implements
    View.OnClickListener, DeductionPageFragment.OnValueChangedListener {
  /**
   * computePattern compares answers[1] against entries 0 to 3 by position, so reordering or
   * inserting entries changes the pattern a user gets.
   */
  private static final String[] CHOICE_LABELS = new String[] {
      "高校生", "短大生/専門学校生", "大学生/大学院生",
      "主婦/主夫", "フリーター",
      "派遣社員/契約社員/正社員", "その他" };
  /**
   * Public read-only view over a copy of the labels, so other code cannot alter the array
   * computePattern depends on.
   */
  public static final List<String> CHOICE_LABEL_LIST =
      Collections.unmodifiableList(new ArrayList<>(Arrays.asList(CHOICE_LABELS)));

  /**
   * Six page indicators, index-aligned with the pager pages and filled in setupPager.
   */
  private final List<View> indicators = new ArrayList<>();
  private ViewPager viewPager;
  private QuestionPagerAdapter pagerAdapter;
  private final AgreeRecordRepository agreeRecordRepository = new AgreeRecordRepository(this);

  /**
   * One answer string per question, indexed 0 to 5; QuestionPagerAdapter and computePattern read
   * up to index 5, so the array needs at least six entries.
   */
  private String[] answers;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_deduction_tax_check);

    answers = this.getIntent().getStringArrayExtra(
        "jp.co.solnevan.shiftboard.activity.deduction.INTENT_ANSWER_SELECTED");
    // A recreated screen keeps the answers its pages still show (DeductionPageFragment saves its
    // own answer too).
    if (savedInstanceState != null) {
      answers = savedInstanceState.getStringArray("answers");
    }

    if (answers == null) {
      // An unanswered "-1" matches no label and no "はい", so computePattern treats it like any
      // other non-matching answer.
      answers = new String[]{"-1", "-1", "-1", "-1", "-1", "-1"};
    }

    setupHeader();
    setupPager();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Read back in onCreate, where it takes precedence over the intent extra when the activity is
    // recreated.
    outState.putStringArray("answers", answers);
  }

  /**
   * ヘッダ設定
   */
  private void setupHeader() {
    ViewHelper.setOnClickById(this, R.id.activity_common_header_back_button, this);
  }

  /**
   * ViewPager設定
   */
  private void setupPager() {
    indicators.clear();
    indicators.add(findViewById(R.id.activity_deduction_tax_check_indicator1));
    indicators.add(findViewById(R.id.activity_deduction_tax_check_indicator2));
    indicators.add(findViewById(R.id.activity_deduction_tax_check_indicator3));
    indicators.add(findViewById(R.id.activity_deduction_tax_check_indicator4));
    indicators.add(findViewById(R.id.activity_deduction_tax_check_indicator5));
    indicators.add(findViewById(R.id.activity_deduction_tax_check_indicator6));

    viewPager = findViewById(R.id.fragment_composite_central_pager);

    pagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager(), answers);
    // Only the first question is reachable at start; onValueChanged widens this as answers arrive.
    pagerAdapter.setCount(1);
    // A limit of 6 keeps every question page attached while the user moves between them, so
    // earlier pages keep their state.
    viewPager.setOffscreenPageLimit(6);
    viewPager.setAdapter(pagerAdapter);

    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int position) {
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Enables just the indicator for the page at the scroll's left edge; the count never
        // exceeds six, keeping the index within the six indicators.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
          indicators.get(i).setEnabled(i == position);
        }
      }

      @Override
      public void onPageSelected(int position) {
        // The fragment is looked up by position in the fragment manager's list, so this relies on
        // that list holding the pages in page order.
        Fragment fragment = getSupportFragmentManager().getFragments().get(position);
        if (fragment instanceof ViewPager.OnPageChangeListener) {
          ((ViewPager.OnPageChangeListener) fragment).onPageSelected(position);
        }
      }
    });
  }

  /**
   * クリックイベント
   *
   * @param v クリックされたView
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.activity_common_header_back_button: {
        // 選択画面に遷移する
        Intent intent = new Intent(this, DeductionSelectActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing selection screen in the back stack,
        // removing this and any activity above it, instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        break;
      }
      case R.id.fragment_deduction_button_result: {
        // The progress dialog stays up until handleResult dismisses it on either outcome; the
        // observer is tied to this activity's lifecycle.
        showDialog();
        agreeRecordRepository
            .addAgreeRecord(this, new AgreeRecord("sbd-ts-4003", "sb_sal_004"))
            .observe(this, result -> handleResult(result));
        break;
      }
      case R.id.fragment_deduction_privacy_policy:
        PolicyLinks.openPrivacyPolicy(this);
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // When the screen started with this request code returns anything other than RESULT_OK, this
    // screen closes as well.
    if (requestCode == 1010) {
      if (resultCode != Activity.RESULT_OK) {
        finish();
      }
    }
  }

  private void handleResult(Result result) {
    // A failure is expected to carry an ApiException whose error response goes to the shared API
    // error handler; in that case the answers are not saved and the screen stays.
    dismissDialog();
    if (result instanceof Result.Success) {
      saveAnswersAndNext();
    } else if (result instanceof Result.Failure) {
      ApiUtil.handlerError(this, ((ApiException) ((Result.Failure) result).exception).errorResponse);
    }
  }

  /**
   * 選択結果を保存し、画面遷移を行う。
   *
   */
  private void saveAnswersAndNext() {
    // Every answer is followed by a comma, so six unanswered questions give "-1,-1,-1,-1,-1,-1,".
    StringBuilder sb = new StringBuilder();

    for (String answer : answers) {
      sb.append(answer).append(",");
    }

    // 既存の保存データを一度消去する
    PreferenceHelper.removePreference(this, "KEY_DEDUCTION_QUESTION_ANSWER");
    // The sent-answers key is cleared here and not rewritten, so it stays absent until other code
    // sets it.
    PreferenceHelper.removePreference(this, "KEY_DEDUCTION_QUESTION_ANSWER_SEND");
    PreferenceHelper.removePreference(this, "KEY_DEDUCTION_QUESTION_PATTERN");

    int pattern = computePattern();

    PreferenceHelper.putStringPreference(this, "KEY_DEDUCTION_QUESTION_ANSWER",
        sb.toString());
    PreferenceHelper.putIntPreference(this, "KEY_DEDUCTION_QUESTION_PATTERN",
        pattern);

    AnalyticsTracker.trackActivityEvent(this,
        AnalyticsTracker.TrackingEvents.taxAgreeShowResultTouch);

    Intent intent = new Intent(this, DeductionTaxCheckResultActivity.class);
    // Start mode 1 is passed to the result screen, and finish() then drops this survey from the
    // back stack.
    intent.putExtra("jp.co.solnevan.shiftboard.activity.deduction.START_MODE", 1);
    startActivity(intent);

    finish();
  }

  /**
   * Label 0, 1 or 2 in answers[1] gives 6 when answers 2 to 5 are all "はい" and 5 otherwise; label
   * 3 gives 1 or 2, and any other value gives 3 or 4, both judged on answers 3 to 5 only. For
   * example, label 2 with answers[4] not "はい" gives 5, while "-1" in answers[1] with answers 3 to
   * 5 all "はい" gives 3.
   */
  private int computePattern() {
    // 2問目の回答と以降の回答からパターン番号(1〜6)を決める
    if (CHOICE_LABELS[0].equals(answers[1])
        || CHOICE_LABELS[1].equals(answers[1])
        || CHOICE_LABELS[2].equals(answers[1])) {
      if ("はい".equals(answers[2]) && "はい".equals(answers[3]) && "はい".equals(answers[4]) && "はい".equals(answers[5])) {
        return 6;
      } else {
        return 5;
      }
    } else if (CHOICE_LABELS[3].equals(answers[1])) {
      if ("はい".equals(answers[3]) && "はい".equals(answers[4]) && "はい".equals(answers[5])) {
        return 1;
      } else {
        return 2;
      }
    } else {
      if ("はい".equals(answers[3]) && "はい".equals(answers[4]) && "はい".equals(answers[5])) {
        return 3;
      } else {
        return 4;
      }
    }
  }

  /**
   * バックキー 1ページ目以外はページを戻す。1ページ目ではActivityが終了する
   *
   * @param keyCode keyCode
   * @param event   キーイベント
   * @return 処理結果
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK && viewPager.getCurrentItem() != 0) { //1ページ目が表示されている時以外、ページを戻す
      viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (getSupportFragmentManager().getFragments() != null) {
      // 表示中以外のページの子Fragmentに対して処理を行う
      for (int pageIndex = 0; pageIndex <= getSupportFragmentManager().getFragments().size() - 1; pageIndex++) {
        if (viewPager.getCurrentItem() == pageIndex) {
          continue;
        }
        if (getSupportFragmentManager().getFragments().get(pageIndex).getChildFragmentManager().getFragments() != null) {
          for (Fragment childFragment : getSupportFragmentManager().getFragments().get(pageIndex).getChildFragmentManager()
              .getFragments()) {
            if (childFragment instanceof DialogFragment) {
              ((DialogFragment) childFragment).dismiss();
            }
          }
        }
      }
    }

  }

  @Override
  public void onValueChanged(int index, String value) {
    answers[index] = value;

    // The pager grows only when the next page is not yet reachable and the answer is not the last
    // one (index 5). E.g. answering index 0 with count 1 sets count 2 and moves to page 1;
    // changing an earlier answer later updates it without moving, and the count tops out at 6.
    if (pagerAdapter.getCount() < index + 2 && index < 5) {
      pagerAdapter.setCount(index + 2);
      pagerAdapter.notifyDataSetChanged();
      // ここでページ遷移
      viewPager.setCurrentItem(index + 1, true);
    }
  }

  /**
   * All six page fragments are built up front, each given its index and stored answer, while count
   * limits how many the pager exposes.
   */
  private static class QuestionPagerAdapter extends FragmentPagerAdapter {
    private final List<DeductionPageFragment> fragments = new ArrayList<>();
    private int count = 1;

    QuestionPagerAdapter(FragmentManager fm, String[] answers) {
      super(fm);
      for (int i = 0; i < 6; i++) {
        fragments.add(DeductionPageFragment.newInstance(i, answers[i]));
      }
    }

    @Override
    public Fragment getItem(int position) {
      return fragments.get(position);
    }

    /**
     * Callers must follow with notifyDataSetChanged for the pager to pick up a changed count, as
     * onValueChanged does.
     */
    void setCount(int count) {
      this.count = count;
    }

    @Override
    public int getCount() {
      return count;
    }
  }
}
