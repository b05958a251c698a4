/*
 * Pairs shift color constants with string codes "0" to "8". It also maps a code string to a
 * localized color name from string resources.
 */
package jp.co.solnevan.shiftboard.util;

import android.content.Context;

import jp.co.solnevan.shiftboard.R;

/* シフト色 */
public enum ShiftColor {
    SHIFT_COLOR_NOT_SET("0"),
    SHIFT_COLOR_GREEN("1"),
    SHIFT_COLOR_BLUE("2"),
    SHIFT_COLOR_ORANGE("3"),
    SHIFT_COLOR_PINK("4"),
    SHIFT_COLOR_VIOLET("5"),
    SHIFT_COLOR_BROWN("6"),
    SHIFT_COLOR_LIGHT_GREEN("7"),
    SHIFT_COLOR_BLACK("8");

    private final String code;

    ShiftColor(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static String getColorName(Context context, String colorCode){
        // Switches on the raw code string rather than on the enum. "0" (SHIFT_COLOR_NOT_SET) and
        // any unknown code fall to default and get the green label, the same as "1". A null
        // colorCode throws NullPointerException.
        switch (colorCode){
            case "1":
                return context.getString(R.string.group_color_green);
            case "2":
                return context.getString(R.string.group_color_blue);
            case "3":
                return context.getString(R.string.group_color_orange);
            case "4":
                return context.getString(R.string.group_color_pink);
            case "5":
                return context.getString(R.string.group_color_violet);
            case "6":
                return context.getString(R.string.group_color_brown);
            case "7":
                return context.getString(R.string.group_color_light_green);
            case "8":
                return context.getString(R.string.group_color_black);
            default:
                return context.getString(R.string.group_color_green);
        }
    }
}
