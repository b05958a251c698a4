package lib.http.param;

import app.util.Pairs;

/**
 * Starts a parameter list: builder().add(name, value)...build() gives the list the request
 * methods take, and more RequestParam entries can be added to it afterwards.
 */
public final class RequestParams {

    private RequestParams() {
    }

    public static Pairs.Builder<String, String> builder() {
        return Pairs.newBuilder();
    }
}
