/*
 * Any exception from the HTTP request or from the parser passes to the caller. getHttpRequest
 * hands out the same instance, so wrapping steps can change its IP and headers between tries.
 */
package request;

/**
 * Runs the HTTP request and parses its body.
 */
public class ParsedRequest<T> implements Request<T> {
    private final HttpRequest httpRequest;
    private final ResponseParser<T> parser;

    public ParsedRequest(HttpRequest httpRequest, ResponseParser<T> parser) {
        this.httpRequest = httpRequest;
        this.parser = parser;
    }

    @Override
    public T request() throws Exception {
        return parser.parse(httpRequest.request());
    }

    @Override
    public HttpRequest getHttpRequest() {
        return httpRequest;
    }
}
