/*
 * Receives one outcome; CallbackRequest calls either onSuccess or onFailure.
 */
package request;

public interface LookupCallback<T> {
    void onSuccess(T result);

    void onFailure(Throwable error);
}
