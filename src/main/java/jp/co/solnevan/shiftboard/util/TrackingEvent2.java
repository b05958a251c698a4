/*
 * Each constant carries a fixed string, passed in by the constructor and read back through
 * getValue. That string often differs from the constant's own name in case and wording.
 */
package jp.co.solnevan.shiftboard.util;

public enum TrackingEvent2 {

    ACCOUNT_REGISTRATION("accountRegistration"),
    ALL_ADOPTED("AllAdopted"),
    ANDROID("Android"),
    AT_TIME("atTime"),
    BEFORE_TIME("beforeTime"),
    DISP_ESTIMATED_SALARY("dispEstimatedSalary"),
    DISP_INCREASED_SALARY_MESSAGE_MONTH_VALUE("dispIncreasedSalaryMessageMonthValue"),
    DISP_ROTATING_SALARY("dispRotatingSalary"),
    DISP_ROTATING_ACTUAL_SALARY("dispRotatingActualSalary"),
    DISPLAYED_SALARY_THIS_MONTH("displayedSalaryThisMonth"),
    DISPLAYED_SALARY_UNTIL_TODAY("displayedSalaryUntilToday"),
    EDIT_ACCOUNT("editAccount"),
    EMAIL("Email"),
    FALSE("FALSE"),
    GOTO_COMPUTE_SALARY_SCREEN("gotoComputeSalaryScreen"),
    INCLUDE_EDIT_TIME("IncludeEditTime"),
    INPUT_SHIFT("inputShift"),
    INSTAGRAM("Instagram"),
    /**
     * The value does not follow the constant name here, so code that needs "Instagram_myshift" has
     * to read getValue; name() gives "INSTAGRAM_MYLIST".
     */
    INSTAGRAM_MYLIST("Instagram_myshift"),
    INSTAGRAM_NOTIFICATION("Instagram_notification"),
    LINK_STORE("linkStore"),
    LOGIN("login"),
    NEW_USER("newUser"),
    NONE("None"),
    NOT_INCLUDE_EDIT_TIME("NotIncludeEditTime"),
    PERCENT("percent"),
    SHOW_SHIFT_REGISTRATION_ACTION_SHEET("showShiftRegistrationActionSheet"),
    SWIPE_COMPUTE_SALARY_SCREEN("swipeComputeSalaryScreen"),
    TOUCH_OK_BUTTON("touchOKButton"),
    TOUCH_CLOSE_BUTTON("touchCloseButton"),
    TRUE("TRUE"),
    TUTORIAL("tutorial"),
    UPDATE_USER("updateUser"),
    YEN("yen");


    /**
     * Set once per constant and never changed, e.g. AT_TIME holds "atTime".
     */
    private final String value;

    private TrackingEvent2(String name) {
        this.value = name;
    }

    /**
     * name() and toString() return "LINK_STORE", while this returns "linkStore".
     */
    public String getValue() {
        return this.value;
    }
}
