/*
 * Copies each hour and minute reported by the time picker into its owning CustomDateTimePicker,
 * whose Set button reads those fields.
 */
package jp.co.solnevan.shiftboard.view;

class TimeChangedListener implements TimePicker.OnTimeChangedListener {
    final CustomDateTimePicker owner;

    TimeChangedListener(CustomDateTimePicker owner) {
        this.owner = owner;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay,
                              int minuteOfHour) {
        owner.hourOfDay = hourOfDay;
        owner.minuteOfHour = minuteOfHour;
    }
}
