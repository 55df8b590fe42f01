package request;

/**
 * One request that gives a result or fails, and the HTTP request it rests on.
 */
public interface Request<T> {
    T request() throws Exception;

    HttpRequest getHttpRequest();
}
