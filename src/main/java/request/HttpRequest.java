/*
 * Fetches one body over plain HTTP from a server IP, with a shared, time-limited cache in front of
 * it. Retry and fallback wrappers reach this instance through getHttpRequest and change its IP,
 * TTL and headers between tries. request() checks the cache first, then connects with the headers
 * set so far. It caches a 200 body or throws.
 */
package request;

import com.alibaba.sdk.android.httpdns.RequestIpType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One GET of http://<ip><path>, a v6 IP in brackets. A body that came back 200 is kept under the
 * cache key for ttl ms, and a request with that key in that time gets it without asking a server.
 */
public class HttpRequest implements Request<String> {
    /**
     * Static, so every instance and every lookup shares it; the concurrent map allows lookups
     * running on different executor threads.
     */
    private static final Map<String, CachedBody> CACHE = new ConcurrentHashMap<>();

    private final int timeout;
    /**
     * Not final: HostFallbackSelector moves a failed request on to the next entry's IP and TTL.
     */
    private String ip;
    private int ttl;
    private final String path;
    private final String cacheKey;
    private final RequestIpType ipType;
    /**
     * setHeader with an existing name replaces the value; the insertion order is the order in
     * which headers are sent.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    public HttpRequest(int timeout, String ip, int ttl, String path, String cacheKey,
                       RequestIpType ipType) {
        this.timeout = timeout;
        this.ip = ip;
        this.ttl = ttl;
        this.path = path;
        this.cacheKey = cacheKey;
        this.ipType = ipType;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public HttpRequest getHttpRequest() {
        return this;
    }

    @Override
    public String request() throws IOException {
        // A null key bypasses the cache both ways: nothing is read and nothing is stored.
        if (cacheKey != null) {
            CachedBody cached = CACHE.get(cacheKey);
            // An entry stored at time t with ttl 60000 serves requests until just before t+60000;
            // after that it is refetched and overwritten.
            if (cached != null && cached.expiresAt > System.currentTimeMillis()) {
                return cached.body;
            }
        }
        String host = ipType == RequestIpType.v6 ? "[" + ip + "]" : ip;
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + host + path).openConnection();
        try {
            // The same millisecond timeout bounds both the connect and each read.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int code = connection.getResponseCode();
            // A non-200 status throws before the body is read, so an error page is never cached.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + host);
            }
            String body = read(connection.getInputStream());
            if (cacheKey != null) {
                CACHE.put(cacheKey, new CachedBody(body, System.currentTimeMillis() + ttl));
            }
            return body;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The body is decoded only after the stream ends, so a multi-byte character split
            // across two buffers is still decoded correctly.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static class CachedBody {
        final String body;
        final long expiresAt;

        CachedBody(String body, long expiresAt) {
            this.body = body;
            this.expiresAt = expiresAt;
        }
    }
}
