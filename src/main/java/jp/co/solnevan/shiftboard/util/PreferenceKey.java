/*
 * Pairs each preference key constant with a fixed integer id returned by getId.
 */
package jp.co.solnevan.shiftboard.util;

public enum PreferenceKey {
    RC_NOTICE_ID(10),
    SETTING_DISP_PAYDAY(12),
    SETTING_DISP_SFT_ON_DEVICE_CAL(13),
    SETTING_DISP_SCHDULE_FROM_DEVICE_CAL(14),
    SETTING_SFT_NOTICE(15),
    SETTING_SFT_NOTICE_TYPE(16),
    SETTING_SFT_NOTICE_TIME(17),
    SETTING_NOTICE_SOUND(18),
    SETTING_APPROVAL_CALENDAR(19),
    SETTING_APPROVAL_NOTIFICATION(20),
    SHIFT_SHARE_IS_SHOP_NAME(23),
    /**
     * The ids are distinct but not in declaration order, so ordinal() and getId differ. For
     * example, USER_ID has ordinal 11 and id 3.
     */
    USER_ID(3);


    private final int value;

    PreferenceKey(int value) {
        this.value = value;
    }

    public int getId() {
        return value;
    }

}
