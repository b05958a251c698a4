/*
 * Wraps Gson to turn a response string into an object of a given class, recording failures in the
 * public errorCode field instead of throwing. Parsers make one per parse, call fromJson once, then
 * read errorCode.
 */
package jp.co.solnevan.shiftboard.api.parser;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class JsonDecoder<T> {

    public int errorCode = 0;

    @SuppressWarnings("unchecked")
    public T fromJson(String response, Class<?> type) {
        com.google.gson.Gson mapper = new com.google.gson.GsonBuilder().create();
        T instance = null;
        // Any exception from Gson, such as malformed JSON or a type mismatch, sets errorCode to
        // -104, is sent to Crashlytics, and leaves null as the result.
        try {
            instance = (T) mapper.fromJson(response, type);
            // "010" parses as decimal, so a response that decodes to nothing, such as empty text,
            // gives errorCode 10.
            if (instance == null) {
                // emptyの場合、成功とは言えないので異常にする
                errorCode = parseStatusCode("010");
            }
        } catch (Exception e) {
            // JSONの解析に失敗
            errorCode = -104;
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return instance;
    }

    /**
     * Returns 0 when status is not a decimal integer, for example "abc", after recording the
     * exception.
     */
    public int parseStatusCode(final String status) {
    	try {
    		return Integer.parseInt(status);
    	} catch(Exception ignore) {
        	FirebaseCrashlytics.getInstance().recordException(ignore);
    		return 0;
    	}
    }

}
