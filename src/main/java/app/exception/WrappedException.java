/*
 * AppException subtype whose single constructor takes a cause and passes it upward unchanged.
 */
package app.exception;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.DONUT)
public class WrappedException extends AppException {

    public WrappedException(Throwable throwable) {

        super(throwable);

    }

}
