/*
 * Stand-in for the Alibaba HTTPDNS SDK's network type (the SDK is not served here).
 */
package com.alibaba.sdk.android.httpdns;

public enum NetType {
    v4, v6
}
