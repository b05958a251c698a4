/*
 * Supports the shift edit screens with label text for shift details and pay rates, and with
 * validation of shift times, break time and the display width of the title and memo. It also shows
 * error and confirmation dialogs and launches the salary setting detail screen with its arguments.
 * validateShiftInput reports each failure in a dialog and returns false, so callers only need to
 * check the boolean.
 */
package jp.co.solnevan.shiftboard.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.Date;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.setting.SalarySettingDetailActivity;
import jp.co.solnevan.shiftboard.dto.common.CommonDataDto;
import jp.co.solnevan.shiftboard.dto.setting.SalarySettingDetailDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;

public final class ShiftEditHelper {

    /**
     * The checks run in order. An empty title and memo gives "not configured". Detail items that
     * are not yet available give "retrieving". A memo without a title gives "not configured".
     * Otherwise the title is formatted with a limit of 8.
     */
    public static String describeShiftDetail(Activity activity, String title, String memo, boolean hasShiftDetailItems) {
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(memo)) {
            return activity.getString(R.string.shift_timeline_shift_detail_not_config);
        }
        if (!hasShiftDetailItems) {
            return activity.getString(R.string.shift_timeline_shift_detail_item_retrieving);
        }
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(memo)) {
            return activity.getString(R.string.shift_timeline_shift_detail_not_config);
        }
        return DisplayFormats.formatYenJpLimited(activity, title, 8);
    }

    public static String describeSalaryPayment(Activity activity, String salaryDay, String salary) {
        // An empty day value or "01" selects the per-hour string; any other value selects the
        // per-day string.
        if (TextUtils.isEmpty(salaryDay) || salaryDay.equals("01")) {
            return activity.getString(R.string.salary_setting_salary_hour, DisplayFormats.formatNumberString(activity, salary));
        }
        return activity.getString(R.string.salary_setting_salary_day, DisplayFormats.formatNumberString(activity, salary));
    }

    public static String orEmpty(String value) {
        return TextUtils.isEmpty(value) ? "" : value;
    }

    public static boolean isMoreThanOneDayAfter(Date start, Date end) {
        // True only when end is strictly more than 24 hours (86,400,000 ms) after start; exactly
        // 24 hours gives false.
        return end.getTime() > (start.getTime() + 86400000L);
    }

    private static boolean isWithinMinutes(Date startTime, Date endTime, int minutes) {
        // The duration is truncated to whole minutes before comparing. For 09:00 to 09:45, a break
        // of 45 gives false and a break of 46 gives true.
        return minutes > ((endTime.getTime() - startTime.getTime()) / 60000L);
    }

    private static boolean isWithinDisplayWidth(final String str, final int maxWidth) {
        final char[] ch = str.toCharArray();
        int cnt = 0;
        for (char c : ch) {
            // Characters up to '~', '¥', '‾' and the half-width katakana range U+FF61 to U+FF9F
            // count as width 1, and every other character counts as 2, so "あいう" measures 6.
            if (c > '\u007E' && c != '¥' && c != '‾' && (c < '｡' || c > 'ﾟ')) {
                cnt += 2;
            } else {
                cnt += 1;
            }
        }
        // Returns true when the measured width exceeds maxWidth.
        return cnt > maxWidth;
    }

    public static boolean isOnOrAfter(Date start, Date end) {
        // Equal times count, so a zero-length shift is treated as invalid input.
        return start.compareTo(end) >= 0;
    }

    public static boolean validateShiftInput(Activity activity, String title, String shiftType, Date startTime, Date endTime, int breakTime, String memo) {
        // Both time checks are skipped for the two hope-before types (all-day and absence); every
        // other type needs end after start and a break shorter than the shift.
        if (!ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(shiftType) && !ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(shiftType)
                && isOnOrAfter(startTime, endTime)) {
            showInvalidInputTimeError(activity);
            return false;
        }

        if (!ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(shiftType) && !ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(shiftType)
                && isWithinMinutes(startTime, endTime, breakTime)) {
            showInvalidBreakTimeError(activity);
            return false;
        }

        // The title is limited to width 150 and the memo to 3900, using the width rules above.
        boolean tooLongTitle = !TextUtils.isEmpty(title) && isWithinDisplayWidth(title, 150);
        boolean tooLongMemo = !TextUtils.isEmpty(memo) && isWithinDisplayWidth(memo, 3900);
        // showChangeTitleMemoPrompt returns true when it showed a dialog, so the input is valid
        // only when it did not.
        return !showChangeTitleMemoPrompt(activity, tooLongTitle, tooLongMemo);
    }

    private static void showInvalidBreakTimeError(Context context) {
        showMessageDialog(context, R.string.msg_shift_edit_invalid_break_time);
    }

    public static AlertDialog showConfirmDialog(Activity context, String title, String message, String positiveText, DialogInterface.OnClickListener onClickListenerPositive, String negativeText, DialogInterface.OnClickListener onClickListenerNegative, boolean canceledOnTouchOutside) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A button is added only when its text is non-empty, so passing empty text for both gives
        // a dialog with no buttons.
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, onClickListenerPositive == null ? null : onClickListenerPositive);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, onClickListenerNegative == null ? null : onClickListenerNegative);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();

        return dialog;
    }

    private static void showMessageDialog(Context context, int msgRid) {
        AlertDialog dialog = DialogHelper.createSimpleDialogBuilder(context, msgRid, null).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void showTextDialog(Context context, String title, String msgRid) {
        // Despite its name, msgRid is the message text itself, not a resource id.
        AlertDialog dialog = DialogHelper.createMessageDialogBuilder(context, title, msgRid, null).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private static boolean showChangeTitleMemoPrompt(Context context, boolean tooLongTitle, boolean tooLongMemo) {
        // When both fields are too long, one combined dialog is shown instead of two.
        if (tooLongTitle && tooLongMemo) {
            final String title = context.getString(R.string.please_change_title_and_memo);
            final String body = context.getString(R.string.please_change_title_and_memo_body);
            DialogHelper2.showSimpleMessageDialog(context, title, body);
            return true;
        } else if (tooLongTitle) {
            final String title = context.getString(R.string.please_change_title);
            final String body = context.getString(R.string.please_change_title_body);
            DialogHelper2.showSimpleMessageDialog(context, title, body);
            return true;
        } else if (tooLongMemo) {
            final String memo = context.getString(R.string.please_change_memo);
            final String body = context.getString(R.string.please_change_memo_body);
            DialogHelper2.showSimpleMessageDialog(context, memo, body);
            return true;
        }
        return false;
    }

    public static void showInvalidInputTimeError(Context context) {
        showMessageDialog(context, R.string.msg_shift_edit_invalid_input_time);
    }

    public static void showInvalidInputTime24HourDialog(Context context,
                                                        DialogInterface.OnClickListener negativeListener) {
        final int titleId = 0;
        DialogHelper.createConfirmDialogBuilder(context, titleId, R.string.msg_shift_edit_invalid_input_time_24_hour, negativeListener, null).show();

    }

    public static void openSalarySettingDetail(Fragment fragment, GroupDto group, String salary, final int salaryType) {
        CommonDataDto data = new CommonDataDto();
        data.value = salary;
        SalarySettingDetailDto activityParam = new SalarySettingDetailDto();
        activityParam.salaryType = salaryType;

        Intent intent = new Intent(fragment.getActivity(), SalarySettingDetailActivity.class);
        // Each extra is keyed by its class's canonical name, and SalarySettingDetailActivity reads
        // it back under that key.
        intent.putExtra(GroupDto.class.getCanonicalName(), group);
        intent.putExtra(SalarySettingDetailDto.class.getCanonicalName(), activityParam);
        intent.putExtra(CommonDataDto.class.getCanonicalName(), data);
        // The result comes back to the fragment under request code 2002, which its result handler
        // must match.
        ActivityUtil.startFragmentForResultTop(fragment, intent, 2002);
    }

}
