/*
 * Runs the screen for creating a one-shot job shift. initTimes copies the salary settings of the
 * passed create DTO into a working GroupDto and sets the payday, bindViews wires each row to a
 * picker or activity, and populateViews draws the values. Picker callbacks and onActivityResult
 * write back into the create DTO, shiftGroup and paydayMillis, which all steps share. The complete
 * button leads to resetPrefs, which validates input, builds a ShiftData and saves the chosen color
 * through the repository. On success the shift is inserted via CalendarSyncHelper and the activity
 * finishes with the shift as its result.
 */
package jp.co.solnevan.shiftboard.activity.shift.edit;

import android.app.Activity;
import android.app.AlertDialog;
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

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.grouplist.GroupColorSelectionActivity;
import jp.co.solnevan.shiftboard.activity.shift.view.OneShotSalaryAllowanceView;
import jp.co.solnevan.shiftboard.activity.shift.view.OneShotSalaryAndPaydayView;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftMemoView;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftShopAndTitleAndColorView;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftTimeView;
import jp.co.solnevan.shiftboard.analytics.AdjustTracker;
import jp.co.solnevan.shiftboard.api.ApiUtil;
import jp.co.solnevan.shiftboard.api.ErrorResponseDto;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.param.grouplist.GroupColorSelectionParamDto;
import jp.co.solnevan.shiftboard.dto.shift.ShiftCreateDto;
import jp.co.solnevan.shiftboard.dto.shift.ShiftStoreDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import jp.co.solnevan.shiftboard.fragment.DatePickerDialogFragment;
import jp.co.solnevan.shiftboard.repository.OneShotColorRepository;
import jp.co.solnevan.shiftboard.result.ApiException;
import jp.co.solnevan.shiftboard.result.Result;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.CalendarSyncHelper;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.util.DisplayFormats;
import jp.co.solnevan.shiftboard.util.MachineDependentTextChecker;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ShiftColor;
import jp.co.solnevan.shiftboard.util.ShiftEditHelper;
import jp.co.solnevan.shiftboard.util.ShiftType;
import jp.co.solnevan.shiftboard.util.ViewHelper;
import jp.co.solnevan.shiftboard.utilx.DialogHelper;
import jp.co.solnevan.shiftboard.view.picker.SBNumberPickerDialog;
import jp.co.solnevan.shiftboard.view.picker.SalaryCustomDialog;
import jp.co.solnevan.shiftboard.view.picker.TimeChangePickerDialog;

/**
 * シフト作成(単発仕事)画面.
 */
public final class ShiftCreateOneShotFragment extends BaseCooperationFragment
	implements TimeChangePickerDialog.TimeChangePickerListener, SalaryCustomDialog.SalaryDialogCallback,ShiftTimeView.OnBreakTimeSelectedListener, SBNumberPickerDialog.OnSBNumberPickerListener, DatePickerDialogFragment.EventListener
	{
	
    private ShiftShopAndTitleAndColorView storeTitleView;
    private ShiftTimeView timeView;
    private OneShotSalaryAndPaydayView salaryAndPaydayView;
	private OneShotSalaryAllowanceView salaryAllowanceView;
    private ShiftMemoView memoView;
    private Button completeButton;
    /**
     * Looked up only when the SHOW_BALLOON3 preference is true; otherwise it stays null.
     */
    private View tutorialView;

    /**
     * Working copy of the one-shot salary and color settings. Dialogs and activity results change
     * it, resetPrefs copies it into the ShiftData, and applyGroupResult replaces it as a whole.
     */
    private GroupDto shiftGroup;
    /**
     * Chosen payday. It starts at the shift end time set in initTimes and must lie inside
     * getPayPeriodMillis when the shift is saved.
     */
    private long paydayMillis;
    /**
     * Created in onCreate. initTimes reads the stored color from it, and resetPrefs and
     * handleSaveResult save the color through it.
     */
    private OneShotColorRepository colorRepository;


    /**
     * Clears the SHOW_BALLOON3 flag so the bubble is not shown again on later visits, then hides
     * it now.
     */
    private void hideTutorial() {
        PreferenceHelper.putBooleanPreference(getContext(), "SHOW_BALLOON3", false);
        ViewHelper.setVisible(tutorialView, View.GONE);
    }

    /**
     * Fades the tutorial view from transparent to opaque over 500 ms after a 300 ms delay. When
     * the fade ends it makes the view visible and starts the blink animation on its inner
     * highlight.
     */
    private AlphaAnimation createBlinkAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(500);
        animation.setStartOffset(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // ignore
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tutorialView.setVisibility(View.VISIBLE);
                tutorialView.findViewById(R.id.shift_create_tutorial_for_select_shop_blink).startAnimation(
                        AnimationUtils.loadAnimation(getContext(), R.anim.blink_animation));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // ignore
            }
        });
        return animation;
    }

    /**
     * Display form for the payday row; Locale.JAPAN makes (E) the Japanese short weekday name.
     */
    private String formatDate(long millis) {
        return new SimpleDateFormat("yyyy/M/d (E)", Locale.JAPAN).format(millis);
    }

    /**
     * 報酬支払い日として選択できる範囲 [開始, 終了] をミリ秒で返す
     */
    public static long[] getPayPeriodMillis(Date shiftEndTime) {
        // The start is the shift end day at midnight. The end moves to day 1 of that month, adds
        // three months and steps back one day, which lands on the last day of the second following
        // month. For a shift ending on the 20th of month M, the range runs from the 20th of M at
        // 00:00 to the last day of M+2 at 00:00.
        ShiftCalendar c2 = new ShiftCalendar(Locale.JAPAN);
        c2.setTimeInMillis(shiftEndTime.getTime());
        c2.clearTime();
        long startInMillis = c2.getTime().getTime();
        ShiftCalendar c3 = new ShiftCalendar(Locale.JAPAN);
        c3.setTimeInMillis(startInMillis);
        c3.setDayOfMonth(1);
        c3.addMonths(3);
        c3.addDays(-1);
        // Because the end is midnight of that last day, a payday later than 00:00 on that day is
        // outside the range.
        long endInMillis = c3.getTime().getTime();
        return new long[] {startInMillis, endInMillis};
    }

    /**
     * Opens color selection with the current color. The answer comes back to onActivityResult
     * under request code 2003.
     */
    private void launchColorSelection() {
        GroupColorSelectionParamDto paramDto = new GroupColorSelectionParamDto(shiftGroup.sftGroupColorKbn, GroupColorSelectionParamDto.ColorSource.ONE_SHOT);
        Intent intent = new Intent(baseActivity, GroupColorSelectionActivity.class);
        intent.putExtra(GroupColorSelectionParamDto.class.getCanonicalName(), paramDto);
        startActivityForResult(intent, 2003);
    }

    /**
     * Called with the outcome of saving the color that resetPrefs started. Each branch dismisses
     * the progress dialog that resetPrefs showed.
     */
    private void handleSaveResult(final ShiftData shiftData, Result<String> result) {
        if (result instanceof Result.Success) {
            // On success the returned color string is stored locally before the shift is written.
            // The complete button stays disabled, because saveShift ends by finishing the
            // activity.
            colorRepository.saveColor(((Result.Success<String>) result).data);
            saveShift(shiftData);
            baseActivity.dismissDialog();
        } else if (result instanceof Result.Failure) {
            // Failure and Cancelled re-enable the button that resetPrefs disabled, so the user can
            // submit again.
            completeButton.setEnabled(true);
            baseActivity.dismissDialog();
            Throwable error = ((Result.Failure) result).exception;
            ApiException apiException = (ApiException) error;
            ErrorResponseDto errorResponse = apiException.errorResponse;
            // Status code "101" gets its own non-cancelable error dialog about the one-shot color.
            // Any other error, including a null error body, goes to ApiUtil.handlerError.
            if (errorResponse != null && "101".equals(errorResponse.getStatusCd())) {
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.dialog_title_error)
                        .setMessage(R.string.dialog_common_error_one_shot_color_body)
                        .setPositiveButton(R.string.label_dialog_ok, null).create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            } else {
                ApiUtil.handlerError(baseActivity, errorResponse);
            }
        } else if (result instanceof Result.Cancelled) {
            completeButton.setEnabled(true);
            baseActivity.dismissDialog();
        }
    }

    /**
     * Stores the DTO in the arguments bundle under the key "createShift".
     */
    public static ShiftCreateOneShotFragment newInstance(ShiftCreateDto createShift) {
        ShiftCreateOneShotFragment instance = new ShiftCreateOneShotFragment();
        Bundle args = new Bundle();
        args.putParcelable("createShift", createShift);
        instance.setArguments(args);
        return instance;
    }

    private void applySalary(final int kbn, final int salary) {
        String salCtgry;
        // Maps the dialog's category index to the stored code: 1 becomes "02" and any other value
        // "01". This mirrors onSalaryClick, which passes 1 for any category other than "01".
        if (kbn == 1) {
            salCtgry = "02";
        } else {
            salCtgry = "01";
        }

        // 区分が変った場合
        if (!salCtgry.equals(shiftGroup.getOneshotSalaryCategory())) {
            // 休憩時間は 00:00 に
            getCreateShift().status = 0;
            // 深夜時間帯のリセット
            shiftGroup.nightSalary = null;
            shiftGroup.nightWorkStart = null;
            shiftGroup.nightWorkEnd = null;
            // 支給金リセット
            shiftGroup.allowanceKind = null;
            shiftGroup.allowance = null;
            // 前就業時間リセット
            shiftGroup.presWorkTime = null;
        }

        // 給与設定保存
        shiftGroup.salCtgry = salCtgry;
        // The new category and salary are stored before the rows below are redrawn from
        // shiftGroup.
        shiftGroup.salary = String.valueOf(salary);

        // 休憩時間 Update
        if ("02".equals(shiftGroup.getOneshotSalaryCategory())) {
            // Under category "02" the break row is shown empty. Otherwise it shows the break kept
            // in the DTO's status field, which is 0 right after a category change.
            timeView.setBreakTime(null);
        } else {
            timeView.setBreakTime(DateUtils.formatBreakTime(getActivity(), getCreateShift().status, false));
        }
        // 報酬
        salaryAndPaydayView.setSalaryAndPayday(
                ShiftEditHelper.describeSalaryPayment(getActivity(), shiftGroup.getOneshotSalaryCategory(), shiftGroup.getOneshotSalary()),
                formatDate(paydayMillis));
        // Redraws transport, night and overtime rows so they match the new category.
        salaryAllowanceView.bindSalaries(
                shiftGroup.getOneshotSalaryCategory(),
                shiftGroup.getDisplayTransportationCost(getActivity().getApplicationContext()),
                shiftGroup.getDisplayNightSalary(getActivity().getApplicationContext()),
                shiftGroup.getDisplayOvertimeAllowance(getActivity().getApplicationContext()));
    }

    /**
     * Replaces shiftGroup with the group returned under request 2002, so every setting, color
     * included, now comes from that object. Only the night and overtime rows are redrawn.
     */
    private void applyGroupResult(GroupDto newGroup) {
        shiftGroup = newGroup;
        // 深夜割増と時間外割増
        salaryAllowanceView.setNightSalaryAndOvertime(
                newGroup.getDisplayNightSalary(getActivity().getApplicationContext()),
                shiftGroup.getDisplayOvertimeAllowance(getActivity()));
    }

    /**
     * Inserts the shift with type "3". Once CalendarSyncHelper reports done, it sends analytics,
     * runs the base reset, refreshes the widget and finishes the activity.
     */
    private void saveShift(ShiftData shiftData) {
        CalendarSyncHelper.Callback callback = new CalendarSyncHelper.Callback() {
            @Override
            public void onDone() {
                AnalyticsTracker.trackFragmentEvent(ShiftCreateOneShotFragment.this, AnalyticsTracker.TrackingEvents.shiftAddNewTouch);
                AnalyticsTracker.trackFragmentEvent(ShiftCreateOneShotFragment.this, AnalyticsTracker.TrackingEvents.shiftRegistrationCompleteOneshotJob);
                AnalyticsTracker.trackFragmentEvent(ShiftCreateOneShotFragment.this, AnalyticsTracker.TrackingEvents.shiftRegistrationAddNewOneShotJob);

                // Calls the base class version explicitly. Calling resetPrefs() here would run
                // this class's override and build and submit the shift again.
                ShiftCreateOneShotFragment.super.resetPrefs();
                refreshWidget();
                // Hands the saved shift back to the caller as an OK result, then closes the
                // screen.
                Intent i = new Intent();
                i.putExtra(ShiftData.class.getCanonicalName(), shiftData);
                getActivity().setResult(Activity.RESULT_OK, i);
                getActivity().finish();
            }
        };
        // スケジュールを登録
        CalendarSyncHelper.insertShift(getActivity(), mainHandler, shiftData, "3", callback);
        // Adjust Log
        AdjustTracker.trackEvent("ndblny", PreferenceHelper.getStringPreference(getActivity(), "SFT_USER_ID"));
        // The first-shift event is sent only while the flag is true, and the flag is then cleared,
        // so later shifts skip it.
        if (PreferenceHelper.getBooleanPreference(getActivity(), "ADJUST_LOG_CREATE_FIRST_SHIFT")) {
            AdjustTracker.trackEvent("ky5z2j", PreferenceHelper.getStringPreference(getActivity(), "SFT_USER_ID"));
            PreferenceHelper.putBooleanPreference(getActivity(), "ADJUST_LOG_CREATE_FIRST_SHIFT", false);
        }
    }

    /**
     * Stores the picked amount as text and redraws the allowance rows. resetPrefs later copies it
     * to transport.
     */
    private void applyTransportation(long value) {
        shiftGroup.transp = String.valueOf(value);
        salaryAllowanceView.bindSalaries(
                shiftGroup.getOneshotSalaryCategory(),
                shiftGroup.getDisplayTransportationCost(getActivity().getApplicationContext()),
                shiftGroup.getDisplayNightSalary(getActivity().getApplicationContext()),
                shiftGroup.getDisplayOvertimeAllowance(getActivity().getApplicationContext()));
    }


	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup container) {
    	// Inflates without attaching, since the fragment framework adds the returned view itself.
    	return inflater.inflate(R.layout.fragment_shift_create_oneshot, container, false);
	}

	@Override
	protected void initTimes() {
		// 「バイト」
		getCreateShift().memo = getString(R.string.send_shift_oneshot_job_shift_text);

		// 給与設定
		shiftGroup = new GroupDto();
		// Salary fields are copied into shiftGroup, so salary edits on this screen go there and
		// not into the DTO.
		shiftGroup.salary = getCreateShift().salary;
		shiftGroup.salCtgry = getCreateShift().salaryCategory;
		shiftGroup.transp = getCreateShift().transportationCost;
		shiftGroup.nightSalary = getCreateShift().nightSalary;
		shiftGroup.nightWorkStart = getCreateShift().nightWorkStart;
		shiftGroup.nightWorkEnd = getCreateShift().nightWorkEnd;
		shiftGroup.allowance = getCreateShift().allowance;
		shiftGroup.allowanceKind = getCreateShift().allowanceKind;
		shiftGroup.presWorkTime = getCreateShift().presWorkTime;
		// Needs colorRepository, so it must run after onCreate. An empty or not-set color falls
		// back to green.
		shiftGroup.sftGroupColorKbn = colorRepository.getColor();
		if (TextUtils.isEmpty(shiftGroup.sftGroupColorKbn) || ShiftColor.SHIFT_COLOR_NOT_SET.getCode().equals(shiftGroup.sftGroupColorKbn)) {
		    shiftGroup.sftGroupColorKbn = ShiftColor.SHIFT_COLOR_GREEN.getCode();
        }

        // The payday starts at the shift end, held in the updatedAt field (see onTimeChanged).
        // That instant lies inside the range getPayPeriodMillis gives for the same end.
        paydayMillis = getCreateShift().updatedAt.getTime();
    }

	@Override
	protected void bindViews(View frag) {

        // Both events are tracked each time the views are bound.
        AnalyticsTracker.trackFragmentEvent(this, AnalyticsTracker.TrackingEvents.shiftRegistrationShowScreen);
        AnalyticsTracker.trackFragmentEvent(this, AnalyticsTracker.TrackingEvents.shiftRegistrationChangeOneshotJob);

        storeTitleView = (ShiftShopAndTitleAndColorView) frag.findViewById(R.id.shift_create_oneshot_store_title_view);
        storeTitleView.getStoreNameLayout().setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		        // Tapping the store name notifies the callback and also hides the tutorial bubble.
		        getCallback().onDismissed();
		        hideTutorial();
		    }
		});
        // Shows the color chosen in initTimes. Tapping the color opens the selection activity.
        storeTitleView.setColorValue(shiftGroup.sftGroupColorKbn);
        storeTitleView.setupColor(true);
        storeTitleView.setEventListener(() -> launchColorSelection());

		timeView = (ShiftTimeView) frag.findViewById(R.id.shift_create_oneshot_time_view);
		timeView.getStartTimelayout().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			    // The start picker gets the current start, kept in the DTO's endTime field. The
			    // end picker gets updatedAt and the break picker gets status. Their answers return
			    // through onTimeChanged and onBreakTimeSelected.
			    timeView.showStartTimePicker(ShiftCreateOneShotFragment.this, getCreateShift().endTime);
			}
		});
		timeView.getEndTimelayout().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				timeView.showEndTimePicker(ShiftCreateOneShotFragment.this, getCreateShift().updatedAt);
			}
		});
		timeView.getBreakTimeLayout().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				timeView.showBreakTimePicker(ShiftCreateOneShotFragment.this, getCreateShift().status);
			}
		});

		salaryAndPaydayView = (OneShotSalaryAndPaydayView) frag.findViewById(R.id.shift_create_oneshot_salaryAndPaydayView);
        salaryAndPaydayView.setEventListener(new OneShotSalaryAndPaydayView.EventListener() {
            // Opens the salary dialog with index 1 for any category other than "01" and 0 for
            // "01", plus the current salary parsed as an int. The answer arrives in onSalarySet
            // with the view id shift_salary_layout.
            @Override
            public void onSalaryClick() {
                // 「給与設定」ダイアログ
                SalaryCustomDialog dialog = SalaryCustomDialog.newInstance(R.id.shift_salary_layout, 0,
                        !shiftGroup.getOneshotSalaryCategory().equals("01") ? 1 : 0,
                        Integer.parseInt(shiftGroup.getOneshotSalary()),
                        Boolean.FALSE);
                DialogHelper.showIfNotShowing(getChildFragmentManager(), dialog, DialogFragment.class.getCanonicalName());
            }

            @Override
            public void onPaydayClick() {
                // The date picker is limited to the same range that resetPrefs checks on save.
                long[] range = getPayPeriodMillis(getCreateShift().updatedAt);
                DatePickerDialogFragment dialog = DatePickerDialogFragment.newInstance(
                        getString(R.string.common_payday),
                        paydayMillis,
                        range[0] // 許容最小日付
                        , range[1] // 許容最大日付
                );
                DialogHelper.showIfNotShowing(getChildFragmentManager(), dialog);
            }
        });
		salaryAllowanceView = (OneShotSalaryAllowanceView) frag.findViewById(R.id.shift_create_oneshot_salaryAllowanceView);
        salaryAllowanceView.setEventListener(new OneShotSalaryAllowanceView.EventListener() {
            @Override
            public void onNightSalaryClick() {
                // Opens the salary detail screen with the working group and the value 2;
                // onOvertimeClick passes 4 instead.
                ShiftEditHelper.openSalarySettingDetail(
                        ShiftCreateOneShotFragment.this,
                        shiftGroup,
                        getString(R.string.label_header_title_shift_create_normal),
                        2);
            }
            @Override
            public void onOvertimeClick() {
                ShiftEditHelper.openSalarySettingDetail(
                        ShiftCreateOneShotFragment.this,
                        shiftGroup,
                        getString(R.string.label_header_title_shift_create_normal),
                        4);
            }
            // Uses this view's id as the dialog id, so onNumberPicked can recognise the answer.
            // The start value is the current transport passed through DisplayFormats.parseClamped
            // with 5.
            @Override
            public void onTransportationClick() {
                // 「支給金」ダイアログ
                SBNumberPickerDialog dialog = SBNumberPickerDialog.newInstance(R.id.shift_create_oneshot_salaryAllowanceView,
                        5,
                        DisplayFormats.parseClamped(shiftGroup.transp, 5),
                        Boolean.FALSE);
                DialogHelper.showIfNotShowing(getChildFragmentManager(), dialog, DialogFragment.class.getCanonicalName());
            }
        });
		memoView = (ShiftMemoView) frag.findViewById(R.id.shift_create_oneshot_memo_view);

		completeButton = (Button) frag.findViewById(R.id.shift_complete_button);
        completeButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View view) {
			    // 連打防止
			    jp.co.solnevan.shiftboard.util.DialogHelper.disableViewTemporarily(view, 1000);
			    // 入力チェック
			    if (ShiftEditHelper.isMoreThanOneDayAfter(getCreateShift().endTime, getCreateShift().updatedAt)) {
			    	ShiftEditHelper.showInvalidInputTime24HourDialog(baseActivity, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							resetPrefs();
						}
					});
			    } else {
			    	resetPrefs();
                }
        	}
        });

        // チュートリアル
        if (PreferenceHelper.getBooleanPreference(getContext(), "SHOW_BALLOON3")) {
            // The bubble stays hidden until the fade created below ends. A tap on the bubble
            // itself hides it for good.
            tutorialView = frag.findViewById(R.id.shift_create_tutorial_for_select_shop);
            tutorialView.startAnimation(createBlinkAnimation());

            tutorialView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.shift_create_tutorial_for_select_shop) {
                        hideTutorial();
                    }
                }
            });
        }
	}

    /**
     * 現在の入力情報から ShiftData を構築し、登録プロセス移行
     */
    @Override
    protected void resetPrefs() {
        // タイトル
        String title = storeTitleView.getTitle();

        // An empty shop name falls back to the same default label that initTimes writes into the
        // DTO.
        String shopName = storeTitleView.getShopName();
        String target;
        if (TextUtils.isEmpty(shopName)){
            target = getString(R.string.send_shift_oneshot_job_shift_text);
        } else {
            target = shopName;
        }
        // On validation failure it returns before the button is disabled or anything is sent.
        if (!ShiftEditHelper.validateShiftInput(getActivity(), title, getCreateShift().storeId, getCreateShift().endTime, getCreateShift().updatedAt, getCreateShift().status, memoView.getMemo())) {
           return;
        }

        // ShiftData の生成と設定
        ShiftData shiftData = new ShiftData();
        shiftData.status = ShiftType.ONESHOT.getCode();
        // An empty title makes the shift name the shop name or the default label.
        if (TextUtils.isEmpty(title)) {
            shiftData.shiftName = target;
        } else {
            shiftData.shiftName = title;
        }
        shiftData.shopName = target;
        shiftData.startTime = getCreateShift().endTime;
        shiftData.endTime = getCreateShift().updatedAt;
        shiftData.breakTime = getCreateShift().status;
        shiftData.memo = memoView.getMemo();
        shiftData.sendFlag = "0";
        // 報酬支払い日は時刻情報を持たせない
        shiftData.payDay = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN).format(paydayMillis);

        // 機種依存文字チェック
        if (MachineDependentTextChecker.showMachineDependentDialog(getActivity(), shiftData)) return;

        // 報酬の支払い日が正しいかチェック
        long[] range = getPayPeriodMillis(getCreateShift().updatedAt);
        // The range comes from the current end time. Moving the end after choosing a payday can
        // therefore make that payday fail here.
        if (paydayMillis < range[0] || paydayMillis > range[1]) {
            DialogHelper2.showDialogWithMessageId(getContext(), 0, R.string.fragment_common_one_shot_payday_validation_error);
            return;
        }
        // 給与設定情報
        shiftData.dailySalary = shiftGroup.getOneshotSalary();
        shiftData.salaryCategory = shiftGroup.getOneshotSalaryCategory();
        shiftData.transport = shiftGroup.transp;
        // 給与区分が "01" の場合のみ深夜・時間外・前就業時間の設定を持つ
        if ("01".equals(shiftGroup.salCtgry)) {
            shiftData.nightSalary = shiftGroup.nightSalary;
            shiftData.nightWorkStart = shiftGroup.nightWorkStart;
            shiftData.nightWorkEnd = shiftGroup.nightWorkEnd;
            shiftData.allowanceKind = shiftGroup.allowanceKind;
            shiftData.allowance = shiftGroup.allowance;
            shiftData.presWorkTime = shiftGroup.presWorkTime;
        } else {
            // For other categories the extras are cleared in shiftGroup as well as in the
            // ShiftData, so a later submit sends the same nulls.
            shiftGroup.nightSalary = null;
            shiftData.nightSalary = null;
            shiftGroup.nightWorkStart = null;
            shiftData.nightWorkStart = null;
            shiftGroup.nightWorkEnd = null;
            shiftData.nightWorkEnd = null;
            shiftGroup.allowanceKind = null;
            shiftData.allowanceKind = null;
            shiftGroup.allowance = null;
            shiftData.allowance = null;
            shiftGroup.presWorkTime = null;
            shiftData.presWorkTime = null;
        }

        // Stays disabled until handleSaveResult reports failure or cancellation.
        completeButton.setEnabled(false);
        baseActivity.showDialog();

        // Observed with the view lifecycle owner, so handleSaveResult runs only while the view
        // exists.
        colorRepository.saveColor(this, shiftGroup.sftGroupColorKbn)
                .observe(getViewLifecycleOwner(), result -> handleSaveResult(shiftData, result));
    }

    /**
     * The store row shows the DTO's memo field, which initTimes set to the default one-shot label,
     * together with roleName. The memo row is filled from staffId.
     */
    @Override
    protected void populateViews() {
        // ショップ名
        storeTitleView.bindStoreName(
                getCreateShift().memo,
                getCreateShift().roleName);

        // 時間
        if ("02".equals(shiftGroup.getOneshotSalaryCategory())) {
            // As in applySalary, category "02" leaves the break row empty.
            timeView.bindTimes(getCreateShift().endTime, getCreateShift().updatedAt, null);
        } else {
            timeView.bindTimes(getCreateShift().endTime, getCreateShift().updatedAt, DateUtils.formatBreakTime(getActivity(), getCreateShift().status, false));
        }
        // 報酬
        salaryAndPaydayView.setSalaryAndPayday(
                ShiftEditHelper.describeSalaryPayment(getActivity(), shiftGroup.getOneshotSalaryCategory(), shiftGroup.getOneshotSalary()),
            formatDate(paydayMillis));
        salaryAllowanceView.bindSalaries(
                shiftGroup.getOneshotSalaryCategory(),
                shiftGroup.getDisplayTransportationCost(getActivity().getApplicationContext()),
                shiftGroup.getDisplayNightSalary(getActivity().getApplicationContext()),
                shiftGroup.getDisplayOvertimeAllowance(getActivity().getApplicationContext()));
        // メモ
        memoView.setMemo(getCreateShift().staffId);
    }

    /**
     * Passes 0 as the forced index; updateStore does not read that value.
     */
    @Override
    protected void onStoreChanged(ShiftStoreDto store) {
        updateStore(store, 0);
    }

    /**
     * The start picker writes the DTO's endTime field and the end picker its updatedAt field, and
     * resetPrefs reads them in those same roles. Any other id changes nothing, but both times are
     * still redrawn.
     */
    @Override
    public void onTimeChanged(Date date, int id) {
        if (id == R.id.start_time) {
            getCreateShift().endTime = date;
        } else if (id == R.id.end_time) {
            getCreateShift().updatedAt = date;
        }
        timeView.setStartAndEndTimes(getCreateShift().endTime, getCreateShift().updatedAt);
    }

    @Override
	public void onResume(){
		super.onResume();
        AnalyticsTracker.trackFragmentScreen(this);
	}


	/**
	 * Forwards the store only when a callback is attached and the store code differs from the
	 * DTO's shiftTitle. The current title, times and memo are sent along with it.
	 */
	public void updateStore(ShiftStoreDto store, int forceSelectedIndex) {
		if (getCallback() != null && !store.code.equals(getCreateShift().shiftTitle)) {
			getCallback().saveCooperation(store, storeTitleView.getTitle(), getCreateShift().endTime, getCreateShift().updatedAt, memoView.getMemo());
		}
	}

    @Override
    public void onSalarySet(int dialogId, int kbn, int salary, int viewId) {
        if (viewId == R.id.shift_salary_layout) {
            applySalary(kbn, salary);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2002 carries a GroupDto. It is ignored unless the result is OK and the extra is
        // present.
        if (requestCode == 2002) {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(GroupDto.class.getCanonicalName())) {
                GroupDto newGroup = (GroupDto) data.getParcelableExtra(GroupDto.class.getCanonicalName());
                applyGroupResult(newGroup);
            }
        } else if (requestCode == 2003) {
            // Only the working group and the color swatch change here. The color is sent to the
            // server when the shift is saved.
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(GroupColorSelectionActivity.Result.class.getCanonicalName())) {
                GroupColorSelectionActivity.Result newResult = data.getParcelableExtra(GroupColorSelectionActivity.Result.class.getCanonicalName());
                final String selectedId = newResult.color;
                shiftGroup.sftGroupColorKbn = selectedId;
                storeTitleView.setColorValue(selectedId);
            }
        }
    }

    /**
     * Only the transport dialog, opened with this view's id, is handled.
     */
    @Override
    public void onNumberPicked(long value, int id) {
        if (id == R.id.shift_create_oneshot_salaryAllowanceView) {
            applyTransportation(value);
        }
    }

    /**
     * Stores the break in the DTO's status field. resetPrefs copies it to breakTime, and
     * applySalary resets it to 0 when the category changes.
     */
    @Override
    public void onBreakTimeSelected(int value) {
        getCreateShift().status = value;
    }

    /**
     * Creates colorRepository with the host activity; initTimes reads the stored color from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        colorRepository = new OneShotColorRepository(baseActivity);
    }

    /**
     * No range check here. The picker is bounded, and resetPrefs checks the payday again before
     * saving.
     */
    @Override
    public void onDateSelected(DatePickerDialogFragment dialog, long dateInMillis) {
        // 報酬支払い日の更新と表示
        paydayMillis = dateInMillis;
        salaryAndPaydayView.setSalaryAndPayday(
                ShiftEditHelper.describeSalaryPayment(getActivity(), shiftGroup.getOneshotSalaryCategory(), shiftGroup.getOneshotSalary()),
                formatDate(dateInMillis));
    }
}
