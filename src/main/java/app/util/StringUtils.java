package app.util;

import android.annotation.TargetApi;

import java.util.Collection;
import java.util.Iterator;

@TargetApi(4)
public class StringUtils {

	@Deprecated
	public static boolean safeEquals(String s1, String s2) {
		// Two nulls compare equal, and a null on only one side gives false.
		return s1 == null ? s2 == null : s1.equals(s2);
	}

	/**
	 * <p>
	 * Checks if a CharSequence is whitespace, empty ("") or null.
	 * </p>
	 * <p/>
	 * <pre>
	 * StringUtils.isBlank(null)      = true
	 * StringUtils.isBlank(&quot;&quot;)        = true
	 * StringUtils.isBlank(&quot; &quot;)       = true
	 * StringUtils.isBlank(&quot;bob&quot;)     = false
	 * StringUtils.isBlank(&quot;  bob  &quot;) = false
	 * </pre>
	 *
	 * @param cs the CharSequence to check, may be null
	 * @return {@code true} if the CharSequence is null, empty or whitespace
	 */
	public static boolean isBlank(CharSequence cs) {
		if (cs == null || cs.length() == 0) {
			return true;
		}
		// Character.isWhitespace decides blankness, so tabs and newlines count as blank.
		for (int i = 0; i < cs.length(); i++) {
			if (!Character.isWhitespace(cs.charAt(i))) {
				return false;
			}
		}
		return true;
	}


	/**
	 * <p>
	 * Checks if a CharSequence is empty ("") or null.
	 * </p>
	 * <p/>
	 * <pre>
	 * StringUtils.isEmpty(null)      = true
	 * StringUtils.isEmpty(&quot;&quot;)        = true
	 * StringUtils.isEmpty(&quot; &quot;)       = false
	 * StringUtils.isEmpty(&quot;bob&quot;)     = false
	 * StringUtils.isEmpty(&quot;  bob  &quot;) = false
	 * </pre>
	 *
	 * @param cs the CharSequence to check, may be null
	 * @return {@code true} if the CharSequence is empty or null
	 */
	@Deprecated
	public static final boolean isEmpty(final CharSequence cs) {
		return cs == null || cs.length() == 0;
	}

	/**
	 * <p>
	 * Checks if a CharSequence is not empty (""), not null and not whitespace only.
	 * </p>
	 * <p/>
	 * <pre>
	 * StringUtils.isNotBlank(null)      = false
	 * StringUtils.isNotBlank(&quot;&quot;)        = false
	 * StringUtils.isNotBlank(&quot; &quot;)       = false
	 * StringUtils.isNotBlank(&quot;bob&quot;)     = true
	 * StringUtils.isNotBlank(&quot;  bob  &quot;) = true
	 * </pre>
	 *
	 * @param cs the CharSequence to check, may be null
	 * @return {@code true} if the CharSequence is not empty and not null and not whitespace
	 */
	public static boolean isNotBlank(CharSequence cs) {
		return !isBlank(cs);
	}

	/**
	 * <p>
	 * Checks if a CharSequence is not empty ("") and not null. Whitespace counts as content.
	 * </p>
	 *
	 * @param cs the CharSequence to check, may be null
	 * @return {@code true} if the CharSequence is not empty and not null
	 */
	public static boolean isNotEmpty(final CharSequence cs) {
		return !isEmpty(cs);
	}

	/**
	 * 数値のみかどうか判定
	 */
	public static boolean isNumeric(CharSequence cs) {
		if (cs == null) {
			return false;
		}
		final int sz = cs.length();
		for (int i = 0; i < sz; i++) {
			if (Character.isDigit(cs.charAt(i)) == false) {
				return false;
			}
		}
		return true;
	}

	public static String join(Collection<?> collection, String separator) {
		// A null collection gives null, while an empty one gives "".
		if (collection == null) {
			return null;
		}
		return joinIterator(collection.iterator(), separator);
	}

	/**
	 * <p>
	 * Joins the elements of the provided {@code Iterator} into a single String containing the provided elements.
	 * </p>
	 * <p/>
	 * <p>
	 * No delimiter is added before or after the list. Null objects or empty strings within the iteration are represented by empty strings.
	 * </p>
	 *
	 * @param iterator  the {@code Iterator} of values to join together, may be null
	 * @param separator the separator character to use
	 * @return the joined String, {@code null} if null iterator input
	 */
	public static String joinIterator(Iterator<?> iterator, String separator) {
		// handle null, zero and one elements before building a buffer
		if (iterator == null) {
			return null;
		}
		if (!iterator.hasNext()) {
			return "";
		}
		Object first = iterator.next();
		if (!iterator.hasNext()) {
			return (first == null ? "" : first.toString());
		}

		// two or more elements
		StringBuilder buf = new StringBuilder(256);
		if (first != null) {
			buf.append(first);
		}

		// A null element still gets its separator, so [a, null, b] joined with "," gives "a,,b". A
		// null separator joins with nothing between the elements.
		while (iterator.hasNext()) {
			if (separator != null) {
				buf.append(separator);
			}
			Object obj = iterator.next();
			if (obj != null) {
				buf.append(obj);
			}
		}
		return buf.toString();
	}


	/**
	 * 2つ以上続く空白文字を1つの空白にまとめ、前後の空白を取り除く
	 */
	public static String collapseWhitespace(final String string) {
		// Only runs of two or more whitespace characters are replaced. "  a   b " becomes "a b",
		// while a single tab in "a\tb" is left as is.
		return string != null ? string.replaceAll("\\s{2,}", " ").trim() : string;
	}
}
