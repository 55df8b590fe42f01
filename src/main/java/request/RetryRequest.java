package request;

/**
 * Tries the wrapped request once and up to retryCount more times, failing with the last error.
 */
public class RetryRequest<T> implements Request<T> {
    private final Request<T> request;
    private final int retryCount;

    public RetryRequest(Request<T> request, int retryCount) {
        this.request = request;
        this.retryCount = retryCount;
    }

    @Override
    public T request() throws Exception {
        for (int tries = 0; ; tries++) {
            try {
                return request.request();
            } catch (Exception e) {
                if (tries >= retryCount) {
                    throw e;
                }
            }
        }
    }

    @Override
    public HttpRequest getHttpRequest() {
        return request.getHttpRequest();
    }
}
