package app.httpdns;

import request.ChainedRequest;
import request.HttpRequest;

/**
 * After each failed try, points the request at the next entry, in the given order. The request
 * starts on the first entry.
 */
public class HostFallbackSelector implements ChainedRequest.Step {
    private final HostIpEntry[] entries;
    private int current = 0;

    public HostFallbackSelector(HostIpEntry[] entries) {
        this.entries = entries;
    }

    @Override
    public void beforeRequest(HttpRequest request) {
    }

    @Override
    public void onFailure(HttpRequest request, Throwable error) {
        if (current + 1 < entries.length) {
            current++;
            request.setIp(entries[current].getIp());
            request.setTtl(entries[current].getTtl(request.getTimeout()));
        }
    }
}
