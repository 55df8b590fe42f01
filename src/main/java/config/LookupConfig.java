/*
 * Immutable settings for one HttpDnsLookup.lookup call. The tests show a null detector giving the
 * v4 lists, a detector answering v6 for the host giving the v6 lists, and the primary, secondary
 * and fallback lists tried in that order.
 */
package config;

import com.alibaba.sdk.android.httpdns.HttpDnsSettings;

import java.util.concurrent.Executor;

/**
 * What a server-list lookup needs: the account, the host whose network type picks v4 or v6, the
 * primary, secondary and fallback server lists, the timeout in ms, the cache key and the
 * executor that runs the request.
 */
public class LookupConfig {
    private final String accountId;
    private final String host;
    /**
     * May be null; HttpDnsLookupTest passes null and its lookups use the v4 lists.
     */
    private final HttpDnsSettings.NetworkDetector networkDetector;
    private final ServerIpConfig primaryConfig;
    private final ServerIpConfig secondaryConfig;
    private final ServerIpConfig fallbackConfig;
    private final int timeout;
    /**
     * Lookups that share this key are answered from the cached body while its TTL lasts, even with
     * the server gone; a different key gets no such answer, as the cache test shows.
     */
    private final String cacheKey;
    /**
     * A RejectedExecutionException from this executor reaches the callback's onFailure rather than
     * the caller of lookup.
     */
    private final Executor executor;

    public LookupConfig(String accountId, String host, HttpDnsSettings.NetworkDetector networkDetector,
                        ServerIpConfig primaryConfig, ServerIpConfig secondaryConfig,
                        ServerIpConfig fallbackConfig, int timeout, String cacheKey, Executor executor) {
        this.accountId = accountId;
        this.host = host;
        this.networkDetector = networkDetector;
        this.primaryConfig = primaryConfig;
        this.secondaryConfig = secondaryConfig;
        this.fallbackConfig = fallbackConfig;
        this.timeout = timeout;
        this.cacheKey = cacheKey;
        this.executor = executor;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getHost() {
        return host;
    }

    public HttpDnsSettings.NetworkDetector getNetworkDetector() {
        return networkDetector;
    }

    public ServerIpConfig getPrimaryConfig() {
        return primaryConfig;
    }

    public ServerIpConfig getSecondaryConfig() {
        return secondaryConfig;
    }

    public ServerIpConfig getFallbackConfig() {
        return fallbackConfig;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public Executor getExecutor() {
        return executor;
    }
}
