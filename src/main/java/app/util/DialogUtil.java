/*
 * Builds, but does not show, an alert dialog with a single OK button, using resource ids; the
 * caller must call show or create.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.DONUT)
public class DialogUtil {

    public static AlertDialog.Builder createAlertDialog(Context context, int iconId, int titleId, int messageId, DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setIcon(iconId);

        // A title or message id of 0 skips that part, while the icon is always set and the
        // listener is attached to OK.
        if (titleId != 0) {

            builder.setTitle(titleId);

        }

        if (messageId != 0) {

            builder.setMessage(messageId);

        }

        builder.setPositiveButton(android.R.string.ok, listener);

        return builder;

    }

}
