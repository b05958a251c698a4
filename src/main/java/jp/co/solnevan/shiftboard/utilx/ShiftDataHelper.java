/*
 * Chooses the group name to display for a shift: airShiftGroupName, or null when the shift is
 * neither confirmed nor a request, or when its linkCancelledFlag is "1".
 */
package jp.co.solnevan.shiftboard.utilx;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.util.ShiftType;

import kotlin.jvm.internal.Intrinsics;

public final class ShiftDataHelper {
    public static final ShiftDataHelper INSTANCE = new ShiftDataHelper();

    private ShiftDataHelper() {
    }

    @Nullable
    public static String getVisibleValue(@NonNull ShiftData shiftData) {
        // Intrinsics.areEqual is a null-safe equals, so a null status simply fails the confirmed
        // check.
        if (!Intrinsics.areEqual(shiftData.status, ShiftType.CONFIRMED.getCode()) && !shiftData.isRequestType()) {
            return null;
        }
        if (Intrinsics.areEqual(shiftData.linkCancelledFlag, "1")) {
            return null;
        }
        return shiftData.airShiftGroupName;
    }
}
