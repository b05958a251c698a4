/*
 * Shows one month's or one year's income page inside SalaryCalculatorActivity's pager: a header
 * with a pie chart, the goal, the income to date and the actual income, a list of per-group
 * salaries from GroupSalaryAdapter, and a footer with totals and deduction buttons. onCreateView
 * reads year, month and an optional expected salary from the arguments. It pulls the goal, actual
 * and total DTOs from the activity, fills every text, sets the pie's data and then calls
 * updateSalaryState. That method uses a per-page status kept in the activity to choose between
 * replaying the pie, to-date, difference and actual-income animations and drawing the final state
 * at once. ActualSalaryStore keeps each year's actual income as a JSON list in preferences, so a
 * yearly page animates actual income only when the value has grown since it was last shown.
 */
package jp.co.solnevan.shiftboard.activity.salary.swipe;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.deduction.DeductionSelectActivity;
import jp.co.solnevan.shiftboard.activity.salary.SalaryCalculatorActivity;
import jp.co.solnevan.shiftboard.activity.salary.adapter.GroupSalaryAdapter;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.dto.ws.goal.GoalListDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupSalaryActualDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupSalaryTotalDto;
import jp.co.solnevan.shiftboard.settings.AppPreferences;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.util.DisplayFormats;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent2;
import jp.co.solnevan.shiftboard.util.ViewHelper;
import jp.co.solnevan.shiftboard.view.SBPieChartView;
import jp.co.solnevan.shiftboard.view.picker.SBSalaryGoalPicker;

/**
 * 収入管理のフラグメント
 */
public class SalaryGraphFragment extends Fragment implements View.OnClickListener,
		SBSalaryGoalPicker.OnSalaryGoalPickerListener, GroupSalaryAdapter.SalaryActualListener {

	/**
	 * Copied into refreshDelay in onCreateView when the activity holds a non-zero target figure
	 * for this page, so showIncreaseToasts waits two seconds. Otherwise the delay stays 0.
	 */
	private static final long RESTART_ANIMATION_DELAY_MSEC = 2000;

	/**
	 * 1 selects a monthly page and 0 a yearly page. onCreateView replaces it with the activity's
	 * tab mode, and every key lookup, format and status call uses it.
	 */
	private int salaryType = 1;
	private SalaryCalculatorActivity activity;

	private GroupSalaryAdapter groupAdapter;
	private View graphItemView;
	private View footerView;

	/**
	 * Percent of the goal reached by totalSalary, e.g. 150000 against a 100000 goal gives 150. A
	 * value of 0 (no goal or no income) makes refreshSalary and resetPieChart skip the pie.
	 */
	private float pieProgress = 0;
	private long prospectsSalary = 0L;
	private long targetFigure = 0L;// 目標金額
	private long totalSalary = 0L;
	private long salaryToDate = 0L;// 今日までの収入
	/**
	 * Clamped copy of rotatingAmount. While it is non-zero, the to-date count-up and the "+"
	 * difference animation run; startDifferenceAnimation clears it so the difference plays once.
	 */
	private long salaryDifference = 0L;
	/**
	 * Non-zero target figure that the activity holds for this page. The to-date text starts at the
	 * total minus this value and counts up, and startDifferenceAnimation resets it to 0 once used.
	 */
	private long rotatingAmount = 0L;
	private String year = "0";
	private String month = "0";
	/**
	 * Delay in milliseconds before showIncreaseToasts on monthly pages: 0, or
	 * RESTART_ANIMATION_DELAY_MSEC when a rotating amount exists.
	 */
	private int refreshDelay = 0;
	private AlphaAnimation prevFadeAnimation;
	private AlphaAnimation nextFadeAnimation;
	/**
	 * Duration shared by the pie, to-date and difference animators. startPieAnimation recomputes
	 * it, so the other two have to start after it to stay in step.
	 */
	private int animationDuration = 1000;
	/**
	 * True only when the arguments carry KEY_SALARY_DATA. Without it the texts get null amounts
	 * and a tap on the goal shows a refusal dialog instead of the picker.
	 */
	private boolean hasSalaryData;
	/**
	 * Decimal string from the totals DTO, or null. When it is empty or null, the header uses the
	 * main-only layout and no actual-income animation is prepared.
	 */
	private String actualSalary;// 実収入
	/**
	 * Ensures the pie's update listener starts the actual-income animator at most once.
	 */
	private boolean actualAnimStarted;

	private SBPieChartView pieChart;
	private TextView actualSalaryText;
	private TextView subSalaryText;
	private TextView mainSalaryText;

	private View prevButton;
	private View nextButton;

	private ValueAnimator actualAnimator;
	private ValueAnimator pieAnimator;
	private ValueAnimator salaryAnimator;
	private ValueAnimator differenceAnimator;

	private View addGroupButton;

	/**
	 * 店舗が未登録の場合に表示するView
	 */
	private View noShopLayout;

	/**
	 * 所得情報の表示部のView
	 */
	private View matrixLayout;

	/**
	 * Footer button that opens DeductionSelectActivity; updateDeductionButtons decides whether it
	 * is shown.
	 */
	private Button deductionButton = null;

	/**
	 * Footer button that asks to hide the deduction buttons through a confirm dialog and a
	 * broadcast.
	 */
	private View taxHideButton = null;

	// 実収入をアニメーションで表示するかのフラグ
	private boolean actualDisplayed = false;

	/**
	 * The two values of AppPreferences.nameDeductionState: deleteReceiver writes HIDE, and
	 * updateDeductionButtons shows the buttons only for SHOW.
	 */
	private static final int DEDUCTION_STATE_SHOW = 0; // 表示状態

	private static final int DEDUCTION_STATE_HIDE = 1; // 非表示状態

	/**
	 * Dialogのボタンリスナー
	 */
	DialogHelper2.DialogButtonListener dialogListener = new DialogHelper2.DialogButtonListener() {
		@Override
		public void onButtonClick(DialogInterface dialog, int which, Object obj) {
			// The two buttons differ only in the last flag passed to updateTargetFigure, "1" for
			// OK and "0" for the other button. obj is the picked goal value that onGoalSelected
			// handed to showTwoButtonDialog.
			switch (which) {
			case R.string.process_kind_ok:
				activity.updateTargetFigure(year, month, String.valueOf(obj), "1");
				break;

			case R.string.process_kind_ng:
				activity.updateTargetFigure(year, month, String.valueOf(obj), "0");
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 実収入のカウントアップアニメーションを準備する
	 */
	private void prepareActualAnimation() {
		// Parses actualSalary, so it has to be non-empty. updateSalaryState calls this only when
		// actualDisplayed is true, and onCreateView sets that flag only for a non-empty actual.
		final int actual = DisplayFormats.clampInt(Long.parseLong(actualSalary), salaryType);
		actualAnimator = ValueAnimator.ofInt(0, actual);
		// The duration grows with how far the actual lands past the goal: 250 percent of the goal
		// gives 2500 ms, while anything up to 100 percent keeps 1000 ms.
		float progress = targetFigure != 0L ? (float) actual / targetFigure * 100.0F : 0.0F;
		actualAnimator.setDuration(progress > 100.0F ? (int) (progress * 10.0F) : 1000);
		actualAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				int amount = (Integer) animator.getAnimatedValue();
				// Caps the displayed amount at the final actual so the text and arc never
				// overshoot.
				if (amount >= actual) {
					amount = actual;
				}
				actualSalaryText.setText(DisplayFormats.formatAmountSpan(
						getContext(), Long.valueOf(amount), salaryType,
						R.style.salary_large4_span,
						R.style.salary_big_large2_span));
				// The result arc is the amount as a percent of the goal, with a floor of 0.1 like
				// the pie progress. It is 0 before flooring when there is no goal.
				float angle = targetFigure != 0L ? (float) amount / targetFigure * 100.0F : 0.0F;
				pieChart.setResultAngle(angle < 0.1 ? 0.1F : angle);
				pieChart.refreshDrawableState();
			}
		});
	}

	/**
	 * フェードインアニメーションを実行し、アニメーション終了後にViewの表示を行う
	 * 
	 * @param view
	 *            フェードインアニメーションを実行するView
	 */
	private void fadeInNextButton(final View view) {
		// Only a button that is currently INVISIBLE fades in. It becomes VISIBLE once the
		// animation ends, and the field keeps the animation so cancelFadeAnimations can stop it.
		if (view.getVisibility() == View.INVISIBLE) {
			nextFadeAnimation = new AlphaAnimation(0.0f, 1.0f);
			nextFadeAnimation.setDuration(500L);
			nextFadeAnimation.setStartOffset(100L);
			nextFadeAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.VISIBLE);
				}
			});
			view.startAnimation(nextFadeAnimation);
		}
	}

	/**
	 * フェードインアニメーションを実行し、アニメーション終了後にViewの表示を行う
	 * 
	 * @param view
	 *            フェードインアニメーションを実行するView
	 */
	private void fadeInPrevButton(final View view) {
		// Same as fadeInNextButton. Its own field lets each button fade and be cancelled on its
		// own.
		if (view.getVisibility() == View.INVISIBLE) {
			prevFadeAnimation = new AlphaAnimation(0.0f, 1.0f);
			prevFadeAnimation.setDuration(500L);
			prevFadeAnimation.setStartOffset(100L);
			prevFadeAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.VISIBLE);
				}
			});
			view.startAnimation(prevFadeAnimation);
		}
	}

	/**
	 * 年月を指定してインスタンスを生成
	 * 
	 * @param year
	 *            表示する年
	 * @param month
	 *            表示する月
	 * @return インスタンス
	 */
	public static SalaryGraphFragment newInstance(String year, String month) {

		// These keys are read back in onCreateView. Without KEY_SALARY_DATA the page treats itself
		// as having no salary data.
		final Bundle args = new Bundle();
		args.putString("KEY_SALARY_YEAR", year);
		args.putString("KEY_SALARY_MONTH", month);

		final SalaryGraphFragment salaryGraphFragment = new SalaryGraphFragment();
		salaryGraphFragment.setArguments(args);

		return salaryGraphFragment;
	}

	public static SalaryGraphFragment newInstance(String year, String month, long salary) {
		final Bundle args = new Bundle();
		args.putString("KEY_SALARY_YEAR", year);
		args.putString("KEY_SALARY_MONTH", month);
		// The salary is stored as a string and parsed with Long.parseLong in onCreateView.
		args.putString("KEY_SALARY_DATA", String.valueOf(salary));

		final SalaryGraphFragment salaryGraphFragment = new SalaryGraphFragment();
		salaryGraphFragment.setArguments(args);

		return salaryGraphFragment;
	}

	/**
	 * Has to run after activity is assigned, because it inflates with the activity and
	 * updateDeductionButtons reads activity.getSalaryTotal(). Every button is wired to this
	 * fragment's onClick.
	 */
	private View createFooterView() {
		View view = View.inflate(activity, R.layout.footer_salary_calculator, null);

		addGroupButton = view.findViewById(R.id.btn_add_group);
		addGroupButton.setOnClickListener(this);

		taxHideButton = view.findViewById(R.id.footer_tax_and_insurance_hide_button);
		taxHideButton.setOnClickListener(this);

		deductionButton = (Button) view.findViewById(R.id.footer_deduction_button);
		deductionButton.setOnClickListener(this);

		updateDeductionButtons();

		matrixLayout = view.findViewById(R.id.adapter_salary_calculator_footer_matrix_layout);
		View footerDifferenceTextView = view.findViewById(R.id.adapter_salary_calculator_footer_salary_difference_textview);
		footerDifferenceTextView.setOnClickListener(this);
		noShopLayout = view.findViewById(R.id.adapter_salary_calculator_footer_no_shop_layout);
		return view;
	}

	/**
	 * Compares the actual income saved for this year by saveLastDisplayYear with the current one,
	 * treating a missing entry as 0. For example, stored 120000 against current 150000 returns
	 * true; equal values return false.
	 */
	private boolean needsActualUpdate() {
		String storedJson = PreferenceHelper.getStringPreference(getContext(), "SALARY_CALCULATOR_LAST_DISPLAY_YEAR_ACTUAL");
		ActualSalaryStore store = new ActualSalaryStore();
		store.load(storedJson);

		String storedActual = store.getActualFor(year);
		long stored = TextUtils.isEmpty(storedActual) ? 0L : Long.parseLong(storedActual);
		long actual = Long.parseLong(actualSalary);
		return stored < actual;
	}

	/**
	 * ログ送信用の年(月)の数値キーを生成する
	 */
	private static Long buildSalaryKey(int salaryType, String year, String month) {
		// A monthly key pads the month to two digits, so month "3" appends "03" to the year and
		// gives a six-digit number. A yearly key is the year alone.
		String suffix = salaryType == 1
				? (month.length() == 1 ? "0" + month : month) : "";
		return Long.parseLong(year + suffix);
	}

	/**
	 * 税チェックボタンの表示判断
	 */
	private void updateDeductionButtons() {
		// 税チェックボタンの表示判断を行う
		if (activity.getSalaryTotal() != null) {
			// Only when totals are loaded does the saved state decide. Without totals both buttons
			// are hidden, whatever was saved.
			int state = new AppPreferences(activity).nameDeductionState;
			if (state == DEDUCTION_STATE_SHOW) {
				deductionButton.setVisibility(View.VISIBLE);
				taxHideButton.setVisibility(View.VISIBLE);
			} else {
				deductionButton.setVisibility(View.GONE);
				taxHideButton.setVisibility(View.GONE);
			}
		} else {
			deductionButton.setVisibility(View.GONE);
			taxHideButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 今日までの収入のテキストをセットする
	 * 
	 * @param salary
	 *            表示させる金額
	 */
	private void setSalaryText(Long salary) {
		// Writes to the large main-only text when there is no actual income and to the smaller sub
		// text otherwise, matching the layout onCreateView made visible. A null salary is passed
		// straight to formatAmountSpan.
		if (TextUtils.isEmpty(actualSalary)) {
			mainSalaryText.setText(DisplayFormats.formatAmountSpan(
					getContext(), salary, salaryType,
					R.style.salary_large4_span,
					R.style.salary_big_large2_span));
		} else {
			subSalaryText.setText(DisplayFormats.formatAmountSpan(
					getContext(), salary, salaryType,
					R.style.salary_small_manatee_span,
					R.style.salary_large_manatee_span));
		}
	}

	/**
	 * 店舗の有無に応じてフッターの表示を切り替える
	 */
	private void updateEmptyState() {

		// Both layouts are hidden first and then exactly one is shown: the no-shop layout when the
		// adapter is empty, the matrix otherwise.
		matrixLayout.setVisibility(View.GONE);
		noShopLayout.setVisibility(View.GONE);

		if (groupAdapter.getCount() == 0) {
			noShopLayout.setVisibility(View.VISIBLE);
		}

		updateDeductionButtons();
		matrixLayout.setVisibility(noShopLayout.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);

		// reloadSalaryData reaches this only after the activity reports its data loaded, so the
		// footer appears with filled content.
		footerView.setVisibility(View.VISIBLE);
	}

	/**
	 * 円グラフアニメーションを開始 <br>
	 * animationDurationで全てのアニメーションの時間を決めている
	 */
	private void startPieAnimation() {
		// The pie animates from 0.1, and a progress below that is raised to 0.1 so start and end
		// never cross.
		pieProgress = pieProgress < 0.1 ? 0.1f : pieProgress;
		pieAnimator = ValueAnimator.ofFloat(0.1f, pieProgress);

		animationDuration = 1000;
		// Beyond 100 percent, each further full hundred adds 1000 ms and the remainder adds its
		// share: 250 gives 1000 + 1000 + 500 = 2500 ms. Exactly 100 keeps 1000 ms.
		if (pieProgress > 100) {
			int tmpProgress = (int) pieProgress;
			tmpProgress = (tmpProgress / 100);
			animationDuration =
					(int) (animationDuration + ((tmpProgress - 1) * 1000) + ((pieProgress - (tmpProgress * 100)) / 100 * 1000));
		}

		pieAnimator.setDuration(animationDuration);
		pieAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				float progress = (Float) pieAnimator.getAnimatedValue();
				progress = progress >= pieProgress ? pieProgress : progress;
				pieChart.setProgressAngle(progress);
				pieChart.refreshDrawableState();
				// Actual income starts counting once the pie passes half of its final progress.
				if (actualAnimator != null && !actualAnimStarted && progress > pieProgress / 2) {
					actualAnimStarted = true;
					actualAnimator.start();
				}
				// On the last frame the page status becomes 2. In that state onClick may open the
				// goal picker and onResume ends the pie instead of waiting for it.
				if (pieProgress == Float.parseFloat(animator.getAnimatedValue().toString())) {
					activity.setStatus(salaryType, year, month, 2);
				}
			}
		});
		pieAnimator.start(); // アニメーション開始
	}

	/**
	 * 今日までの収入のアニメーションの開始
	 */
	public void startSalaryAnimation() {
		// Counts from salaryToDate minus rotatingAmount up to totalSalary. It has to be called
		// before startDifferenceAnimation, which zeroes both fields it depends on.
		if (salaryDifference != 0) {
			salaryAnimator = ValueAnimator.ofInt((int) (salaryToDate - rotatingAmount), (int) totalSalary);
			salaryAnimator.setDuration(animationDuration);
			salaryAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					int amount = DisplayFormats.clampInt((int) animator.getAnimatedValue(), salaryType);
					setSalaryText((long) amount);
				}
			});
			salaryAnimator.start();
		}
	}

	/**
	 * 差分の表示アニメーションを開始
	 */
	private void startDifferenceAnimation() {
		// Takes the pending difference once: the fields are cleared, and the activity's stored
		// target figure for this month or year is cleared, before the animation starts. Later
		// calls and later page creations therefore do not replay it.
		if (salaryDifference != 0) {
			final long difference = salaryDifference;
			rotatingAmount = 0L;
			salaryDifference = 0L;
			if (salaryType == 1) {
				activity.clearTargetFigure(Integer.parseInt(year), Integer.parseInt(month));
			} else {
				activity.clearTargetFigureYear(Integer.parseInt(year));
			}
			// Counts "+0" up to "+difference" in the header. On the final frame the animator field
			// is released, and one second later the text fades out and stays transparent because
			// of setFillAfter.
			differenceAnimator = ValueAnimator.ofInt(0, (int) difference);
			differenceAnimator.setDuration(animationDuration);
			differenceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					float amount = Float.parseFloat(animator.getAnimatedValue().toString());
					amount = DisplayFormats.clampFloat(amount, salaryType);
					final TextView differenceView = ViewHelper.setChildText(
							graphItemView,
							R.id.adapter_salary_calculator_item_salary_difference,
							"+" + DisplayFormats.formatNumber(activity, (long) amount));
					// The equality with the end value marks the final frame, because a
					// ValueAnimator's last update delivers exactly its end value.
					if (difference == Long.parseLong(String.valueOf(animator.getAnimatedValue()))) {
						// 1秒後に差分の表示をフェードアウトアニメーションを開始
						differenceAnimator = null;
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
								alphaAnimation.setDuration(1000L);
								alphaAnimation.setFillAfter(true);
								differenceView.startAnimation(alphaAnimation);
							}
						}, 1000L);
					}
				}
			});
			differenceAnimator.start();
		}
	}

	/**
	 * 表示した年の実収入を保存する
	 */
	private void saveLastDisplayYear() {
		// Reads the whole JSON list, replaces or inserts this year's actual in year order, and
		// writes it back. needsActualUpdate reads the result on the next visit.
		String nowYearData = PreferenceHelper.getStringPreference(getContext(), "SALARY_CALCULATOR_LAST_DISPLAY_YEAR_ACTUAL");
		ActualSalaryStore store = new ActualSalaryStore();
		store.load(nowYearData);
		store.setActual(year, actualSalary);
		String nowSaveYearData = store.toJson();
		PreferenceHelper.putStringPreference(getContext(), "SALARY_CALCULATOR_LAST_DISPLAY_YEAR_ACTUAL", nowSaveYearData);
	}

	/**
	 * Stops any fade-in started by showNavigationButtons before the buttons are hidden.
	 */
	private void cancelFadeAnimations() {
		if (prevFadeAnimation != null)
			prevFadeAnimation.cancel();
		if (nextFadeAnimation != null)
			nextFadeAnimation.cancel();
	}

	/**
	 * 円グラフのアニメーションを途中で終わらせる
	 */
	public void endPieAnimation() {
		// ValueAnimator.end jumps to the final value, so the update listener still runs its last
		// frame and sets status 2.
		if (pieAnimator != null)
			pieAnimator.end();
	}

	/**
	 * 操作対象となる月を返す
	 * 
	 * @return 月
	 */
	public String getMonth() {
		return month;
	}

	/**
	 * 操作対象となる年を返す
	 * 
	 * @return 年
	 */
	public String getYear() {
		return year;
	}

	@Override
	public void onGoalSelected(long value, int id) {
		// Only this page's goal picker is handled. The confirm dialog appears only when the picked
		// value differs from the current goal, compared as ints, so re-picking the same goal shows
		// nothing.
		if (id == R.id.adapter_salary_calculator_item_salary_goal) {
			String dialogMessage;
			if (1 == salaryType) { // 月の場合
				dialogMessage = getResources().getString(R.string.salary_calculator_next_month);
			} else { // 年の場合
				dialogMessage = getResources().getString(R.string.salary_calculator_next_year);
			}
			if ((int) targetFigure != (int) value) {
				DialogHelper.showTwoButtonDialog(
						activity,
						String.format(activity.getString(R.string.dialog_target_figure_setting_title), dialogMessage),
						String.format(activity.getString(R.string.dialog_target_figure_setting_message), dialogMessage,
								DisplayFormats.formatNumber(activity, value)),
						dialogListener, R.string.process_kind_ok, R.string.process_kind_ng, value);
			}
		}
	}

	/**
	 * 前へ次へボタンのフェードインを中止し、非表示にする
	 */
	public void hideNavigationButtons() {
		// Visibility changes are posted to each button's message queue, so they run after fades
		// already queued by showNavigationButtons. A missing button only writes a Crashlytics log
		// line.
		cancelFadeAnimations();
		if (prevButton != null && nextButton != null) {

			prevButton.post(new Runnable() {
				@Override
				public void run() {
					prevButton.setVisibility(View.INVISIBLE);
				}
			});

			nextButton.post(new Runnable() {
				@Override
				public void run() {
					nextButton.setVisibility(View.INVISIBLE);
				}
			});
		} else {
			FirebaseCrashlytics.getInstance().log("buttonView is null");
		}
	}

	/**
	 * 前へ次へボタンを表示
	 */
	public void showNavigationButtons() {
		// Monthly pages hide Prev at month 1 of 2012 and Next at month 12 of 2033; yearly pages
		// hide them at those years. Hidden buttons are set directly, and the others fade in only
		// if they are currently invisible.
		if (prevButton != null && nextButton != null) {
			prevButton.post(new Runnable() {
				@Override
				public void run() {
					if (salaryType == 1) {
						if (2012 == Integer.parseInt(year) && month.equals("1")) {
							prevButton.setVisibility(View.INVISIBLE);
						} else {
							fadeInPrevButton(prevButton);
						}
					} else {
						if (2012 == Integer.parseInt(year)) {
							prevButton.setVisibility(View.INVISIBLE);
						} else {
							fadeInPrevButton(prevButton);
						}
					}
				}
			});

			nextButton.post(new Runnable() {
				@Override
				public void run() {
					if (salaryType == 1) {
						if (2033 == Integer.parseInt(year) && month.equals("12")) {
							nextButton.setVisibility(View.INVISIBLE);
						} else {
							fadeInNextButton(nextButton);
						}
					} else {
						if (2033 == Integer.parseInt(year)) {
							nextButton.setVisibility(View.INVISIBLE);
						} else {
							fadeInNextButton(nextButton);
						}
					}
				}
			});
		}
		// The estimated-salary event is sent on every call, even when the buttons are missing.
		// Yearly pages use "00" as the month in the composite key.
		AnalyticsTracker2.sendEventWithValue
				(ScreenCode.SB_SAL_001.getLabel(), TrackingEvent.DISP_SALARY.getValue(), NotificationEvent.DISPLAYED.getValue(),
						TrackingEvent2.DISP_ESTIMATED_SALARY.getValue(), null, DialogHelper.buildCompositeKey(getYear(), salaryType == 1 ? getMonth() : "00", DisplayFormats.clampInt(prospectsSalary, salaryType)));

		// The rotating-salary event fires once per stored update, because the activity's record
		// for this month or year is cleared right after sending.
		if (activity == null) {
			return;
		}
		if (salaryType == 1) {
			long lastUpdatedMonth = activity.getLastUpdatedMonth(getYear(), getMonth());
			if (lastUpdatedMonth != 0L) {
				AnalyticsTracker2.sendEventWithValue
						(ScreenCode.SB_SAL_001.getLabel(), TrackingEvent.DISP_SALARY.getValue(), NotificationEvent.DISPLAYED.getValue(),
								TrackingEvent2.DISP_ROTATING_SALARY.getValue(), null, DialogHelper.buildCompositeKey(year, month, lastUpdatedMonth));
				activity.clearLastUpdatedMonth(getYear(), getMonth());
			}
		} else {
			long lastUpdatedYear = activity.getLastUpdatedYear(Integer.parseInt(year));
			if (lastUpdatedYear != 0L) {
				AnalyticsTracker2.sendEventWithValue
						(ScreenCode.SB_SAL_001.getLabel(), TrackingEvent.DISP_SALARY.getValue(), NotificationEvent.DISPLAYED.getValue(),
								TrackingEvent2.DISP_ROTATING_SALARY.getValue(), null, DialogHelper.buildCompositeKey(year, "00", lastUpdatedYear));
				activity.clearLastUpdatedYear(Integer.parseInt(getYear()));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		final View view = inflater.inflate(R.layout.fragment_salary_graph_pager,
				container, false);
		activity = (SalaryCalculatorActivity) getActivity();

		final Bundle args = getArguments();
		// Without arguments the bare layout is returned before any view, adapter or data field is
		// assigned.
		if (args == null) {
			return view;
		}

		// The tab mode decides monthly or yearly for this page and is passed to the adapter below.
		salaryType = activity.getTabMode();

		final ListView listView = (ListView) view.findViewById(R.id.lst_content);

		// アダプターの作成
		groupAdapter = new GroupSalaryAdapter(activity,
				R.layout.adapter_group_item_for_salary_calculator,
				this, salaryType);

		// ヘッダーの作成
		graphItemView = inflater.inflate(R.layout.adapter_salary_calculator_graph_item, listView, false);

		// フッターの作成
		footerView = createFooterView();

		// Header and footer are added before setAdapter, as older ListView versions require.
		listView.addHeaderView(graphItemView);
		listView.addFooterView(footerView);

		// 画面表示
		listView.setAdapter(groupAdapter);

		pieChart = (SBPieChartView) graphItemView.findViewById(R.id.adapter_salary_calculator_item_salary_pie_chart);
		actualSalaryText = (TextView) graphItemView.findViewById(R.id.adapter_salary_calculator_item_salary_actual_textview);
		subSalaryText = (TextView) graphItemView.findViewById(R.id.adapter_salary_calculator_item_salary_main_sub_salary_to_today_value_textview);
		mainSalaryText = (TextView) graphItemView.findViewById(
				R.id.adapter_salary_calculator_item_salary_main_only_salary_to_today_value_textview);

		String tmp_year = args.getString("KEY_SALARY_YEAR");
		// Non-numeric arguments leave year and month at "0".
		if (StringUtils.isNumeric(tmp_year)) {
			year = tmp_year;
		}
		String tmp_month = args.getString("KEY_SALARY_MONTH");
		if (StringUtils.isNumeric(tmp_month)) {
			month = tmp_month;
		}

		ViewHelper.setOnClickByChildId(graphItemView, R.id.adapter_salary_calculator_item_salary_goal, this);

		GoalListDto goal = activity.getGoal();
		GroupSalaryActualDto groupSalaryActual = activity.getGroupSalaryActual();
		GroupSalaryTotalDto salaryTotal = activity.getSalaryTotal();

		// 年月収別の目標ラベルを表示
		if (salaryType == 1) {
			ViewHelper.setChildText(graphItemView, R.id.adapter_salary_calculator_item_salary_goal_label, getString(R.string.salary_calculator_salary_goal_month));
		} else {
			ViewHelper.setChildText(graphItemView, R.id.adapter_salary_calculator_item_salary_goal_label, getString(R.string.salary_calculator_salary_goal_year));
		}

		// A non-zero target figure that the activity holds for this page becomes rotatingAmount
		// and delays the toasts. Monthly pages need both year and month to be set.
		if (salaryType == 1
				&& StringUtils.isNotBlank(year)
				&& StringUtils.isNotBlank(month)) {
			int yearNum = Integer.parseInt(year);
			int monthNum = Integer.parseInt(month);
			int targetFigureAmount = activity.getTargetFigure(yearNum, monthNum);
			if (targetFigureAmount != 0) {
				rotatingAmount = targetFigureAmount;
				refreshDelay = (int) RESTART_ANIMATION_DELAY_MSEC;
			}
		} else if (salaryType == 0 && StringUtils.isNotBlank(year)) {
			int targetFigureAmount = activity.getTargetFigureYear(Integer.parseInt(year));
			if (targetFigureAmount != 0) {
				rotatingAmount = targetFigureAmount;
				refreshDelay = (int) RESTART_ANIMATION_DELAY_MSEC;
			}
		}
		salaryDifference = (long) DisplayFormats.clampFloat(rotatingAmount, salaryType);

		long workingTime = 0L;
		hasSalaryData = StringUtils.isNotBlank(args.getString("KEY_SALARY_DATA"));
		// Each DTO getter returns a decimal string parsed with Long.parseLong. A missing goal
		// gives a target of 0, and missing group actuals give a total of 0.
		if (hasSalaryData) {
			prospectsSalary = Long.parseLong(args.getString("KEY_SALARY_DATA"));
			targetFigure = goal != null ? Long.parseLong(goal.getTargetFigure(salaryType, year, month)) : 0;

			if (salaryTotal != null) {
				workingTime = Long.parseLong(salaryTotal.getWorkingTime(salaryType, year, month));
			}
			actualSalary = salaryTotal != null ? salaryTotal.getSalaryActualSum(salaryType, year, month) : null;

			if (groupSalaryActual != null) {

				// Income to date is actual salary plus transportation cost, e.g. 80000 + 5000 =
				// 85000.
				Long salaryToDateTemp =
						Long.parseLong(groupSalaryActual.getActualSalary(salaryType, year, month))
								+ Long.parseLong(groupSalaryActual.getTransportationCost(salaryType, year, month));
				salaryToDate = salaryToDateTemp;
				totalSalary = (long) DisplayFormats.clampFloat(salaryToDate, salaryType);
			} else {
				totalSalary = 0;
			}

		}

		TextView goalText =
				(TextView) graphItemView.findViewById(R.id.adapter_salary_calculator_item_salary_goal_text);
		goalText.setText(DisplayFormats.formatAmountSpan(
				getContext(),
				hasSalaryData ? targetFigure : null,
				salaryType,
				R.style.salary_small2_green_span,
				R.style.salary_small_green_span));

		final View actualLayout =
				graphItemView.findViewById(R.id.adapter_salary_calculator_item_salary_main_sub_layout);

		final View noActualLayout =
				graphItemView.findViewById(R.id.adapter_salary_calculator_item_salary_main_only_layout);

		// Exactly one of the two header layouts is visible, chosen by whether an actual income
		// exists.
		actualLayout.setVisibility(TextUtils.isEmpty(actualSalary) ? View.GONE : View.VISIBLE);
		noActualLayout.setVisibility(TextUtils.isEmpty(actualSalary) ? View.VISIBLE : View.GONE);

		// Actual income is animated from 0 only when it changed: yearly pages compare it with the
		// stored value, and monthly pages check the activity's highlighted month. Otherwise the
		// final value and result angle are shown at once.
		if (!TextUtils.isEmpty(actualSalary)) {
			// 表示対象のデータが変わった場合のみ実収入をアニメーションさせる
			if (salaryType == 0) {
				actualDisplayed = needsActualUpdate();
			} else {
				ShiftCalendar highlighted = activity.highlightedMonth;
				actualDisplayed = highlighted != null
						&& year.equals(String.valueOf(highlighted.getYear()))
						&& month.equals(String.valueOf(highlighted.getMonth()));
			}
			long displayedActual = actualDisplayed ? 0L
					: DisplayFormats.clampInt(Long.parseLong(actualSalary), salaryType);
			actualSalaryText.setText(DisplayFormats.formatAmountSpan(
					getContext(), displayedActual, salaryType, R.style.salary_large4_span, R.style.salary_big_large2_span));

			// Actual income as a percent of the goal, e.g. 60000 of 100000 gives 60, or 0 without
			// a goal.
			pieChart.setResultAngle(targetFigure != 0 ? (float) displayedActual / targetFigure * 100 : 0f);
		}

		// The to-date icon belongs to whichever layout is visible and shows only for positive
		// income to date.
		final View mainOnlyIcon = graphItemView.findViewById(TextUtils.isEmpty(actualSalary)
				? R.id.adapter_salary_calculator_item_salary_main_only_salary_to_today_icon_view
				: R.id.adapter_salary_calculator_item_salary_main_sub_salary_to_today_icon_view);

		mainOnlyIcon.setVisibility(salaryToDate > 0 ? View.VISIBLE : View.GONE);

		TextView mainOnlyStateText =
				(TextView) graphItemView.findViewById(
						TextUtils.isEmpty(actualSalary)
								? R.id.adapter_salary_calculator_item_salary_main_only_salary_to_today_textview
								: R.id.adapter_salary_calculator_item_salary_main_sub_salary_to_today_textview);
		// The prospects label is used when a positive expected salary equals the income to date;
		// otherwise the plain salary label is used.
		mainOnlyStateText.setText((prospectsSalary > 0 && prospectsSalary == salaryToDate) ?
				R.string.salary_calculator_salary_prospects_label : R.string.salary_calculator_salary_text);

		// The to-date text starts below the total by rotatingAmount, so startSalaryAnimation can
		// count it up. Without data it gets null.
		setSalaryText(hasSalaryData ? totalSalary - rotatingAmount : null);

		TextView timeText =
				(TextView) graphItemView.findViewById(R.id.adapter_salary_calculator_graph_item_work_time_sum_textview);
		timeText.setText(DisplayFormats.formatHoursMinutesSpan(
				getContext(), hasSalaryData ? workingTime : null, R.style.salary_small_span, R.style.salary_large3_span));

		// 収入予定の合計
		final View salaryItemIconSumView =
				graphItemView.findViewById(
						R.id.adapter_salary_calculator_graph_item_salary_sum_icon_view);

		// The sum icon shows only when a positive expected salary differs from the income to date,
		// the opposite of the label condition above.
		salaryItemIconSumView.setVisibility((prospectsSalary > 0 && prospectsSalary != salaryToDate) ?
				View.VISIBLE : View.GONE);

		TextView salarySumNum =
				(TextView) graphItemView.findViewById(
						R.id.adapter_salary_calculator_graph_item_salary_sum_textview);

		salarySumNum.setText(DisplayFormats.formatAmountSpan(
				getContext(), hasSalaryData ? prospectsSalary : null, salaryType, R.style.salary_small_span, R.style.salary_large3_span));

		View monthSpaceView =
				graphItemView.findViewById(
						R.id.adapter_salary_calculator_month_space_view);

		monthSpaceView.setVisibility((salaryType == 1) ? View.VISIBLE : View.GONE);

		// Footer
		TextView footerTimeText =
				(TextView) footerView.findViewById(R.id.adapter_salary_calculator_footer_time_textview);
		footerTimeText.setText(DisplayFormats.formatHoursMinutesSpan(
				getContext(), hasSalaryData ? workingTime : null, R.style.salary_small2_span, R.style.salary_small_span));

		TextView footerProspectsSalary =
				(TextView) footerView.findViewById(
						R.id.adapter_salary_calculator_footer_salary_prospects_textview);
		footerProspectsSalary.setText(DisplayFormats.formatAmountSpan(
				getContext(),
				hasSalaryData ? prospectsSalary : null,
				salaryType,
				R.style.salary_small2_span, R.style.salary_small_span));

		TextView footerActualSalary =
				(TextView) footerView.findViewById(R.id.adapter_salary_calculator_footer_salary_actual_textview);
		footerActualSalary.setText(DisplayFormats.formatAmountSpan(
				getContext(),
				!TextUtils.isEmpty(actualSalary) ? Long.parseLong(actualSalary) : null,
				salaryType,
				R.style.salary_small2_span, R.style.salary_small_span));

		View footerMonthSpaceView =
				footerView.findViewById(R.id.adapter_salary_calculator_footer_month_space_view);
		footerMonthSpaceView.setVisibility((salaryType == 1) ? View.VISIBLE : View.GONE);

		View footerErrorMonthSpaceView =
				footerView.findViewById(R.id.adapter_salary_calculator_footer_error_month_space_view);
		footerErrorMonthSpaceView.setVisibility((salaryType == 1) ? View.VISIBLE : View.GONE);

		prevButton = graphItemView.findViewById(R.id.adapter_salary_calculator_prev_button);
		nextButton = graphItemView.findViewById(R.id.adapter_salary_calculator_next_button);

		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		// The pie's animated progress uses the clamped income to date, while setData below uses
		// the expected salary as a percent of the goal.
		pieProgress = targetFigure != 0 ? (float) totalSalary / targetFigure * 100 : 0f;

		pieChart.setData(targetFigure != 0 ? (float) DisplayFormats.clampInt(prospectsSalary, salaryType) / targetFigure * 100 : 0f);

		// Decides whether this freshly built page animates or shows its final state.
		updateSalaryState();

		return view;
	}

	/**
	 * 給与チャートの表示をリセットする
	 */
	public void resetPieChart() {
		// Ends running animations and draws the pie at its final progress without animating. A
		// zero progress leaves the chart untouched.
		if (pieProgress == 0.0f) {
			return;
		}
		endAllAnimations();
		pieProgress = pieProgress < 0.1f ? 0.1f : pieProgress;
		pieChart.setProgressAngle(pieProgress);
		pieChart.refreshDrawableState();
	}

	/**
	 * 給与情報を更新
	 */
	public void refreshSalary() {
		// Starts the pie, to-date and difference animations in that order and marks status 1. With
		// no progress nothing is animated and status 2 is set.
		int state = 2;
		if (pieProgress != 0.0F) {
			startPieAnimation();
			startSalaryAnimation();
			startDifferenceAnimation();
			state = 1;
		}
		activity.setStatus(salaryType, year, month, state);
	}

	/**
	 * 給与情報を更新
	 */
	public void updateSalaryState() {
		if (activity != null) {
			boolean isCurrent;
			// A page is current when its year matches the activity's current year and, for monthly
			// pages, its month matches as well.
			if (activity.getCurrentYear() == Integer.parseInt(year)) {
				isCurrent = salaryType == 0
						|| (activity.getCurrentMonth() == Integer.parseInt(month));
			} else {
				isCurrent = false;
			}

			// The activity's animationPlayed flag is consumed by the first current page. Current
			// pages with a rotating amount also get status 0; all other pages get 2.
			if (activity.animationPlayed && isCurrent) {
				activity.setStatus(salaryType, year, month, 0);
				activity.animationPlayed = false;
			} else if (rotatingAmount != 0 && isCurrent) {
				activity.setStatus(salaryType, year, month, 0);
			} else {
				activity.setStatus(salaryType, year, month, 2);
			}

			// On the current page: prepare and log the actual-income count-up, clear the
			// highlighted month so other pages don't animate too, and save this year's actual for
			// the next comparison.
			if (isCurrent) {
				if (actualDisplayed) {
					prepareActualAnimation();
					AnalyticsTracker2.sendEventWithValue(ScreenCode.SB_SAL_001.getLabel(), TrackingEvent.DISP_SALARY.getValue(),
							NotificationEvent.DISPLAYED.getValue(), TrackingEvent2.DISP_ROTATING_ACTUAL_SALARY.getValue(), null,
							buildSalaryKey(salaryType, year, month));
				}
				activity.highlightedMonth = null;
				if (hasSalaryData && targetFigure != 0 && salaryType == 0) {
					saveLastDisplayYear();
				}
			}
			// Status 2 draws the final picture; any other status replays the animations through
			// refreshSalary.
			if (2 == activity.getStatus(salaryType, year, month)) {
				resetPieChart();
			} else {
				refreshSalary();
			}
			if (isCurrent) {
				// When refreshSalary did not leave status 1, no pie is running to trigger the
				// actual animator at its halfway point, so it is started here directly.
				if (actualDisplayed && activity.getStatus(salaryType, year, month) != 1) {
					actualAnimator.start();
				}
				// フラグをリセット
				actualDisplayed = false;
			}
			if (salaryType == 1) {
				// Monthly pages show the increase toasts after refreshDelay: two seconds when a
				// rotating amount exists, immediately otherwise.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						activity.showIncreaseToasts();
					}
				}, refreshDelay);
			}
		}
	}

	/**
	 * 最新の情報の更新
	 */
	public void reloadSalaryData() {
		// Year and month are parsed into groupId and shiftId and passed to fillSalaryList, with
		// blank values passed as 0. The empty-state footer updates only once the activity reports
		// its data loaded.
		int groupId = 0;
		int shiftId = 0;

		if (StringUtils.isNotBlank(year)) {
			groupId = Integer.parseInt(year);
		}
		if (StringUtils.isNotBlank(month)) {
			shiftId = Integer.parseInt(month);
		}
		activity.fillSalaryList(groupAdapter, groupId, shiftId);

		if (activity.isDataLoaded()) {
			updateEmptyState();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Ignored until onCreateView has set the activity and the adapter. Becoming visible
		// reloads the list, and leaving resets the adapter's focus flag.
		if (activity != null && groupAdapter != null
				&& !StringUtils.isBlank(year)
				&& !StringUtils.isBlank(month)) {
			if (isVisibleToUser) {
				// 画面に表示されるときに行う処理
				reloadSalaryData();
			} else {
				// フラグを初期化の処理
				groupAdapter.resetFocusFlag();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// A page paused mid-animation is marked 2 so it does not replay. Every animator, including
		// the actual one, is ended, and the receiver registered in onResume is unregistered.
		if (1 == activity.getStatus(salaryType, year, month)) {
			activity.setStatus(salaryType, year, month, 2);
		}
		endAllAnimations();
		if (actualAnimator != null)
			actualAnimator.end();

		if (getContext() != null)
			getContext().unregisterReceiver(deleteReceiver);
	}

	@Override
	public void onSalaryActualChanged(GroupDto group, String actualSalary, String transportationCost) {
		// Saving is delegated to the activity with this fragment passed along.
		activity.saveActualSalary(year, month, group, actualSalary, transportationCost, this);
	}

	@Override
	public void onItemBinding() {
		// Each adapter binding reloads the list and refreshes the footer state.
		reloadSalaryData();
	}

	@Override
	public void onResume() {
		super.onResume();
		reloadSalaryData();
		// If the pie already finished on this page, it is ended so the chart shows its final
		// frame.
		if (2 == activity.getStatus(salaryType, year, month)) {
			endPieAnimation();
		}

		// 税チェックボタン削除の通知を受け取る
		if (getContext() != null) {
			// Registered on every resume and unregistered in onPause, so only resumed pages react
			// to the hide broadcast.
			IntentFilter filter = new IntentFilter("INTENT_DELETE_DEDUCTION");
			getContext().registerReceiver(deleteReceiver, filter);
		}
	}

	@Override
	public void onActualFocused() {
		if (salaryType == 1) {
			// Pads the month to two digits after the year, the same key format as buildSalaryKey.
			String keyString = String.valueOf(year + (month.length() == 1 ? "0" + month : month));
			AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SAL_001.getLabel(), TrackingEvent.INPUT_ACTUAL.getValue(), NotificationEvent.TOUCH.getValue(), keyString, null);
		}
	}

	/**
	 * クリック処理
	 * 
	 * @param v
	 *            クリックされたView
	 */
	@Override
	public void onClick(final View v) {
		// The clicked view is disabled for 500 ms so that a quick second tap is ignored.
		v.setEnabled(false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setEnabled(true);
			}
		}, 500L);
		switch (v.getId()) {
		case R.id.adapter_salary_calculator_next_button:
			activity.movePageBy(1);
			// After a page move the buttons are hidden; the new page's showNavigationButtons
			// brings its own buttons back.
			hideNavigationButtons();
			break;
		case R.id.adapter_salary_calculator_prev_button:
			activity.movePageBy(-1);
			hideNavigationButtons();
			break;
		case R.id.adapter_salary_calculator_item_salary_goal:
			// 収入データがない場合、目標設定不可のダイアログを表示する
			if (!hasSalaryData) {
				DialogHelper.showOneButtonDialog(
						activity,
						activity.getString(R.string.fragment_salary_graph_goal_dialog_title),
						activity.getString(R.string.fragment_salary_graph_goal_dialog_message),
						null,
						R.id.ids_button_ok,
						null);
				return;
			} else {
				// A picker opens only when none is already showing under the DialogFragment tag,
				// and only when the status is 2 or the status is 0 with no income to date. Monthly
				// pages pass 6 and 5000, yearly pages 7 and 10000.
				if (getChildFragmentManager().findFragmentByTag(
						androidx.fragment.app.DialogFragment.class.getCanonicalName()) == null) {
					int status = activity.getStatus(salaryType, year, month);
					if (2 == status || (0 == status && salaryToDate == 0)) {
						int maxLength;
						int maxValue;
						if (salaryType == 1) {
							maxLength = 6;
							maxValue = 5000;
						} else {
							maxLength = 7;
							maxValue = 10000;
						}
						SBSalaryGoalPicker.newInstance(v.getId(), maxLength, maxValue, null, targetFigure)
								.show(getChildFragmentManager(), androidx.fragment.app.DialogFragment.class.getCanonicalName());
					}
				}
			}
			break;
		case R.id.adapter_salary_calculator_footer_salary_difference_textview:
			DialogHelper.startWebViewActivity(activity, 8, null);

			break;

		case R.id.footer_deduction_button:
			Intent intent = new Intent(activity, DeductionSelectActivity.class);
			// The deduction screen receives the totals DTO held by the activity, which may be
			// null.
			intent.putExtra("jp.co.solnevan.shiftboard.activity.deduction.INTENT_KEY_SALARY", activity.getSalaryTotal());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			activity.startActivity(intent);
			AnalyticsTracker.trackActivityEvent(activity, AnalyticsTracker.TrackingEvents.taxCheckButtonTouch);
			break;
		case R.id.btn_add_group:
			DialogHelper2.showAdditionalShopMethodDialog(getActivity(), null);
			break;
		case R.id.footer_tax_and_insurance_hide_button:
			// 税チェックボタンを非表示にするConfirmDialogの表示
			DialogHelper2.showConfirmDialogWithMessageId(activity, R.string.dialog_deduction_button_delete_title, R.string.dialog_deduction_button_delete__message, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (getContext() != null) {
						getContext().sendBroadcast(new Intent("INTENT_DELETE_DEDUCTION"));
						AnalyticsTracker.trackActivityEvent(activity, AnalyticsTracker.TrackingEvents.taxDeleteCheckButtonDialogTouch);
					}
				}
			}, null, 0, 0);
			AnalyticsTracker.trackActivityEvent(activity, AnalyticsTracker.TrackingEvents.taxDeleteCheckButtonTouch);
			break;
		default:
			break;
		}
	}

	/**
	 * Jumps the pie, to-date and difference animators to their end values. The actual-income
	 * animator is left alone here and is ended separately in onPause.
	 */
	public void endAllAnimations() {
		if (pieAnimator != null) {
			pieAnimator.end();
		}
		if (salaryAnimator != null) {
			salaryAnimator.end();
		}
		if (differenceAnimator != null) {
			differenceAnimator.end();
		}
	}

	/**
	 * Saves the hidden state and refreshes this page's buttons. Once saved, every later
	 * updateDeductionButtons call also hides them, as long as totals exist.
	 */
	private final BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppPreferences preferences = new AppPreferences(context);
			final int state;
			state = DEDUCTION_STATE_HIDE;
			preferences.nameDeductionState = state;
			preferences.saveAll();
			updateDeductionButtons();
		}
	};


	/**
	 * 年ごとの実収入をJSONで保持する
	 */
	public static class ActualSalaryStore {

		/**
		 * Gson maps each JSON list element to these two string fields.
		 */
		public static class Entry {

			@com.google.gson.annotations.SerializedName("year")
			public String year;

			@com.google.gson.annotations.SerializedName("actual")
			public String actual;

			private Entry(String year, String actual) {
				this.year = year;
				this.actual = actual;
			}
		}

		/**
		 * Stays null until load parses a list or setActual creates one.
		 */
		public List<Entry> entries;

		/**
		 * A syntax error is recorded to Crashlytics and leaves entries unchanged. A null JSON
		 * string makes Gson return null, so entries stays null.
		 */
		public void load(String json) {
			try {
				entries = new GsonBuilder()
						.create()
						.fromJson(json, new TypeToken<List<Entry>>() {
						}
								.getType());
			} catch (JsonSyntaxException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}

		/**
		 * Linear search by exact year string; returns null when the list or the year is missing.
		 */
		public String getActualFor(String year) {
			if (entries == null) {
				return null;
			}
			for (Entry entry : entries) {
				if (year.equals(entry.year)) {
					return entry.actual;
				}
			}
			return null;
		}

		/**
		 * An existing year is updated in place and keeps its position. A new year is appended and
		 * the list re-sorted, so the saved JSON stays in ascending year order.
		 */
		public void setActual(String year, String actual) {
			if (entries == null) {
				entries = new ArrayList<>();
			}

			boolean isAlreadyStored = false;

			for (Entry entry : entries) {
				if (year.equals(entry.year)) {
					entry.actual = actual;
					isAlreadyStored = true;
					break;
				}
			}

			if (!isAlreadyStored) {
				entries.add(new Entry(year, actual));
				Collections.sort(entries, new YearComparator());
			}
		}

		public String toJson() {
			return new GsonBuilder()
					.create()
					.toJson(entries);
		}

		private static class YearComparator implements Comparator<Entry> {
			@Override
			public int compare(Entry a, Entry b) {
				// Years are compared as numbers, so every stored year has to be numeric for
				// sorting to succeed.
				return Integer.compare(Integer.parseInt(a.year), Integer.parseInt(b.year));
			}
		}
	}
}
