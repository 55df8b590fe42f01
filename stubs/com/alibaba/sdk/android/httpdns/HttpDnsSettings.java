/*
 * Stand-in for the Alibaba HTTPDNS SDK's settings (the SDK is not served here): the network
 * detector that its callers use.
 */
package com.alibaba.sdk.android.httpdns;

public class HttpDnsSettings {
    public interface NetworkDetector {
        /** The network type to use for reaching the given host. */
        NetType getNetType(String host);
    }
}
