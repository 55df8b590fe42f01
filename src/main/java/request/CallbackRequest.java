package request;

/**
 * What the executor runs: the request, then onSuccess with its result or onFailure with its error.
 */
public class CallbackRequest<T> implements Runnable {
    private final Request<T> request;
    private final LookupCallback<T> callback;

    public CallbackRequest(Request<T> request, LookupCallback<T> callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        T result;
        try {
            result = request.request();
        } catch (Throwable t) {
            callback.onFailure(t);
            return;
        }
        callback.onSuccess(result);
    }
}
