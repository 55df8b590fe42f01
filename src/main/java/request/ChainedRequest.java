package request;

/**
 * Gives a step the HTTP request before each try of the wrapped request, and the failure after a
 * failed one.
 */
public class ChainedRequest<T> implements Request<T> {
    public interface Step {
        void beforeRequest(HttpRequest request);

        void onFailure(HttpRequest request, Throwable error);
    }

    private final Request<T> request;
    private final Step step;

    public ChainedRequest(Request<T> request, Step step) {
        this.request = request;
        this.step = step;
    }

    @Override
    public T request() throws Exception {
        HttpRequest httpRequest = request.getHttpRequest();
        step.beforeRequest(httpRequest);
        try {
            return request.request();
        } catch (Exception e) {
            step.onFailure(httpRequest, e);
            throw e;
        }
    }

    @Override
    public HttpRequest getHttpRequest() {
        return request.getHttpRequest();
    }
}
