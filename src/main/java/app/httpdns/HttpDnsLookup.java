/*
 * Resolves server addresses through a signed HTTP lookup and hands the parsed LookupResult to the
 * caller's callback. lookup picks IPv6 when the configured network detector reports v6 for the
 * host, otherwise IPv4. It merges the primary, secondary and fallback address lists of that family
 * into one ordered array with mergeHostEntries. It then wraps an HttpRequest in layers: response
 * parsing, a host header for the account endpoint, a fallback selector over the same addresses,
 * and a retry limit. The result runs on the configured executor.
 */
package app.httpdns;

import android.text.TextUtils;

import com.alibaba.sdk.android.httpdns.HttpDnsSettings;
import com.alibaba.sdk.android.httpdns.NetType;
import com.alibaba.sdk.android.httpdns.RequestIpType;

import config.LookupConfig;
import endpoint.HttpDnsEndpoint;
import request.CallbackRequest;
import request.ChainedRequest;
import request.HostHeaderProvider;
import request.HttpRequest;
import request.LookupCallback;
import request.ParsedRequest;
import request.ResponseParser;
import request.RetryRequest;

import signing.RequestSigner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class HttpDnsLookup {
    /**
     * Builds the path "/<accountId>/ss?platform=android&sdk_version=2.3.2", adds "&region=..."
     * only when targetEncoded is non-empty, then appends the signature with no separator added
     * here.
     */
    public static void lookup(LookupConfig config, String targetEncoded,
                              LookupCallback<LookupResult> callback) {
        StringBuilder pathPrefix = new StringBuilder("/")
                .append(config.getAccountId())
                .append("/ss?")
                .append("platform=android&")
                .append("sdk_version=").append("2.3.2");
        if (!TextUtils.isEmpty(targetEncoded)) {
            pathPrefix.append("&region=").append(targetEncoded);
        }
        // The signature is appended directly after the sdk_version or region value, so it is
        // expected to carry its own leading separator.
        String signature = RequestSigner.signature();
        String pathSegment = pathPrefix.append(signature).toString();
        HostIpEntry[] entries;
        RequestIpType requestIpType;
        // A null detector, or any type other than v6, selects the IPv4 lists.
        HttpDnsSettings.NetworkDetector networkDetector = config.getNetworkDetector();
        if (networkDetector != null && networkDetector.getNetType(config.getHost()) == NetType.v6) {
            entries = mergeHostEntries(config.getPrimaryConfig().getV6Ips(),
                    config.getPrimaryConfig().getV6Ttls(),
                    config.getSecondaryConfig().getV6Ips(),
                    config.getSecondaryConfig().getV6Ttls(),
                    config.getFallbackConfig().getV6Ips(),
                    config.getFallbackConfig().getV6Ttls());
            requestIpType = RequestIpType.v6;
        } else {
            entries = mergeHostEntries(config.getPrimaryConfig().getV4Ips(),
                    config.getPrimaryConfig().getV4Ttls(),
                    config.getSecondaryConfig().getV4Ips(),
                    config.getSecondaryConfig().getV4Ttls(),
                    config.getFallbackConfig().getV4Ips(),
                    config.getFallbackConfig().getV4Ttls());
            requestIpType = RequestIpType.v4;
        }
        // The first merged address seeds the request. This means at least one address of the
        // chosen family must be configured across the three lists; with none, indexing entries[0]
        // throws before anything is queued.
        HttpRequest httpRequest = new HttpRequest(config.getTimeout(),
                entries[0].getIp(),
                entries[0].getTtl(config.getTimeout()),
                pathSegment,
                config.getCacheKey(),
                requestIpType);
        // The anonymous parser turns the raw response body into a LookupResult. A JSONException
        // thrown by LookupResult.parse is declared here rather than caught.
        ParsedRequest<LookupResult> parsedRequest = new ParsedRequest<>(
                httpRequest, new ResponseParser<LookupResult>() {
            @Override
            public LookupResult parse(String response) throws JSONException {
                return LookupResult.parse(response);
            }
        });
        ChainedRequest<LookupResult> chainedRequest =
                new ChainedRequest<>(parsedRequest,
                        new HostHeaderProvider(HttpDnsEndpoint.forAccount(config.getAccountId())));
        // The fallback selector is layered outside the host-header request and receives the whole
        // ordered entries array.
        chainedRequest = new ChainedRequest<>(chainedRequest,
                new HostFallbackSelector(entries));
        // The retry count is one less than the number of merged addresses. For example, two
        // primary and one secondary address give 3 entries and a count of 2.
        RetryRequest<LookupResult> retryRequest =
                new RetryRequest<>(chainedRequest, entries.length - 1);
        // Only the hand-off to the executor is guarded here. A rejected or throwing submit is
        // routed to callback.onFailure instead of propagating to the caller.
        try {
            config.getExecutor().execute(new CallbackRequest<>(retryRequest, callback));
        } catch (Throwable t) {
            callback.onFailure(t);
        }
    }

    /**
     * Concatenates the three lists in priority order: primary, then secondary, then fallback.
     * Duplicates are kept and order is preserved. A null address array contributes nothing, so
     * three nulls give an empty array.
     */
    public static HostIpEntry[] mergeHostEntries(String[] primaryIps,
                                                 int[] primaryTtls,
                                                 String[] secondaryIps,
                                                 int[] secondaryTtls,
                                                 String[] fallbackIps,
                                                 int[] fallbackTtls) {
        List<String> ips = new ArrayList<String>();
        List<Integer> ttls = new ArrayList<Integer>();
        if (primaryIps != null) {
            for (int i = 0; i < primaryIps.length; i++) {
                ips.add(primaryIps[i]);
                // Each TTL is matched to its address by index. A missing or too-short TTL array
                // yields -1. For example, addresses {"a","b"} with TTLs {60} give (a,60) and
                // (b,-1).
                ttls.add(primaryTtls != null && primaryTtls.length > i ? primaryTtls[i] : -1);
            }
        }
        if (secondaryIps != null) {
            for (int i = 0; i < secondaryIps.length; i++) {
                ips.add(secondaryIps[i]);
                ttls.add(secondaryTtls != null && secondaryTtls.length > i ? secondaryTtls[i] : -1);
            }
        }
        if (fallbackIps != null) {
            for (int i = 0; i < fallbackIps.length; i++) {
                ips.add(fallbackIps[i]);
                ttls.add(fallbackTtls != null && fallbackTtls.length > i ? fallbackTtls[i] : -1);
            }
        }
        // The two parallel lists always have equal length because every address add is paired with
        // one TTL add.
        HostIpEntry[] entries = new HostIpEntry[ips.size()];
        for (int i = 0; i < ips.size(); i++) {
            entries[i] = new HostIpEntry(ips.get(i), ttls.get(i));
        }
        return entries;
    }
}
