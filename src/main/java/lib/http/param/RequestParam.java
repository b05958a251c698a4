package lib.http.param;

import app.util.Pair;

/**
 * One request parameter. It is an app.util.Pair of name and value, so it goes into the
 * List&lt;Pair&lt;String, String&gt;&gt; that the request methods take.
 */
public class RequestParam extends Pair<String, String> {

    public RequestParam(String key, String value) {
        super(key, value);
    }
}
