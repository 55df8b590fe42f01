/*
 * Stand-in for AppsFlyer's request listener (the real SDK cannot load under Robolectric).
 */
package com.appsflyer.attribution;

import org.jetbrains.annotations.NotNull;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, @NotNull String description);
}
