/*
 * Turns the account first-login overlap response text into its DTO by delegating to JsonDecoder.
 * It then copies the decoder's error code onto this parser so getErrorCode can report it.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.account.AccountCheckFirstLoginOverlapResponseDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

public class AccountCheckFirstLoginOverlapParser
    implements Parser<AccountCheckFirstLoginOverlapResponseDto> {
    private int errorCode;

    @Override
    public AccountCheckFirstLoginOverlapResponseDto parse(String response) {
        JsonDecoder<AccountCheckFirstLoginOverlapResponseDto> decoder =
            new JsonDecoder<AccountCheckFirstLoginOverlapResponseDto>();
        final AccountCheckFirstLoginOverlapResponseDto ret =
            decoder.fromJson(response, AccountCheckFirstLoginOverlapResponseDto.class);
        // This is copied on every call, so a successful parse clears a code left by an earlier
        // failure.
        errorCode = decoder.errorCode;
        return ret;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

}
