package lib.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens this app's page in the Play Store.
 */
public final class PlayStoreUtil {

    private PlayStoreUtil() {
    }

    /**
     * The store app is asked first (market:); without it, the web store page is opened instead.
     * When neither can be opened, a short toast says so.
     */
    public static void openStorePage(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, "Google Play ストアを開けません", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
