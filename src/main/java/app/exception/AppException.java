/*
 * Checked base exception whose three constructors pass a message, a cause, or both straight to
 * Exception, unchanged.
 */
package app.exception;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.DONUT)
public class AppException extends Exception {

    public AppException(String detailMessage) {

        super(detailMessage);

    }

    public AppException(Throwable throwable) {

        super(throwable);

    }

    public AppException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);

    }
}
