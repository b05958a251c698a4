/*
 * Checked AppException subtype that can only be built from a cause throwable.
 */
package app.exception;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.DONUT)
public class ChainedException extends AppException {

    public ChainedException(Throwable throwable) {

        super(throwable);

    }

}
