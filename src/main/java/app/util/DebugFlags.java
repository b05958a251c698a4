/*
 * Reports a static debug flag that starts as Java's default false; CipherUtil reads it before
 * logging warnings.
 */
package app.util;

import android.annotation.TargetApi;
import android.os.Build;

@SuppressWarnings("unused")
@TargetApi(Build.VERSION_CODES.DONUT)
public class DebugFlags {

    public static boolean isDebugEnabled() {

        return debugEnabled;

    }

    private static boolean debugEnabled;

}
