/*
 * Wraps failures such as API calls in a checked exception that carries an ErrorResponseDto
 * describing the cause.
 */
package jp.co.solnevan.shiftboard.result;

import jp.co.solnevan.shiftboard.api.ErrorResponseDto;

/**
 * API通信などのラッパー例外
 * 例外発生の理由などはこのクラス内に保持する
 */
public final class ApiException extends Exception {
    /**
     * Null when the exception is created through the no-argument constructor, so readers must
     * handle a missing response.
     */
    public final ErrorResponseDto errorResponse;

    public ApiException(ErrorResponseDto errorResponse) {
        this.errorResponse = errorResponse;
    }

    public ApiException() {
        this(null);
    }
}
