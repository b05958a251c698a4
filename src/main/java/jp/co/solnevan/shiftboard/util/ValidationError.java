/*
 * Pairs each validation error constant with a message code string, and fromCode turns such a code
 * back into its constant.
 */
package jp.co.solnevan.shiftboard.util;

public enum ValidationError {
    AUTH_ERROR_FOR_INVALID("TSFT_PRME0024"),
    AUTH_ERROR_FOR_TRIAL_LIMIT("TSFT_PRME0030"),
    EMAIL_ERROR_FOR_LENGTH("TSFT_PRME0041"),
    EMAIL_ERROR_FOR_INVALID("TSFT_PRME0042"),
    EMAIL_ERROR_FOR_INVALID_CHAR("TSFT_PRME0003"),
    EMAIL_ERROR_FOR_CHAR_TYPES("TSFT_PRME0043"),
    EMAIL_ERROR_FOR_UNUSABLE("TSFT_PRME0049"),
    EMAIL_ERROR_FOR_ALREADY_REGISTERED("TSFT_PRME0056"),
    PASSWORD_ERROR_FOR_CHAR_TYPES("TSFT_PRME0051"),
    PASSWORD_ERROR_FOR_INVALID_CHAR_AND_CHAR_TYPES("TSFT_PRME0050"),
    PASSWORD_ERROR_FOR_LENGTH("TSFT_PRME0040"),
    PASSWORD_ERROR_FOR_DUPLICATE_EMAIL("TSFT_PRME0055"),
    EMPTY_CODE("");

    private final String code;

    ValidationError(String code) {
        this.code = code;
    }

    /**
     * Scans the constants in declaration order and returns the first one whose code equals the
     * argument. An unknown code returns EMPTY_CODE, and so does a null code, because equals(null)
     * is false for every constant.
     */
    public static ValidationError fromCode(String code) {
        for (ValidationError error : ValidationError.values()) {
            if (error.getCode().equals(code)) {
                return error;
            }
        }

        return EMPTY_CODE;
    }

    public String getCode() {
        return code;
    }
}
