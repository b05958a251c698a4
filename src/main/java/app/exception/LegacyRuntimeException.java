/*
 * Deprecated unchecked exception that has only the implicit no-argument constructor.
 */
package app.exception;

import android.annotation.TargetApi;
import android.os.Build;

@Deprecated
@TargetApi(Build.VERSION_CODES.DONUT)
public class LegacyRuntimeException extends RuntimeException {


}
