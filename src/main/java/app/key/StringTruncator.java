/*
 * Shortens a string until its UTF-8 form fits maxBytes; null or empty input is returned as is, and
 * a maxBytes of zero ends at an empty string.
 */
package app.key;

import android.util.Log;

import app.util.DebugFlags;
import app.util.StringUtils;

import java.io.UnsupportedEncodingException;

class StringTruncator {
	static String truncateToBytes(String str, int maxBytes) throws UnsupportedEncodingException {
		if (StringUtils.isEmpty(str)) {
			return str;
		}
		String truncatedStr = str;
		int byteLen;
		// Drop about one character per three excess bytes until the UTF-8 form fits
		while ((byteLen = truncatedStr.getBytes("UTF-8").length) > maxBytes) {
			// Ten three-byte characters (30 bytes) against 20 cut ceil(10/3)=4 characters, leaving
			// 18 bytes; a cut that would split a surrogate pair also drops its high half.
			int cutSize = (int) Math.ceil((byteLen - maxBytes) / 3f);
			int end = truncatedStr.length() - cutSize;
			if (end > 0 && Character.isHighSurrogate(truncatedStr.charAt(end - 1))) {
				end--;
			}
			truncatedStr = truncatedStr.substring(0, end);
		}

		if (DebugFlags.isDebugEnabled() && !StringUtils.safeEquals(str, truncatedStr)) {
			Log.d("r2core", "文字列が超過していたので減らしました。 : " + truncatedStr);
		}

		return truncatedStr;
	}
}
