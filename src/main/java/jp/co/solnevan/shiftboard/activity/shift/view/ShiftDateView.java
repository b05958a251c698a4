package jp.co.solnevan.shiftboard.activity.shift.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.ShiftType;

/**
 * シフト日時UI
 */
public final class ShiftDateView extends LinearLayout {

    /**
     * Shows the shift dates plus one of three things, chosen by status code: times with any
     * changed times, an all-day or rest label, or a replacement staff name.
     */
    private final TextView startDateText;
    private final TextView endDateText;
    private final TextView startTimeText;
    private final TextView endTimeText;
    private final TextView centerHyphenText;
    private final TextView afterStartTimeText;
    private final TextView afterEndTimeText;
    private final TextView allDayRestText;
    private final TextView changeStaffNameText;
    private final TextView centerAfterHyphen;
    private final View hyphenView;
    private final FrameLayout afterStartAllow;
    private final FrameLayout afterEndAllow;
    private final RelativeLayout timeLayout;
    private final RelativeLayout afterTimeLayout;
    private final RelativeLayout staffLayout;
    private final RelativeLayout allDayRestLayout;

    private final SimpleDateFormat dateFormat;
    private final SimpleDateFormat timeFormat;

    public ShiftDateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShiftDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_shift_date, this);

        // Both formats come from string resources with Locale.JAPAN. SimpleDateFormat is not
        // thread-safe, so these instances must stay on one thread.
        dateFormat = new SimpleDateFormat(getContext().getString(R.string.shift_date_format), Locale.JAPAN);
        timeFormat = new SimpleDateFormat(getContext().getString(R.string.shift_time_format), Locale.JAPAN);

        startDateText = findViewById(R.id.shift_date_start_date);
        endDateText = findViewById(R.id.shift_date_end_date);
        hyphenView = findViewById(R.id.shift_date_center_date_hyphen);

        timeLayout = findViewById(R.id.shift_date_time_layout);
        startTimeText = findViewById(R.id.shift_date_start_time);
        endTimeText = findViewById(R.id.shift_date_end_time);
        centerHyphenText = findViewById(R.id.shift_date_center_hyphen);

        afterTimeLayout = findViewById(R.id.shift_date_after_time_layout);
        afterStartTimeText = findViewById(R.id.shift_date_after_start_time);
        afterStartAllow = findViewById(R.id.shift_date_after_start_allow);
        afterEndTimeText = findViewById(R.id.shift_date_after_end_time);
        afterEndAllow = findViewById(R.id.shift_date_after_end_allow);
        centerAfterHyphen = findViewById(R.id.shift_date_center_after_hyphen);

        allDayRestLayout = findViewById(R.id.shift_date_allday_rest_layout);
        allDayRestText = findViewById(R.id.shift_date_allday_rest);

        staffLayout = findViewById(R.id.shift_date_staff_layout);
        changeStaffNameText = findViewById(R.id.shift_date_change_staff_name);
    }

    /**
     * 終日か休みのときの時刻部分の表示を設定.
     *
     * @param status ステータスコード
     */
    private void showStatusLayout(String status) {
        // Hides both time rows. The label text is set only for the three all-day or rest statuses
        // and is otherwise left as it was.
        timeLayout.setVisibility(GONE);
        afterTimeLayout.setVisibility(GONE);
        allDayRestLayout.setVisibility(VISIBLE);

        if (ShiftType.HOPE_AFTER_ALLDAY.getCode().equals(status)) {
            allDayRestText.setText(getContext().getString(R.string.shift_detail_title_allday));
        } else if (ShiftType.HOPE_AFTER_ABSENCE.getCode().equals(status)) {
            allDayRestText.setText(getContext().getString(R.string.shift_detail_title_rest));
        } else if (ShiftType.CONFIRMED_DAY_OFF.getCode().equals(status)) {
            allDayRestText.setText(getContext().getString(R.string.shift_detail_title_rest));
        }
    }

    /**
     * 申請時間のテキスト表示を更新
     *
     * @param afterStartTime 申請開始時間
     * @param afterEndTime   申請終了時間
     * @param preStartTime   変更前開始時間 (表示されなくなるが、場合分けで必要)
     * @param preEndTime     変更前終了時間 (表示されなくなるが、場合分けで必要)
     */
    private void updateAfterTime(Date afterStartTime, Date afterEndTime, Date preStartTime, Date preEndTime) {
        boolean isSetStartTime = false;
        boolean isSetEndTime = false;

        // A changed start is shown only when both times exist and differ. For example, a 9:00
        // start changed to 10:00 shows 10:00 with the start arrow.
        if (afterStartTime != null && preStartTime != null && preStartTime.compareTo(afterStartTime) != 0) {
            String afterTimeFormat = timeFormat.format(afterStartTime);
            afterStartTimeText.setText(afterTimeFormat);
            afterStartAllow.setVisibility(VISIBLE);
            isSetStartTime = true;
        }

        if (afterEndTime != null && preEndTime != null && preEndTime.compareTo(afterEndTime) != 0) {
            String afterTimeFormat = timeFormat.format(afterEndTime);
            afterEndTimeText.setText(afterTimeFormat);
            // When the start also changed, a hyphen joins the two. Otherwise the end arrow marks
            // the end alone.
            if (isSetStartTime) {
                centerAfterHyphen.setVisibility(VISIBLE);
            } else {
                afterEndAllow.setVisibility(VISIBLE);
            }
            isSetEndTime = true;
        }

        // The changed-time row is visible only if at least one time differs. Equal or missing
        // times hide it.
        if (isSetEndTime || isSetStartTime) {
            afterTimeLayout.setVisibility(VISIBLE);
        } else {
            afterTimeLayout.setVisibility(GONE);
        }
    }

    /**
     * 変更する社員名を表示.
     *
     * @param changeStaffName 変更する社員名
     */
    private void showStaffName(String changeStaffName) {
        staffLayout.setVisibility(VISIBLE);

        // An empty name keeps the previous text, but the staff row is still shown.
        if (!TextUtils.isEmpty(changeStaffName)) {
            changeStaffNameText.setText(changeStaffName);
        }
    }

    /**
     * 申請日付のテキスト表示を更新
     *
     * @param startDate     開始日時
     * @param endDate       終了日時
     * @param isFixEndText fix end Text : 終わりのテキストの表示・不表示を切り替えるか
     */
    private void updateDateText(Date startDate, Date endDate, boolean isFixEndText) {
        String startDateStr = dateFormat.format(startDate);
        String endDateStr = dateFormat.format(endDate);
        startDateText.setText(startDateStr);
        // The end date appears only when isFixEndText is true and the start falls on an earlier
        // day. For example, 22:00 on day 1 to 06:00 on day 2 shows both dates. Otherwise the start
        // date is centered alone.
        if (isFixEndText && DateUtils.truncateToDay(startDate).before(DateUtils.truncateToDay(endDate))) {
            endDateText.setText(endDateStr);
            endDateText.setVisibility(VISIBLE);
        } else {
            endDateText.setVisibility(GONE);
            hyphenView.setVisibility(GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) startDateText.getLayoutParams();
            // Edits the existing layout params in place. Once the start date is centered, nothing
            // here removes the rule.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            startDateText.setLayoutParams(layoutParams);
        }
    }

    /**
     * 申請時間のテキスト表示を更新
     *
     * @param startTime     開始時間
     * @param endTime       終了時間
     * @param preStartTime  変更前開始時間
     * @param preEndTime    変更前終了時間
     */
    private void updateTimeText(Date startTime, Date endTime, Date preStartTime, Date preEndTime) {

        // With a null start or end no text is changed; the case is only logged to Crashlytics.
        if (startTime != null && endTime != null) {
            String startTimeText = timeFormat.format(startTime);
            String endTimeText = timeFormat.format(endTime);

            if (preStartTime != null) {
                // setShiftDate passes the changed times into these parameters. The original start
                // is greyed and struck through when the change differs from it. The strike flag is
                // only ever added, never cleared.
                if (startTime.compareTo(preStartTime) != 0) {
                    this.startTimeText.setTextColor(ContextCompat.getColor(getContext(), R.color.light_gray));
                    TextPaint paint = this.startTimeText.getPaint();
                    paint.setFlags(this.startTimeText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    paint.setAntiAlias(true);
                }
            }
            this.startTimeText.setText(startTimeText);

            if (preEndTime != null) {
                if (endTime.compareTo(preEndTime) != 0) {
                    this.endTimeText.setTextColor(ContextCompat.getColor(getContext(), R.color.light_gray));
                    // The hyphen is greyed together with the end time, so an unchanged end leaves
                    // it in normal color.
                    this.centerHyphenText.setTextColor(ContextCompat.getColor(getContext(), R.color.light_gray));
                    TextPaint paint = this.endTimeText.getPaint();
                    paint.setFlags(this.endTimeText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    paint.setAntiAlias(true);
                }
            }

            this.endTimeText.setText(endTimeText);
        } else {
            FirebaseCrashlytics.getInstance().log("startTime or endTime is null");
        }
    }

    /**
     * シフト申請日時の表示・設定
     *
     * @param status         ステータスコード
     * @param startTime      申請開始日時
     * @param endTime        申請終了日時
     * @param afterStartTime 変更後開始日時
     * @param afterEndTime   変更後終了日時
     * @param changeStaffName        変更社員名
     */
    public void setShiftDate(String status, Date startTime, Date endTime, Date afterStartTime, Date afterEndTime, String changeStaffName) {

        // All-day, absence and day-off statuses show the start date only, with a label in place of
        // times. Staff change shows times without comparison, plus the name.
        if (ShiftType.HOPE_AFTER_ALLDAY.getCode().equals(status) || ShiftType.HOPE_AFTER_ABSENCE.getCode().equals(status) || ShiftType.CONFIRMED_DAY_OFF.getCode().equals(status)) {
            updateDateText(startTime, endTime, false);
            showStatusLayout(status);
        } else if (ShiftType.STAFF_CHANGE.getCode().equals(status)) {
            updateDateText(startTime, endTime, true);
            updateTimeText(startTime, endTime, null, null);
            showStaffName(changeStaffName);
        } else {
            // The date row follows the changed times when they exist, so a move to another day
            // shows the new dates. The times still compare the originals against the changes.
            updateDateText(afterStartTime != null ? afterStartTime : startTime, afterEndTime != null ? afterEndTime : endTime, true);
            updateTimeText(startTime, endTime, afterStartTime, afterEndTime);
            updateAfterTime(afterStartTime, afterEndTime, startTime, endTime);
        }
    }
}
