package jp.co.solnevan.shiftboard.activity;

/**
 * Base of the screens that edit a group's salary terms. Holds the cut-off date choices shared with
 * the group edit screen: the picker shows CUT_OFF_DATE_LABELS and the picked index reads the value
 * to store from CUT_OFF_DATE_VALUES. Index i is day i + 1 for days 1 to 28; the last index is the
 * end of the month, stored as 99 (GroupDto.getCutOffDateIndex maps "99" to 28).
 */
public abstract class SalarySettingBaseActivity extends BaseTabFragmentActivity {

    public static final int[] CUT_OFF_DATE_VALUES = {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
            11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
            21, 22, 23, 24, 25, 26, 27, 28, 99
    };

    public static final String[] CUT_OFF_DATE_LABELS = {
            "1日", "2日", "3日", "4日", "5日", "6日", "7日", "8日", "9日", "10日",
            "11日", "12日", "13日", "14日", "15日", "16日", "17日", "18日", "19日", "20日",
            "21日", "22日", "23日", "24日", "25日", "26日", "27日", "28日", "末日"
    };
}
