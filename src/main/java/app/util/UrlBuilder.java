/*
 * Appends URL-encoded query parameters to a starting URL string. QueryBuilder puts "?" before the
 * first parameter when the start contains no '?', and "&" before every other one. Keys and values
 * are encoded with UTF-8 by default or with a named charset.
 */
package app.util;

import android.annotation.TargetApi;

import app.exception.AppException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@TargetApi(4)
public class UrlBuilder {

    public static QueryBuilder newBuilder(String start) {
        return new QueryBuilder(start, "UTF-8");
    }

    public static QueryBuilder newBuilderWithCharset(String start, String encoding) {
        return new QueryBuilder(start, encoding);
    }

    public static class QueryBuilder {

        private final StringBuilder buffer;

        private final String charset;

        private boolean first;

        public QueryBuilder(String start, String encoding) {
            // Reserves 100 extra characters as a sizing hint; the buffer still grows if more are
            // appended.
            buffer = new StringBuilder(start.length() + 100);
            buffer.append(start);
            charset = encoding;
            // Example: start "/list" plus addParam("q", "a b") gives "/list?q=a+b", while start
            // "/list?x=1" gives "/list?x=1&q=a+b".
            first = start.indexOf('?') < 0;
        }

        public QueryBuilder addParam(String key, String value) throws AppException {
            try {
                if (first) {
                    buffer.append('?').append(URLEncoder.encode(key, charset)).append('=')
                            .append(URLEncoder.encode(value, charset));
                    first = false;
                } else {
                    buffer.append('&').append(URLEncoder.encode(key, charset)).append('=')
                            .append(URLEncoder.encode(value, charset));
                }
            } catch (UnsupportedEncodingException e) {
                // An unknown charset name is detected only here, on the first addParam call, not
                // in the constructor.
                throw new AppException("Unsupported encoding: " + charset, e);
            }
            return this;
        }

        public String build() {
            return buffer.toString();
        }
    }
}
