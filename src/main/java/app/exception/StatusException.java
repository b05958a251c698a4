/*
 * Deprecated checked exception holding a URL, HTTP-style status code and response body. Its
 * message is built from the code and URL, e.g. code 500 gives "Invalid status code 500 at "
 * followed by the URL.
 */
package app.exception;

import android.annotation.TargetApi;
import android.os.Build;

@Deprecated
@TargetApi(Build.VERSION_CODES.DONUT)
public class StatusException extends AppException {

    private final String url;

    private final int statusCode;

    private final String responseBody;

    public StatusException(String url, int statusCode, String responseBody) {

        super("Invalid status code " + statusCode + " at " + url);

        this.url = url;

        this.statusCode = statusCode;

        this.responseBody = responseBody;

    }

}
