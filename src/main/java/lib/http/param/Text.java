package lib.http.param;

import app.util.StringUtils;

/**
 * app.util.StringUtils under the name the request-building code imports, for checking values
 * before they are sent (isEmpty, isNotEmpty).
 */
public class Text extends StringUtils {
}
