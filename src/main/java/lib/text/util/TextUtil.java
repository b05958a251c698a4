package lib.text.util;

import app.util.StringUtils;

/**
 * app.util.StringUtils under the name the image screens import; isEmpty is StringUtils' own.
 */
public class TextUtil extends StringUtils {
}
