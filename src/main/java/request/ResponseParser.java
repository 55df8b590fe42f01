/*
 * Turns a response body into a result; a malformed body fails with JSONException.
 */
package request;

import org.json.JSONException;

public interface ResponseParser<T> {
    T parse(String response) throws JSONException;
}
