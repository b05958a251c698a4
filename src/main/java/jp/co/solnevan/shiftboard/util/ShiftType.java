/*
 * Names the shift type codes as zero-padded two-digit strings from "00" to "17", in the order of
 * the table above.
 */
package jp.co.solnevan.shiftboard.util;

//シフト種別コード
//未設定					= "00"
//    通常シフト					= "01"
//    単発シフト					= "02"
//    カレンダー共有					= "03"
//    時間で希望入力					= "04"
//    欠勤で希望入力					= "05"
//    終日で希望入力					= "06"
//    時間で希望入力（店舗からの指定）= "07"
//    欠勤で希望入力（店舗からの指定）= "08"
//    終日で希望入力（店舗からの指定）= "09"
//    確定シフト（希望シフトの表示）	= "10"
//    時短シフト 						= "11"
//    スタッフ変更 					= "12"
//    欠勤（休み）					= "13"
//    時短希望（申請）				= "14"
//    スタッフよりシフトの申請		= "15"
//    シフトの公開解除				= "16"
//    休み希望（申請）				= "17"
public enum ShiftType {
    /**
     * Codes keep their leading zero, so comparisons against getCode() must use "01", not "1". No
     * lookup from a code back to a constant exists here.
     */
    NOTSET("00"),
    NORMAL("01"),
    ONESHOT("02"),
    CALENDAR("03"),
    HOPE_BEFORE_TIME("04"),
    HOPE_BEFORE_ABSENCE("05"),
    HOPE_BEFORE_ALLDAY("06"),
    HOPE_AFTER_TIME("07"),
    HOPE_AFTER_ABSENCE("08"),
    HOPE_AFTER_ALLDAY("09"),
    CONFIRMED("10"),
    TIME_CHANGE("11"),
    STAFF_CHANGE("12"),
    ABSENCE("13"),
    TIME_CHANGE_REQUEST("14"),
    WORK_REQUEST("15"),
    UNLINK("16"),
    CONFIRMED_DAY_OFF("17");

    private final String code;

    ShiftType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
