/*
 * Converts dp values to pixels and reads the default display's width through the window manager
 * service.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

@SuppressWarnings("unused")
@TargetApi(Build.VERSION_CODES.DONUT)
public class DisplayUtil {

    public static int dpToPx(Context context, int dp) {

        Resources resources = context.getResources();

        DisplayMetrics metrics = resources.getDisplayMetrics();

        // Adding 0.5 before the int cast rounds non-negative results to nearest. For example, 3 dp
        // at density 1.5 gives 4.5 + 0.5 = 5, and 10 dp gives 15.5, truncated to 15.
        return (int) (dp * metrics.density + 0.5F);

    }

    @SuppressWarnings("deprecation")
    private static Display getDefaultDisplay(Context context) {

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        return manager.getDefaultDisplay();

    }

    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context) {

        Display display = getDefaultDisplay(context);

        // Display.getWidth is deprecated but still returns the display width in pixels.
        return display.getWidth();

    }

}
