package request;

/**
 * Sets the Host header of each try to the given host name.
 */
public class HostHeaderProvider implements ChainedRequest.Step {
    private final String host;

    public HostHeaderProvider(String host) {
        this.host = host;
    }

    @Override
    public void beforeRequest(HttpRequest request) {
        request.setHeader("Host", host);
    }

    @Override
    public void onFailure(HttpRequest request, Throwable error) {
    }
}
