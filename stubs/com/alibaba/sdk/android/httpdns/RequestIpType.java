/*
 * Stand-in for the Alibaba HTTPDNS SDK's request IP type (the SDK is not served here).
 */
package com.alibaba.sdk.android.httpdns;

public enum RequestIpType {
    v4, v6
}
