/*
 * Holds the state of the shift share screen: a start and end date picked within a fixed window, a
 * shop-name display switch, and one-shot events the screen observes. Date taps post a PickerData
 * event carrying the current value and the window bounds. The chosen time returns through setDate,
 * and the label LiveData follow it. shareSchedule loads the shifts in the range from
 * ShareShiftRepository and builds one text with a line per shift plus an optional shop line. It
 * posts that text as a share event, or else posts a no-shift or error event. Analytics events go
 * out on date taps, on sharing and when the screen closes.
 */
package jp.co.solnevan.shiftboard.activity.shiftshare;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.repository.shareshift.ShareShift;
import jp.co.solnevan.shiftboard.repository.shareshift.ShareShiftRepository;
import jp.co.solnevan.shiftboard.result.ConsumableEvent;
import jp.co.solnevan.shiftboard.result.NonNullMutableLiveData;
import jp.co.solnevan.shiftboard.result.Result;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.TrackingEvent;

import kotlin.Pair;

/**
 * ViewModel backing the shift share screen.
 */
public final class ShiftShareViewModel extends AndroidViewModel {
    /**
     * Empty holder with a private constructor; this static field holds its only instance.
     */
    public static final Companion Companion = new Companion();

    private final ShareShiftRepository repository;
    private final NonNullMutableLiveData<ShiftCalendar> startDate;
    private final NonNullMutableLiveData<ShiftCalendar> endDate;
    private final LiveData<String> startLabel;
    private final LiveData<String> endLabel;
    private final NonNullMutableLiveData<Boolean> linkedShopState;
    /**
     * first is the shop-display switch; second is true only for the value set in the constructor,
     * and setShopDisplay writes false.
     */
    private final NonNullMutableLiveData<Pair<Boolean, Boolean>> shopDisplayState;
    /**
     * tutorialEvent carries whether a linked shop exists, as read once in the constructor.
     */
    private final MutableLiveData<ConsumableEvent<Boolean>> tutorialEvent;
    private final MutableLiveData<ConsumableEvent<PickerData>> pickerEvent;
    private final MutableLiveData<ConsumableEvent<Boolean>> noShiftEvent;
    private final MutableLiveData<ConsumableEvent<Boolean>> errorEvent;
    private final MutableLiveData<ConsumableEvent<String>> shareTextEvent;
    /**
     * Window bounds in epoch millis, fixed at construction: from 12 months before today to the day
     * before three months ahead.
     */
    private final long minDate;
    private final long maxDate;

    public ShiftShareViewModel(Application application) {
        super(application);
        // The repository reads the shifts through its own ShiftDataDao on the application context.
        repository = new ShareShiftRepository(application);
        startDate = new NonNullMutableLiveData<>(new ShiftCalendar());
        endDate = new NonNullMutableLiveData<>(new ShiftCalendar());
        // The labels are mapped from the date fields, so every setDate recomputes them for
        // observers.
        startLabel = Transformations.map(startDate, ShiftShareViewModel::formatDateDisplay);
        endLabel = Transformations.map(endDate, ShiftShareViewModel::formatDate);
        linkedShopState = new NonNullMutableLiveData<>(false);
        shopDisplayState = new NonNullMutableLiveData<>(new Pair<>(false, false));
        tutorialEvent = new MutableLiveData<>();
        pickerEvent = new MutableLiveData<>();
        noShiftEvent = new MutableLiveData<>();
        errorEvent = new MutableLiveData<>();
        shareTextEvent = new MutableLiveData<>();

        ShiftCalendar today = new ShiftCalendar();
        // today goes through clearTime before it is copied, so every bound and the default range
        // below derive from the same base.
        today.clearTime();

        ShiftCalendar min = ShiftCalendar.copy(today);
        min.addMonths(-12);
        minDate = min.getTimeInMillis();

        ShiftCalendar max = ShiftCalendar.copy(today);
        // Example: today April 10 gives a max of July 9, and the min above is the previous April
        // 10.
        max.addMonths(3);
        max.addDays(-1);
        maxDate = max.getTimeInMillis();

        ShiftCalendar start = ShiftCalendar.copy(today);

        ShiftCalendar end = ShiftCalendar.copy(today);
        // The default range runs from today through the day before one month ahead, e.g. April 10
        // to May 9.
        end.addMonths(1);
        end.addDays(-1);

        startDate.setValue(start);
        endDate.setValue(end);
        // The display switch is restored from preferences and defaults to off.
        shopDisplayState.setValue(new Pair<>(PreferenceHelper.getBooleanWithDefault(application, "SHIFT_SHARE_DISPLAY_SHOP", false), true));

        boolean hasLinkedShop = PreferenceHelper.getBooleanPreference(application, "KEY_EXIST_LINKED_SHOP");
        linkedShopState.setValue(hasLinkedShop);
        // The flag defaults to true and is set to false right after the event is posted, so the
        // tutorial event is posted only while that preference is unset or true.
        if (PreferenceHelper.getBooleanWithDefault(application, "SHIFT_SHARE_DESCRIPTION_TUTORIAL", true)) {
            tutorialEvent.setValue(new ConsumableEvent<>(hasLinkedShop));
            PreferenceHelper.putBooleanPreference(application, "SHIFT_SHARE_DESCRIPTION_TUTORIAL", false);
        }
    }

    private static String formatDate(ShiftCalendar date) {
        return date.getYear() + "/" + date.getMonth() + "/" + date.getDayOfMonth();
    }

    private static String formatDateDisplay(ShiftCalendar date) {
        return date.getYear() + "/" + date.getMonth() + "/" + date.getDayOfMonth();
    }

    public final LiveData<String> getStartLabel() {
        return startLabel;
    }

    public final LiveData<String> getEndLabel() {
        return endLabel;
    }

    public final NonNullMutableLiveData<Boolean> getLinkedShopState() {
        return linkedShopState;
    }

    public final NonNullMutableLiveData<Pair<Boolean, Boolean>> getShopDisplayState() {
        return shopDisplayState;
    }

    public final MutableLiveData<ConsumableEvent<Boolean>> getTutorialEvent() {
        return tutorialEvent;
    }

    public final MutableLiveData<ConsumableEvent<PickerData>> getPickerEvent() {
        return pickerEvent;
    }

    public final MutableLiveData<ConsumableEvent<Boolean>> getNoShiftEvent() {
        return noShiftEvent;
    }

    public final MutableLiveData<ConsumableEvent<Boolean>> getErrorEvent() {
        return errorEvent;
    }

    public final MutableLiveData<ConsumableEvent<String>> getShareTextEvent() {
        return shareTextEvent;
    }

    public final void setShopDisplay(final boolean changed) {
        // Persisted under the same key the constructor reads, so the choice carries into the next
        // construction.
        PreferenceHelper.putBooleanPreference(getApplication(), "SHIFT_SHARE_DISPLAY_SHOP", changed);
        shopDisplayState.setValue(new Pair<>(changed, false));
    }

    public final void onDateClicked(final String tag) {
        // Tags other than start and end post no picker event and send no analytics.
        if ("start".equals(tag)) {
            AnalyticsTracker2.sendEvent(ScreenCode.SB_SFT_057.getLabel(),
                    TrackingEvent.START_DATE.getValue(), NotificationEvent.TOUCH.getValue(), null);

            // The picker receives the current selection as millis and the same min/max window for
            // both tags.
            pickerEvent.setValue(new ConsumableEvent<>(new PickerData(tag,
                    getApplication().getString(R.string.activity_shift_share_start),
                    startDate.getValue().getTimeInMillis(), minDate, maxDate)));
        } else if ("end".equals(tag)) {
            AnalyticsTracker2.sendEvent(ScreenCode.SB_SFT_057.getLabel(),
                    TrackingEvent.END_DATE.getValue(), NotificationEvent.TOUCH.getValue(), null);

            pickerEvent.setValue(new ConsumableEvent<>(new PickerData(tag,
                    getApplication().getString(R.string.activity_shift_share_end),
                    endDate.getValue().getTimeInMillis(), minDate, maxDate)));
        }
    }

    /**
     * Replaces the selection with a new ShiftCalendar built from the picker millis; unknown tags
     * change nothing.
     */
    public final void setDate(final String tag, final long timeInMillis) {
        if ("start".equals(tag)) {
            startDate.setValue(new ShiftCalendar(timeInMillis));
        } else if ("end".equals(tag)) {
            endDate.setValue(new ShiftCalendar(timeInMillis));
        }
    }

    public final void trackShareScreenClosed() {
        AnalyticsTracker2.sendScreen(ScreenCode.SB_SFT_057.getLabel());
    }

    public final void shareSchedule() {
        // The repository returns its Result directly, so the result is handled on the calling
        // thread within this method.
        final Result<List<ShareShift>> result = repository.loadShareShifts(startDate.getValue(), endDate.getValue());
        if (result instanceof Result.Success) {
            // Success is used as a raw type here, so the element type is taken on trust from
            // loadShareShifts' declared result.
            List<ShareShift> shiftList = (List<ShareShift>) ((Result.Success) result).data;
            // An empty range posts the no-shift event and skips both the share text and the share
            // analytics.
            if (shiftList.isEmpty()) {
                noShiftEvent.setValue(new ConsumableEvent<>(true));
                return;
            }
            String shiftText = "";
            for (ShareShift shift : shiftList) {
                shiftText += formatShiftRange(shift.getStartDate(), shift.getEndDate()) + "\n";
                // The shop line is added under each shift only while the display switch is on.
                if (shopDisplayState.getValue().getFirst()) {
                    shiftText += "- " + shift.getShopName() + "\n";
                }
            }
            // The built lines become the format argument of the share text string resource.
            shareTextEvent.setValue(new ConsumableEvent<>(getApplication().getString(R.string.activity_shift_share_share_text, shiftText)));
            // Inclusive day count: the millis difference divided by one day, plus one; April 10 to
            // May 9 at midnight is 29 days, so 30 is sent.
            long dayDiff = (endDate.getValue().getTimeInMillis() - startDate.getValue().getTimeInMillis()) / (24 * 60 * 60 * 1000) + 1;
            AnalyticsTracker2.sendEvent(ScreenCode.SB_SFT_057.getLabel(), TrackingEvent.SHARE_BTN.getValue(),
                    NotificationEvent.TOUCH.getValue(), String.valueOf(dayDiff));
        } else if (result instanceof Result.Failure && ((Result.Failure) result).exception instanceof IllegalArgumentException) {
            // Only a Failure whose exception is an IllegalArgumentException posts the error event;
            // any other failure posts nothing.
            errorEvent.setValue(new ConsumableEvent<>(true));
        }
    }

    // The end hour keeps counting past 24 when the shift ends on a later day.
    private String formatShiftRange(Date start, Date end) {
        // Locale.JAPAN makes the E pattern print the Japanese weekday abbreviation.
        SimpleDateFormat date_format = new SimpleDateFormat("MM/dd（E） HH:mm", Locale.JAPAN);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start.getTime());
        clearTimeOfDay(calendar);
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(end.getTime());
        clearTimeOfDay(endCal);
        // Both calendars sit at midnight, so this counts calendar days between the two dates, not
        // elapsed 24-hour spans: 23:00 to 01:00 the next day gives 1.
        long days = (endCal.getTimeInMillis() - calendar.getTimeInMillis()) / (1000 * 60 * 60 * 24);
        Calendar timeCal = Calendar.getInstance();
        timeCal.setTimeInMillis(end.getTime());
        // Example: start 04/10 22:00 and end 04/11 02:30 give days 1 and hour 2 + 24 = 26, so the
        // range ends at 26:30.
        long hour = timeCal.get(Calendar.HOUR_OF_DAY) + days * 24;
        int minute = timeCal.get(Calendar.MINUTE);
        String dateStr = String.valueOf(date_format.format(start));
        // %02d pads single digits, e.g. 9 becomes 09.
        String hourStr = String.format("%02d", hour);
        String minuteStr = String.format("%02d", minute);
        return dateStr + " - " + hourStr + ":" + minuteStr;
    }

    /**
     * Changes the given calendar in place; the millisecond field is reset too, so differences
     * between two midnights divide evenly into days.
     */
    private void clearTimeOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Describes one picker request: the tag to hand back to setDate, the title, the current value
     * and the allowed window, all times in epoch millis.
     */
    public static final class PickerData {
        private final String tag;
        private final String title;
        private final long date;
        private final long minDate;
        private final long maxDate;

        public PickerData(String tag, String title, long date, long minDate, long maxDate) {
            this.tag = tag;
            this.title = title;
            this.date = date;
            this.minDate = minDate;
            this.maxDate = maxDate;
        }

        public final long getDate() {
            return date;
        }

        public final long getMaxDate() {
            return maxDate;
        }

        public final long getMinDate() {
            return minDate;
        }

        public final String getTag() {
            return tag;
        }

        public final String getTitle() {
            return title;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof PickerData)) return false;
            PickerData data = (PickerData) other;
            if (tag == null ? data.tag != null : !tag.equals(data.tag)) return false;
            if (title == null ? data.title != null : !title.equals(data.title)) return false;
            if (date != data.date) return false;
            if (minDate != data.minDate) return false;
            return maxDate == data.maxDate;
        }

        @Override
        public int hashCode() {
            int result = tag.hashCode();
            result = 31 * result + title.hashCode();
            result = 31 * result + Long.hashCode(date);
            result = 31 * result + Long.hashCode(minDate);
            result = 31 * result + Long.hashCode(maxDate);
            return result;
        }

        @Override
        public String toString() {
            return "PickerData(tag=" + tag + ", title=" + title + ", date=" + date + ", minDate=" + minDate + ", maxDate=" + maxDate + ")";
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
