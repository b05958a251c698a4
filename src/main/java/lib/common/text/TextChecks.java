package lib.common.text;

import app.util.StringUtils;

/**
 * The text checks (isBlank, isEmpty, isNotBlank, isNotEmpty, isNumeric) under the name the entity
 * and util code import. They are app.util.StringUtils' own, not a second copy.
 */
public class TextChecks extends StringUtils {
}
