/*
 * Parses a response into a LinkedGroupPrivacySettingsResponseDto with Moshi and its Kotlin
 * reflection adapter factory, building a new Moshi and adapter on every call, and records -104 as
 * the error code when reading throws IOException.
 */
package jp.co.solnevan.shiftboard.api.parser;

import java.io.IOException;

import jp.co.solnevan.shiftboard.dto.ws.message.LinkedGroupPrivacySettingsResponseDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask;

public final class LinkedGroupPrivacySettingsParser implements BaseApiTask.Parser<LinkedGroupPrivacySettingsResponseDto> {
	private int errorCode;

	@Override
	public LinkedGroupPrivacySettingsResponseDto parse(String response) {
		try {
			return new com.squareup.moshi.Moshi.Builder().add(new com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory()).build().adapter(LinkedGroupPrivacySettingsResponseDto.class).fromJson(response);
		} catch (IOException e) {
			errorCode = -104;
			return null;
		}
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}
}
